package net.dalvavo.golf.geom2D;

import java.awt.geom.Point2D;

/**
 * Line segment from (x1, y1) to (x2, y2).
 */
public class Segment extends java.awt.geom.Line2D.Double {

    public Segment(Point2D p1, Point2D p2) {
        super(p1, p2);
    }

    public Segment(double x1, double y1, double x2, double y2) {
        super(x1, y1, x2, y2);
    }

    /**
     * Direction from P1 to P2 in radians with y pointing up, so a point moved by s along the
     * segment is (x + cos*s, y - sin*s). (0,0)-(10,0) gives 0, (0,10)-(0,0) gives PI/2.
     */
    public double getAngle() {
        // Screen y grows downward, so y1 - y2 flips it to the y-up angle GPoint.angleTo also uses.
        return Math.atan2(y1 - y2, x2 - x1);
    }

    /**
     * Crossing point of the two segments, ends included, or null when they do not meet or are
     * parallel. (0,0)-(10,10) and (0,10)-(10,0) give (5,5).
     */
    public GPoint intersection(Segment other) {
        double dx = x2 - x1;
        double dy = y2 - y1;
        double ox = other.x2 - other.x1;
        double oy = other.y2 - other.y1;
        // Cross product of the two directions. Zero covers parallel and collinear segments and a
        // zero-length segment; all of them return null, even when they overlap.
        double denom = dx * oy - dy * ox;
        if (denom == 0) {
            return null;
        }
        double sx = other.x1 - x1;
        double sy = other.y1 - y1;
        // t runs along this segment, u along the other one; both must lie in [0, 1].
        double t = (sx * oy - sy * ox) / denom;
        double u = (sx * dy - sy * dx) / denom;
        // Ends count: t or u exactly 0 or 1 still yields a point, so segments that only touch at
        // an end meet.
        if (t < 0 || t > 1 || u < 0 || u > 1) {
            return null;
        }
        return new GPoint(x1 + t * dx, y1 + t * dy);
    }
}
