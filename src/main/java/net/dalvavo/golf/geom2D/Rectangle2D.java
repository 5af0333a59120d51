package net.dalvavo.golf.geom2D;

/**
 * Axis-aligned rectangle (x, y = top-left, width, height) with public double fields; all queries
 * (getMinX, contains, intersects, add, union, ...) are those of java.awt.geom.Rectangle2D.
 */
public class Rectangle2D extends java.awt.geom.Rectangle2D.Double {

    /**
     * Empty rectangle at the origin; contains is false for every point until a size is set.
     */
    public Rectangle2D() {
    }

    public Rectangle2D(double x, double y, double width, double height) {
        super(x, y, width, height);
    }
}
