package app.diagram;

import java.awt.geom.Rectangle2D;

import core.ContentWidget;

/**
 * A plain rectangle figure: the box of a node, a selection frame or a drag feedback rectangle.
 */
public class BoundsRect extends RectangularFigure implements ContentWidget {

    private byte alignment;

    public BoundsRect() {
    }

    public BoundsRect(Rectangle2D bounds) {
        setBounds(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
    }

    public void setAlignment(byte alignment) {
        this.alignment = alignment;
    }

    /** A fixed rectangle can be neither moved nor resized. */
    public void setFixed(boolean fixed) {
        // Movable and resizable always change together; setFixed(false) turns both back on.
        setMovable(!fixed);
        setResizable(!fixed);
    }
}
