package app.diagram;

import java.awt.Shape;
import java.awt.geom.CubicCurve2D;

import net.dalvavo.golf.geom2D.GPoint;

/**
 * A cubic curve of an edge. Its four points are the start, the two control points and the end;
 * with any other number of points it is drawn as a polyline.
 */
public class CurveFigure extends LineModel implements StrokedFigure {

    public CurveFigure() {
    }

    /** closed joins the end back to the start. */
    public CurveFigure(boolean closed) {
        setClosed(closed);
    }

    /** Start, first control, second control and end, as CubicCurve2D.setCurve takes them. */
    public void setCurve(double x1, double y1, double cx1, double cy1, double cx2, double cy2, double x2, double y2) {
        setPoints(new GPoint[] { new GPoint(x1, y1), new GPoint(cx1, cy1), new GPoint(cx2, cy2), new GPoint(x2, y2) });
    }

    @Override
    protected Shape getShape() {
        GPoint[] p = getPoints();
        // Any point count other than four falls back to the polyline shape.
        if (p.length != 4) {
            return super.getShape();
        }
        CubicCurve2D.Double curve = new CubicCurve2D.Double(p[0].x, p[0].y, p[1].x, p[1].y, p[2].x, p[2].y, p[3].x, p[3].y);
        if (!isClosed()) {
            return curve;
        }
        // closePath adds a straight segment from the end back to the start.
        java.awt.geom.Path2D.Double path = new java.awt.geom.Path2D.Double(curve);
        path.closePath();
        return path;
    }
}
