/*
 * Draws an edge as a single line figure and forwards view operations to it. The constructor builds
 * and configures that line for the given edge and owning view; the other methods read or change
 * the same line, tell whether the edge's constraint allows free routing, and hand out
 * EdgeHandleLayout for handle drags.
 */
package app.diagram;

import java.util.Collections;
import java.util.List;

import net.dalvavo.dd.dc.Point;
import net.dalvavo.golf.geom2D.GPoint;
import net.dalvavo.notation.DirectedRightAngleLine;
import net.dalvavo.notation.Edge;
import net.dalvavo.notation.LineConstraint;
import net.dalvavo.notation.RightAngleLine;

/**
 * Holds one line figure from construction on; getFigures and getFigure both return it.
 */
public class EdgeLineAdapter extends EdgeView.EdgeViewBase {

    /** 線の表示オブジェクト. */
    protected LineView line = null;

    /**
     * 経路描画アダプタオブジェクトを生成する.
     *
     * @param edge アダプタ対象のエッジ
     * @param view 線を表示するビュー
     */
    public EdgeLineAdapter(Edge edge, EdgeView<?, ?> view) {
        super();
        line = new LineView();
        line.setSelectable(false);
        line.setModel(edge);
        line.setLineStyle(9);
        line.addAdapter(line);
        line.setOwner(view);
        line.setMovable(true);
        line.setReshapable(true);
        line.setPointType((byte) 3);
        // The colour is taken from the owning view once, at construction.
        line.setColor(view.getLineColor());
    }

    @Override
    public List<LineBase> getFigures() {
        // An immutable one-element list, so callers cannot add figures through it.
        return Collections.singletonList(line);
    }

    @Override
    public LineBase createLine(List<Point> pos) {
        // Builds a separate prototype from the given points; it is not attached to this adapter's
        // line.
        LineModel prototype = new LineModel(GeometryUtil.toPoints(pos));
        prototype.setLineType((byte) 3);
        return prototype;
    }

    @Override
    public boolean isFreeLine(Edge edge) {
        LineConstraint lineConstraint = edge.getLineConstraint();
        // Free unless the constraint is one of the two right-angle kinds; a null constraint also
        // counts as free, since instanceof is false for null.
        boolean isFreeLine = true;

        if (lineConstraint instanceof RightAngleLine || lineConstraint instanceof DirectedRightAngleLine) {
            // 直角線ならば自由線ではない
            isFreeLine = false;
        }

        return isFreeLine || (lineConstraint == null);
    }

    @Override
    public void setPoints(GPoint[] points) {
        line.setPoints(points);
    }

    @Override
    public void refreshModel() {
        ModelUpdater.applyLineWidth(line, line.getModel(), 1);
        ModelUpdater.applyDashPattern(line, line.getModel());
    }

    @Override
    public void resetModel() {
        ModelUpdater.applyFillColor(line, line.getModel(), (byte) 2);
    }

    @Override
    public void setIndex(int layer) {
        line.setLayer(layer);
    }

    @Override
    public void moveSegment(int dx, int dy) {
        line.translate(dx, dy);
    }

    @Override
    public int findSegmentIndex(int pointIndex) {
        return line.toViewIndex(pointIndex);
    }

    @Override
    public void onChange(ModelChangeEvent evt) {
        // Events whose source is not this adapter's line are ignored.
        if (evt.getSource() == line) {
            line.update(evt.getNewValue());
        }
    }

    @Override
    public DiagramView.EdgeHandleBase createRepointer() {
        // A new handle tool on every call, so no drag state is shared between repoints.
        return new EdgeHandleLayout();
    }

    @Override
    public void refreshRoute() {
        line.setTextStyle(ConnectableElement.DEFAULT_TEXT_STYLE);
    }

    @Override
    public LineModel getFigure() {
        return line;
    }
}
