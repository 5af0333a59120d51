package app.diagram;

import java.util.Collections;
import java.util.List;

import net.dalvavo.dd.dc.Point;
import net.dalvavo.golf.geom2D.GPoint;
import net.dalvavo.notation.Edge;

/**
 * A no-op {@link EdgeView.EdgeViewBase} implementation.
 */
public class NoOpEdgeEditPart extends EdgeView.EdgeViewBase {

    /**
     * Creates a part that does nothing.
     * 
     * @param model
     *            a model
     * @param referenceFigure
     *            a reference figure
     */
    public NoOpEdgeEditPart(final Edge model, final EdgeView<?, ?> referenceFigure) {
    }

    /**
     * Returns an empty list of figures.
     * 
     * @return an empty list
     */
    @Override
    public List<LineBase> getFigures() {
        // Immutable empty list, so callers cannot add figures to it.
        return Collections.emptyList();
    }

    @Override
    public LineBase createLine(final List<Point> dcPoints) {
        // Returns null, as do createRepointer and getFigure, so callers must check the result.
        return null;
    }

    @Override
    public void setPoints(final GPoint[] points) {
    }

    @Override
    public void refreshModel() {
    }

    @Override
    public void resetModel() {
    }

    @Override
    public void setIndex(final int index) {
    }

    @Override
    public void moveSegment(final int index, final int delta) {
    }

    @Override
    public int findSegmentIndex(final int index) {
        // Always 0, whatever index is given.
        return 0;
    }

    @Override
    public void onChange(final ModelChangeEvent e) {
    }

    @Override
    public boolean isFreeLine(final Edge model) {
        // Reports no edge model as supported.
        return false;
    }

    @Override
    public DiagramView.EdgeHandleBase createRepointer() {
        return null;
    }

    @Override
    public void refreshRoute() {
    }

    @Override
    public LineModel getFigure() {
        return null;
    }

}
