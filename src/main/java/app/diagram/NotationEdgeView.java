package app.diagram;

import java.util.List;

import net.dalvavo.dd.di.DiagramElement;
import net.dalvavo.notation.Edge;

/** The view of a notation edge: routed by its line constraint, with views of its child elements. */
public class NotationEdgeView extends EdgeView<Edge, DiagramElement> {

    public NotationEdgeView(Edge edge) {
        super(edge);
    }

    @Override
    protected List<? extends DiagramElement> getModelChildren() {
        // One child view is made for each child element of the edge.
        return getNotifier().getChildren();
    }
}
