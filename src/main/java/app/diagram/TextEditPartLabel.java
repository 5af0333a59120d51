/*
 * Supplies the label text of a composite shape view from the first Text element directly inside
 * the group that is its shape's graphical element.
 */
package app.diagram;

import com.google.common.collect.Iterables;

import java.util.List;

import net.dalvavo.dd.dg.GraphicalElement;
import net.dalvavo.dd.dg.Group;
import net.dalvavo.dd.dg.Text;
import net.dalvavo.dd.di.DiagramElement;
import net.dalvavo.notation.GraphicalShape;

public class TextEditPartLabel<E extends GraphicalShape, DE extends DiagramElement>
        extends LabelTextAdapter<CompositeShapeView<E, DE>> {

    public TextEditPartLabel(CompositeShapeView<E, DE> owner) {
        super(owner);
    }

    @Override
    public String getText() {
        GraphicalShape graphicalShape = owner.getNotifier();
        Text text = findChild(graphicalShape, Text.class);
        // Returns an empty string when there is no text element.
        return (text != null) ? text.getContent() : "";
    }

    private <T> T findChild(GraphicalShape containerShape, Class<T> type) {
        if (containerShape == null) {
            return null;
        }
        GraphicalElement element = containerShape.getGraphicalElement();
        if (!(element instanceof Group)) {
            return null;
        }
        final Group group = (Group) element;
        List<GraphicalElement> elements = group.getElements();
        // Only direct members are searched, not nested groups. Null comes back for a missing
        // shape, a non-group element or a group with no Text.
        return Iterables.getFirst(Iterables.filter(elements, type), null);
    }
}
