package net.dalvavo.golf.geom2D;

/**
 * Displacement (x = dx, y = dy) between two points.
 */
public class GVector {

    /**
     * Public and mutable; translate adds x and y to a point in place.
     */
    public double x;
    public double y;

    public GVector(double dx, double dy) {
        this.x = dx;
        this.y = dy;
    }
}
