package net.dalvavo.jomt.jview;

import app.diagram.DiagramNode;
import app.diagram.ElementView;
import app.diagram.ModelUpdater;
import app.diagram.Palette;
import app.diagram.ShapeFigure;

public class NodePresenter extends SelectionHighlighter {

    public NodePresenter(ElementView presentation) {
        super(presentation);
    }

    /**
     * Builds a closed outline of the element's bounds with stroke width and offset 0.2, filled
     * with the SELECTION role colour; with no ContentWidget left under the element there is none.
     */
    @Override
    protected DiagramNode createHighlight() {
        ShapeFigure bounds = computeHighlightBounds();
        if (bounds == null) {
            return null;
        }
        bounds.setLineWidth(0.2F);
        bounds.setOffset(0.2F);
        bounds.setClosed(true);
        bounds.setFillColor(
                ModelUpdater.getHighlightColor(owner.getNotifier(), Palette.Role.SELECTION));
        return bounds;
    }

}
