package net.dalvavo.golf.geom2D;

/**
 * Mutable 2-D point with public double x and y. Screen coordinates: y grows downward.
 */
public class GPoint extends java.awt.geom.Point2D.Double {

    public GPoint() {
    }

    public GPoint(double x, double y) {
        super(x, y);
    }

    @Override
    public GPoint clone() {
        // The cast holds because Object.clone keeps the runtime class, copying both coordinates.
        return (GPoint) super.clone();
    }

    /**
     * Moves this point to p, like setLocation.
     */
    public void moveTo(GPoint p) {
        setLocation(p);
    }

    /**
     * Direction from this point to p in radians, measured with y pointing up, the same
     * convention as {@link Segment#getAngle()}: p to the right gives 0, p above gives PI/2.
     */
    public double angleTo(GPoint p) {
        // The sign is flipped (y - p.y) because screen y grows downward. From the origin, p at
        // (0,-10) gives PI/2.
        return Math.atan2(y - p.y, p.x - x);
    }

    public void translate(GVector v) {
        x += v.x;
        y += v.y;
    }
}
