/*
 * Highlights an edge by laying a copy of its router over it. The copy takes the edge's current
 * points and the first two segment indexes, and is drawn as a thin open line in the edge's
 * highlight colour. Later change events copy the new points onto it, so it follows the edge as it
 * moves.
 */
package net.dalvavo.jomt.jview;

import app.diagram.DiagramNode;
import app.diagram.EdgeView;
import app.diagram.ElementChangeEvent;
import app.diagram.GeometryUtil;
import app.diagram.LineModel;
import app.diagram.ModelUpdater;
import app.diagram.Palette;

import java.util.List;

public class LinkLabelPresenter extends SelectionHighlighter {

    private EdgeView.EdgeViewBase labelShape;
    private EdgeView<?, ?> presentation;

    public LinkLabelPresenter(EdgeView<?, ?> presentation) {
        super(presentation);
        this.presentation = presentation;
    }

    /**
     * Until createHighlight has run there is no copy, and the event is ignored.
     */
    @Override
    public void onEvent(ElementChangeEvent e) {
        if (labelShape != null) {
            List points = e.getPoints();
            labelShape.setPoints(GeometryUtil.toPoints(points));
        }
    }

    @Override
    protected DiagramNode createHighlight() {
        return createHighlightRouter(0.2F);
    }

    /**
     * The single value sets both the line width and the offset, and the label offset is the base
     * figure's y plus 9. Returns the copy's figure, which is null when the router has none.
     */
    private DiagramNode createHighlightRouter(float offset) {
        labelShape = presentation.createRouter();
        var baseShape = presentation.getRouter();
        labelShape.setPoints(baseShape.getFigure().getPoints());
        labelShape.moveSegment(0, baseShape.findSegmentIndex(0));
        labelShape.moveSegment(1, baseShape.findSegmentIndex(1));

        LineModel lineModel = labelShape.getFigure();

        if (lineModel != null) {
            lineModel.setLineWidth(offset);
            lineModel.setOffset(offset);
            lineModel.setClosed(false);
            lineModel.setLabelOffset(baseShape.getFigure().getY() + 9);
            lineModel.setColor(ModelUpdater.getHighlightColor(presentation.getNotifier(), Palette.Role.HIGHLIGHT));
        }

        return lineModel;
    }
}
