package core;

import java.util.Collections;
import java.util.List;

import net.dalvavo.dd.dc.DCFactory;
import net.dalvavo.dd.dc.Point;
import net.dalvavo.dd.di.Edge;

/** Finds a point along the route of an edge model. */
public class PointLocator {

    /** The stored waypoints of an edge; empty for anything else. */
    public List<Point> getPath(Object model) {
        if (model instanceof Edge) {
            return ((Edge) model).getWaypoints();
        }
        // An immutable empty list.
        return Collections.emptyList();
    }

    /**
     * The point at the given fraction of the path length, measured from its first point; a null
     * fraction means the middle. Null for an empty path.
     */
    public Point locate(Object model, Double fraction, List<Point> path) {
        // A one-point path skips both loops and returns a copy of that point.
        if (path == null || path.isEmpty()) {
            return null;
        }
        double length = 0;
        for (int i = 1; i < path.size(); i++) {
            length += distance(path.get(i - 1), path.get(i));
        }
        // Example: segments of 3 and 4 (length 7) with fraction 0.5 give a rest of 3.5, which
        // lands 0.5 into the second segment. A fraction above 1 ends at the last point, and a
        // negative one gives a point before the first.
        double rest = length * (fraction == null ? 0.5 : fraction);
        for (int i = 1; i < path.size(); i++) {
            Point a = path.get(i - 1);
            Point b = path.get(i);
            double d = distance(a, b);
            // Zero-length segments are skipped, so t never divides by zero.
            if (d > 0 && rest <= d) {
                double t = rest / d;
                return DCFactory.eINSTANCE.createPoint(a.getX() + (b.getX() - a.getX()) * t,
                        a.getY() + (b.getY() - a.getY()) * t);
            }
            rest -= d;
        }
        // Reached for a one-point path, for a fraction beyond the end, or when all segments have
        // zero length; the result is a new point, not the stored one.
        Point last = path.get(path.size() - 1);
        return DCFactory.eINSTANCE.createPoint(last.getX(), last.getY());
    }

    private static double distance(Point a, Point b) {
        return Math.hypot(b.getX() - a.getX(), b.getY() - a.getY());
    }
}
