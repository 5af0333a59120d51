/*
 * Picks the polyline segment a pointer falls on. It first tests each segment against a square
 * around the point, and if none touches, it takes the segment at the smallest ptLineDist.
 */
package app.diagram;

import net.dalvavo.golf.geom2D.Segment;
import net.dalvavo.golf.geom2D.GPoint;
import net.dalvavo.golf.geom2D.Rectangle2D;

public class CurvedEdgeHitTester extends EdgeHandleLayout {
    @Override
    protected int findIntersectingSegment(GPoint p, GPoint[] points, int tolerance) {
        // The hit square is tolerance wide and centred on p, using integer halving: p=(50,50) with
        // tolerance 10 covers 45 to 55.
        Rectangle2D hit = new Rectangle2D(p.x - tolerance / 2, p.y - tolerance / 2, tolerance, tolerance);

        for (int i = 0; i < points.length - 1; i += 1) {
            Segment wire = new Segment(points[i], points[i + 1]);
            if (wire.intersects(hit)) {
                return i;
            }
        }

        // With no hit, the nearest segment is returned whatever the tolerance; fewer than two
        // points give -1.
        return findNearestSegment(p, points, tolerance);
    }

    private int findNearestSegment(GPoint point, GPoint[] points, int sensitivity) {

        int nearest = -1;
        double distance = Double.MAX_VALUE;

        for (int i = 0; i < points.length - 1; i += 1) {
            Segment wire = new Segment(points[i], points[i + 1]);
            double dist = wire.ptLineDist(point);
            // Strict less-than keeps the earliest segment when distances tie.
            if (dist < distance) {
                distance = dist;
                nearest = i;
            }
        }
        return nearest;
    }

}
