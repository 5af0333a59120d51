package net.dalvavo.golf.geom2D;

/**
 * Mutable 2-D point with public double x and y. Screen coordinates: y grows downward.
 */
public class e extends java.awt.geom.Point2D.Double {

    public e() {
    }

    public e(double x, double y) {
        super(x, y);
    }

    @Override
    public e clone() {
        return (e) super.clone();
    }

    /**
     * Moves this point to p, like setLocation.
     */
    public void a(e p) {
        setLocation(p);
    }

    /**
     * Direction from this point to p in radians, measured with y pointing up, the same
     * convention as {@link Segment#getAngle()}: p to the right gives 0, p above gives PI/2.
     */
    public double angleTo(e p) {
        return Math.atan2(y - p.y, p.x - x);
    }

    public void translate(GVector v) {
        x += v.x;
        y += v.y;
    }
}
