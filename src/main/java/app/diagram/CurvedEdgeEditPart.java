/*
 * Draws one edge with two figures that share the Edge model and the owning reference figure: a
 * LineView polyline through every route point and a CurveFigure whose curve uses only the first
 * two and last two points. The constructor configures both figures. The line's visibility and hit
 * testing start from referenceFigure.isEnabled and are later switched by onChange. setPoints,
 * setIndex and moveSegment keep the two figures in step. getFigure exposes the curve as the main
 * figure, and createRepointer supplies an EdgeKnobTracker for dragging.
 */
package app.diagram;

import java.util.Arrays;
import java.util.List;

import net.dalvavo.dd.dc.Point;
import net.dalvavo.golf.geom2D.GPoint;
import net.dalvavo.notation.Curve;
import net.dalvavo.notation.Edge;
import net.dalvavo.notation.LineConstraint;

/**
 * A {@link EdgeView} implementation.
 */
public class CurvedEdgeEditPart extends EdgeView.EdgeViewBase {

    private LineView lineFigure;
    private CurveFigure curveFigure;

    /**
     * The constructor.
     * 
     * @param model
     *            the edge model
     * @param referenceFigure
     *            referenceFigure
     */
    public CurvedEdgeEditPart(final Edge model, final EdgeView<?, ?> referenceFigure) {

        lineFigure = new LineView();
        lineFigure.setSelectable(false);
        lineFigure.setModel(model);
        lineFigure.setEventMask(9);
        lineFigure.addAdapter(lineFigure);
        lineFigure.setOwner(referenceFigure);
        lineFigure.setInteractive(true);
        lineFigure.setLineMode((byte) 3);
        // Active state, visibility and hit testing of the line are all read from the reference
        // figure's enabled state at construction time.
        lineFigure.setActive(referenceFigure.isEnabled());
        lineFigure.setStyle((byte) 8);
        lineFigure.setVisible(referenceFigure.isEnabled());
        lineFigure.setHitEnabled(referenceFigure.isEnabled());
        // Two steps below the top depth.
        lineFigure.setDepth(FigureMetrics.getTopDepth() - 2);

        curveFigure = new CurveFigure(false);
        curveFigure.setSelectable(false);
        curveFigure.setModel(model);
        curveFigure.setEventMask(9);
        curveFigure.addAdapter(curveFigure);
        curveFigure.setOwner(referenceFigure);
        // Unlike the line, the curve is hit-enabled regardless of the reference figure's state.
        curveFigure.setHitEnabled(true);
        curveFigure.setInteractive(true);
        curveFigure.setLineMode((byte) 3);
        curveFigure.setActive(referenceFigure.isEnabled());
        curveFigure.setStyle((byte) 2);
        curveFigure.setJoin((byte) 2);
        curveFigure.setArrowType((byte) 7);
    }

    /**
     * Returns the list of the reflection figures.
     * 
     * @return the list of the reflection figures
     */
    @Override
    public List<LineBase> getFigures() {
        // The list holds the line first and the curve second, and its size is fixed, so callers
        // cannot add or remove figures through it.
        return Arrays.asList(lineFigure, curveFigure);
    }

    @Override
    public LineBase createLine(final List<Point> dcPoints) {
        // The new curve gets the converted points but no model, unlike the curve built in the
        // constructor.
        CurveFigure curve = new CurveFigure();
        applyCurve(curve, GeometryUtil.toPoints(dcPoints));
        curve.setStyle((byte) 3);
        return curve;
    }

    /**
     * Set the points.
     * 
     * @param points
     *            an array of points, which is typically a WCS coordinates.
     */
    @Override
    public void setPoints(final GPoint[] points) {
        // With two points, setCurve receives p0, p1, p0, p1. With three or more, it receives the
        // first two and last two points; for five points A to E the curve gets A, B, D, E, and C
        // is drawn only by the line. Fewer than two points leave the curve unchanged.
        if (points.length == 2) {
            curveFigure.setCurve(points[0].x, points[0].y, points[1].x, points[1].y, points[0].x,
                    points[0].y, points[1].x, points[1].y);
        } else if (3 <= points.length) {
            curveFigure.setCurve(points[0].x, points[0].y, points[1].x, points[1].y,
                    points[points.length - 2].x, points[points.length - 2].y,
                    points[points.length - 1].x, points[points.length - 1].y);
        }
        // The line always receives the full array, including any middle points that the curve
        // ignores.
        lineFigure.setPoints(points);

    }

    @Override
    public boolean isFreeLine(final Edge model) {
        // Returns false only when the constraint is a Curve; a null constraint or any other kind
        // counts as a free line.
        final LineConstraint constraint = model.getLineConstraint();
        if (constraint instanceof Curve && constraint != null) {
            return false;
        }
        return true;
    }

    @Override
    public void refreshModel() {
        // Passes a line width of 1 along with the model.
        ModelUpdater.applyLineWidth(curveFigure, curveFigure.getModel(), 1);
        ModelUpdater.applyDashPattern(curveFigure, curveFigure.getModel());
        // The line's dash style is reset here, whatever the model says.
        lineFigure.setDashStyle((byte) 0);
    }

    @Override
    public void resetModel() {
        ModelUpdater.applyFillColor(curveFigure, curveFigure.getModel(), (byte) 2);
    }

    @Override
    public void setIndex(final int index) {
        lineFigure.setLayer(index);
        // Keeps the curve one layer below the line; for example, index 5 gives the line layer 5
        // and the curve layer 4.
        curveFigure.setLayer(index - 1);

    }

    @Override
    public void moveSegment(final int index, final int delta) {
        curveFigure.moveSegment(index, delta);
        // The line is moved by zero, so only the curve shifts the segment.
        lineFigure.moveSegment(index, 0);
    }

    @Override
    public int findSegmentIndex(final int partOwnerId) {
        // Segment lookup uses only the curve.
        return curveFigure.findSegmentIndex(partOwnerId);
    }

    @Override
    public void onChange(final ModelChangeEvent event) {
        // Events from other figures are ignored. The line's visibility, hit testing and highlight
        // all follow isEnabled.
        if (event.getSource() == curveFigure || event.getSource() == lineFigure) {
            if (event.isEnabled()) {
                lineFigure.setVisible(true);
                lineFigure.setHitEnabled(true);
            } else {
                lineFigure.setVisible(false);
                lineFigure.setHitEnabled(false);
            }
            lineFigure.setHighlighted(event.isEnabled());
        }
    }

    @Override
    public DiagramView.EdgeHandleBase createRepointer() {
        // A new tracker is created on each call, so drag state is never shared between drags.
        return new EdgeKnobTracker();
    }

    @Override
    public void refreshRoute() {
        // Resets the curve's text style to the shared default from ConnectableElement.
        curveFigure.setTextStyle(ConnectableElement.DEFAULT_TEXT_STYLE);
    }

    @Override
    public LineModel getFigure() {
        return curveFigure;
    }
}
