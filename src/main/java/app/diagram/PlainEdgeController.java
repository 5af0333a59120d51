/*
 * Drives an edge drawn as a single LineView bound to the Edge model, passing points, layers,
 * segment moves and lookups straight through to it. The constructor sets the figure's owner and
 * style once and takes owner visibility from whether the owner is enabled at that moment. Style
 * refreshes read line width, dash pattern and fill colour from the model, and repointing is handed
 * to a new EdgeKnobDragCommand.
 */
package app.diagram;

import java.util.Collections;
import java.util.List;

import net.dalvavo.dd.dc.Point;
import net.dalvavo.golf.geom2D.GPoint;
import net.dalvavo.notation.Edge;
import net.dalvavo.notation.Line;
import net.dalvavo.notation.LineConstraint;

public class PlainEdgeController extends EdgeView.EdgeViewBase {
    private LineView lineView = null;

    public PlainEdgeController(Edge element, EdgeView<?, ?> owner) {
        lineView = new LineView();
        lineView.setEditable(false);
        lineView.setModel(element);
        lineView.setMargin(9);
        lineView.addAdapter(lineView);
        lineView.setOwner(owner);
        lineView.setSelectable(true);
        lineView.setMovable(true);
        lineView.setCornerStyle((byte) 3);
        lineView.setOwnerVisible(owner.isEnabled());

        lineView.setArrowType((byte) 2);
        lineView.setJoin((byte) 7);
    }

    @Override
    public List<LineBase> getFigures() {
        return Collections.singletonList(lineView);
    }

    /**
     * Returns a new LineModel built from the points and leaves the lineView field unaffected.
     */
    @Override
    public LineBase createLine(List<Point> points) {
        LineModel res = new LineModel(GeometryUtil.toPoints(points));
        res.setFillFlag((byte) 3);
        return res;
    }

    @Override
    public void setPoints(GPoint[] points) {
        lineView.setPoints(points);
    }

    @Override
    public void refreshModel() {
        // The width defaults to 1 when the model style has none.
        ModelUpdater.applyLineWidth(lineView, lineView.getModel(), 1);
        ModelUpdater.applyDashPattern(lineView, lineView.getModel());
    }

    @Override
    public void resetModel() {
        ModelUpdater.applyFillColor(lineView, lineView.getModel(), (byte) 2);
    }

    @Override
    public void setIndex(int layer) {
        lineView.setIndex(layer);
    }

    @Override
    public void moveSegment(int position, int segment) {
        lineView.moveSegment(position, segment);
    }

    @Override
    public int findSegmentIndex(int position) {
        return lineView.findSegmentIndex(position);
    }

    /**
     * Only owner visibility follows the event here; visibility and selectability keep what was set
     * earlier.
     */
    @Override
    public void onChange(ModelChangeEvent event) {
        if (event.getSource() == lineView) {
            lineView.setOwnerVisible(event.isEnabled());
        }
    }

    /**
     * Returns false only for a Line constraint; null and other constraints count as free.
     */
    @Override
    public boolean isFreeLine(Edge model) {
        final LineConstraint constraint = model.getLineConstraint();
        if (constraint instanceof Line && (constraint != null || lineView.getPoints().length <= 2)) {
            return false;
        }
        return true;
    }

    @Override
    public DiagramView.EdgeHandleBase createRepointer() {
        // Each call creates a new EdgeKnobDragCommand, so knob state from one drag does not carry
        // over to the next repointer.
        return new EdgeKnobDragCommand();
    }

    @Override
    public void refreshRoute() {
        lineView.setTextStyle(ConnectableElement.DEFAULT_TEXT_STYLE);
    }

    @Override
    public LineModel getFigure() {
        return lineView;
    }
}
