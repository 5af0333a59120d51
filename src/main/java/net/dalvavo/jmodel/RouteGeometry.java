package net.dalvavo.jmodel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.dalvavo.golf.geom2D.Rectangle2D;
import net.dalvavo.golf.geom2D.GPoint;

/**
 * Geometry of orthogonal edge routes between a source and a target rectangle.
 */
public final class RouteGeometry {

    private RouteGeometry() {
    }

    /**
     * True when p lies within the rectangle's horizontal extent (minX &lt;= p.x &lt;= maxX), so the
     * route segment from the rectangle to p runs vertically and leaves through the top or bottom
     * side. For rect (10,10,100,50), (60,200) is aligned and (200,30) is not.
     */
    public static boolean isAligned(Rectangle2D rect, GPoint p) {
        // Edges count: p.x equal to minX or maxX is aligned.
        return p.x >= rect.getMinX() && p.x <= rect.getMaxX();
    }

    /**
     * Rebuilds a route from edited points. The route starts at the last of its leading points
     * inside src and ends at the first of its trailing points inside dst, so bends dragged into a
     * node are cut off; then repeated points and bends that do not turn (a point on the straight
     * line through its neighbours) are dropped. The end points are always kept. For example, with
     * no inner point in src or dst, (0,0) (0,0) (0,10) (0,20) (30,20) becomes (0,0) (0,20)
     * (30,20). The returned list holds the given point objects.
     */
    public static List<GPoint> buildRoute(Rectangle2D src, Rectangle2D dst, GPoint[] pts) {
        int first = 0;
        // Skips leading points inside src, but never past the second-to-last point, so last stays
        // above first. With one point or none the loop does not run.
        while (first + 1 < pts.length - 1 && src.contains(pts[first + 1])) {
            first++;
        }
        int last = pts.length - 1;
        // Skips trailing points inside dst, but stops one index past first. Two or more points
        // therefore always give at least two indices.
        while (last - 1 > first && dst.contains(pts[last - 1])) {
            last--;
        }

        List<GPoint> route = new ArrayList<GPoint>();
        // subList includes last. The GPoint objects go into the route as they are, not copied. An
        // empty array gives an empty route, and a single point gives a one-point route.
        for (GPoint p : Arrays.asList(pts).subList(first, last + 1)) {
            // Skips a point equal in x and y to the one just added, so repeated clicks collapse.
            if (!route.isEmpty() && route.get(route.size() - 1).equals(p)) {
                continue;
            }
            // The previous point is a bend only if the route turns there.
            if (route.size() >= 2 && isStraight(route.get(route.size() - 2), route.get(route.size() - 1), p)) {
                route.remove(route.size() - 1);
            }
            route.add(p);
        }
        if (route.size() == 1 && last > first) {
            // All points coincide: keep both ends of the route.
            route.add(pts[last]);
        }
        return route;
    }

    /**
     * True when b lies on the segment from a to c and so adds no turn.
     */
    private static boolean isStraight(GPoint a, GPoint b, GPoint c) {
        // The 1e-6 tolerance absorbs rounding. A b outside the stretch from a to c counts as a
        // turn, so a route that doubles back keeps its bend.
        return java.awt.geom.Line2D.ptSegDist(a.x, a.y, c.x, c.y, b.x, b.y) < 1e-6;
    }
}
