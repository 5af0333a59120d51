package core;

import app.diagram.ShapeFigure;

import net.dalvavo.golf.widget.WidgetColor;

/** A rounded rectangle outline, as the selection highlight draws it. */
public class RectangleWidget extends ShapeFigure {

    public RectangleWidget(double x, double y, double width, double height) {
        setBounds(x, y, width, height);
    }

    /** Rounds the corners with arcs of the given radius. */
    public void setCornerRadius(int radius) {
        setRoundRect(getX(), getY(), getWidth(), getHeight(), 2.0 * radius, 2.0 * radius);
    }

    /** The colour the outline is drawn in. */
    public void setPaint(WidgetColor paint) {
        setColor(paint);
    }
}
