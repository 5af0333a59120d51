package core;

import app.diagram.ShapeFigure;

import net.dalvavo.golf.widget.WidgetColor;

/**
 * A rounded rectangle outline, as the selection highlight draws it: half opaque, so that the
 * selected shape and its handles show through it.
 */
public class RectangleWidget extends ShapeFigure {

    public RectangleWidget(double x, double y, double width, double height) {
        setBounds(x, y, width, height);
        setOpacity(0.5f);
    }

    /** Rounds the corners with arcs of the given radius. */
    public void setCornerRadius(int radius) {
        // Arc width and height are passed as diameters, so a radius of 4 gives 8 by 8 arcs.
        // Position and size are kept as they stand.
        setRoundRect(getX(), getY(), getWidth(), getHeight(), 2.0 * radius, 2.0 * radius);
    }

    /** The colour the outline is drawn in. */
    public void setPaint(WidgetColor paint) {
        setColor(paint);
    }
}
