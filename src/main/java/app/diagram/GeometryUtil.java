package app.diagram;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import net.dalvavo.dd.dc.Bounds;
import net.dalvavo.dd.dc.DCFactory;
import net.dalvavo.dd.dc.Point;
import net.dalvavo.golf.geom2D.Rectangle2D;
import net.dalvavo.golf.geom2D.GPoint;

/**
 * Conversions between the model types (dc.Point, dc.Bounds) and the geom2D values. Every call
 * makes new objects, so changing a result never touches its source.
 */
public final class GeometryUtil {

    private GeometryUtil() {
    }

    /** geom point to a new model point with the same coordinates. */
    public static Point toPoint(GPoint p) {
        return DCFactory.eINSTANCE.createPoint(p.x, p.y);
    }

    /** Model point to a new geom point. */
    public static GPoint toGeomPoint(Point p) {
        return new GPoint(p.getX(), p.getY());
    }

    /** Model points, in order, to a new geom point array. */
    public static GPoint[] toPoints(List<? extends Point> points) {
        // One slot per input point; an empty list gives an empty array.
        GPoint[] res = new GPoint[points.size()];
        for (int i = 0; i < res.length; i++) {
            res[i] = toGeomPoint(points.get(i));
        }
        return res;
    }

    /** Model point array to a new geom point array. */
    public static GPoint[] toPoints(Point[] points) {
        // Arrays.asList only wraps the array. The new points are made by the list overload.
        return toPoints(Arrays.asList(points));
    }

    /** geom points, in iteration order, to a new list of model points. */
    public static List<Point> toPointList(Collection<? extends GPoint> points) {
        // A null element fails in toPoint when its coordinates are read.
        List<Point> res = new ArrayList<Point>(points.size());
        for (GPoint p : points) {
            res.add(toPoint(p));
        }
        return res;
    }

    /** Model bounds to a geom rectangle: (10,20,30,40) stays x 10, y 20, width 30, height 40. */
    public static Rectangle2D toRectangle(Bounds b) {
        return new Rectangle2D(b.getX(), b.getY(), b.getWidth(), b.getHeight());
    }
}
