package app.diagram;

import net.dalvavo.golf.geom2D.GPoint;

/**
 * Predicates on route points.
 */
public final class PointChecks {

    /** Allowed floating-point error when comparing coordinates. */
    private static final double EPSILON = 1e-6;

    private PointChecks() {
    }

    /**
     * True when all points lie on one straight line, so the bends between them are redundant:
     * (0,0) (5,5) (10,10) is collinear, (0,0) (5,0) (5,5) is not. Fewer than three points, or
     * points that all coincide, count as collinear.
     */
    public static boolean isCollinear(GPoint[] points) {
        // The line runs from the first point to the first point that differs from it.
        GPoint start = points.length > 0 ? points[0] : null;
        // Points equal to the start are skipped until one differs, so leading duplicates do not
        // fix the direction.
        GPoint dir = null;
        for (GPoint p : points) {
            if (dir == null) {
                if (!p.equals(start)) {
                    dir = p;
                }
            } else if (java.awt.geom.Line2D.ptLineDist(start.x, start.y, dir.x, dir.y, p.x, p.y) > EPSILON) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when every segment of the route is horizontal or vertical: (0,0) (0,10) (20,10) is
     * orthogonal, (0,0) (10,10) is not.
     */
    public static boolean isOrthogonal(GPoint[] points) {
        // With fewer than two points there is no segment, and the route counts as orthogonal.
        for (int i = 0; i < points.length - 1; i++) {
            GPoint a = points[i];
            GPoint b = points[i + 1];
            // A segment fails only when both x and y change by more than the tolerance, so
            // zero-length segments pass.
            if (Math.abs(a.x - b.x) > EPSILON && Math.abs(a.y - b.y) > EPSILON) {
                return false;
            }
        }
        return true;
    }
}
