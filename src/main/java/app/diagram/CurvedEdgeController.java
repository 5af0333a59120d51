/*
 * Drives an edge shown as two figures over the same Edge model: the straight line inherited from
 * EdgeLineAdapter and a CurveFigure made here. The line's visibility and selectability follow the
 * owner's enabled state, set in the constructor and updated by onChange. The curve receives only
 * the first two and last two route points, answers segment lookups, and sits one layer below the
 * line.
 */
package app.diagram;

import java.util.Arrays;
import java.util.List;

import net.dalvavo.dd.dc.Point;
import net.dalvavo.golf.geom2D.GPoint;
import net.dalvavo.notation.Edge;
import net.dalvavo.notation.LineConstraint;
import net.dalvavo.notation.RightAngleCurve;

public class CurvedEdgeController extends EdgeLineAdapter {

    protected CurveFigure curve;

    public CurvedEdgeController(Edge element, EdgeView<?, ?> owner) {
        super(element, owner);

        curve = new CurveFigure(false);
        curve.setEditable(false);
        curve.setModel(element);
        curve.setMargin(9);
        curve.addAdapter(curve);
        curve.setOwner(owner);
        curve.setSelectable(true);
        curve.setMovable(true);
        curve.setCornerStyle((byte) 3);
        curve.setOwnerVisible(owner.isEnabled());

        curve.setFillFlag((byte) 2);
        curve.setArrowType((byte) 2);
        curve.setJoin((byte) 7);

        line.setFillFlag((byte) 8);
        line.setOwnerVisible(owner.isEnabled());
        line.setVisible(owner.isEnabled());
        line.setSelectable(owner.isEnabled());
        line.setHandleSize(FigureMetrics.getHandleSize() - 2);

    }

    @Override
    public List<LineBase> getFigures() {
        return Arrays.asList(line, curve);
    }

    @Override
    public LineBase createLine(List<Point> middlePoints) {
        CurveFigure res = new CurveFigure();
        applyCurve(res, GeometryUtil.toPoints(middlePoints));
        res.setFillFlag((byte) 3);

        return res;
    }

    @Override
    public void setPoints(GPoint[] path) {
        super.setPoints(path);

        // Fewer than two points leave the curve unchanged. With exactly two points, both pairs
        // repeat the end points, so (0,0),(10,5) gives setCurve(0,0,10,5,0,0,10,5).
        if (path.length == 2) {
            curve.setCurve(path[0].x, path[0].y, path[1].x, path[1].y, path[0].x, path[0].y, path[1].x, path[1].y);
        } else if (path.length >= 3) {
            // Points between the second and the second-last are dropped. A five-point path passes
            // indices 0, 1, 3 and 4, and a three-point path passes index 1 twice.
            curve.setCurve(
                    path[0].x, path[0].y,
                    path[1].x, path[1].y,
                    path[path.length - 2].x, path[path.length - 2].y,
                    path[path.length - 1].x, path[path.length - 1].y);
        }
    }

    /**
     * Returns false only for a RightAngleCurve constraint; a null or any other constraint counts
     * as free.
     */
    @Override
    public boolean isFreeLine(Edge elem) {
        LineConstraint constraint = elem.getLineConstraint();
        if (constraint instanceof RightAngleCurve && constraint != null) {
            return false;
        }

        return true;
    }

    /**
     * The width falls back to 1. The dash pattern goes to the curve only, and every refresh resets
     * the straight line to dash style 0.
     */
    @Override
    public void refreshModel() {
        ModelUpdater.applyLineWidth(curve, curve.getModel(), 1);
        ModelUpdater.applyDashPattern(curve, curve.getModel());

        line.setDashStyle((byte) 0);
    }

    @Override
    public void resetModel() {
        ModelUpdater.applyFillColor(curve, curve.getModel(), (byte) 2);
    }

    @Override
    public void setIndex(int layer) {
        super.setIndex(layer);
        curve.setIndex(layer - 1);
    }

    /**
     * The curve gets the real target, while the line always receives 0 as its second argument.
     */
    @Override
    public void moveSegment(int source, int target) {
        curve.moveSegment(source, target);
        line.moveSegment(source, 0);
    }

    @Override
    public int findSegmentIndex(int index) {
        return curve.findSegmentIndex(index);
    }

    /**
     * Events from other sources are ignored, and the curve's own state is left unchanged.
     */
    @Override
    public void onChange(ModelChangeEvent event) {
        if (event.getSource() == curve || event.getSource() == line) {
            if (event.isEnabled()) {
                line.setVisible(true);
                line.setSelectable(true);
            } else {
                line.setVisible(false);
                line.setSelectable(false);
            }
            line.setOwnerVisible(event.isEnabled());
        }
    }

    @Override
    public DiagramView.EdgeHandleBase createRepointer() {
        return new CurvedEdgeHitTester();
    }

    @Override
    public void refreshRoute() {
        curve.setTextStyle(ConnectableElement.DEFAULT_TEXT_STYLE);

    }

    /**
     * The curve, not the line, is reported as this controller's figure.
     */
    @Override
    public LineModel getFigure() {
        return curve;
    }
}
