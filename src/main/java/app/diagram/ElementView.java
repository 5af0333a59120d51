/*
 * Contract for a view of a diagram element that wraps an EMF Notifier and sits in a tree. Each
 * view exposes its parent, its child elements, edges and nodes, typed searches and visitor-style
 * traversal. It also carries layout hooks, selection, labels, listeners and a per-type adapter
 * registry. Views are Comparable through compareElements.
 */
package app.diagram;

import java.util.List;
import java.util.function.Consumer;

import net.dalvavo.golf.geom2D.GPoint;
import net.dalvavo.golf.model.DisposableView;

import org.eclipse.emf.common.notify.Notifier;

public interface ElementView extends Comparable, DisposableView {

    Notifier getNotifier();

    void requestLayout();

    void requestChildLayout();

    void release();

    <T> T getAdapter(Class<T> adapterType);

    <T> T putAdapter(Class<T> type, T adapter);

    void setIndex(int index);

    /** Execute the Consumer for each child element of this element view. */
    void forEachElement(Consumer<ElementView> consumer);

    /** Execute the consumer for each child element of this element. */
    void forEachElementRecursive(Consumer<ElementView> consumer, boolean descend);

    /** Execute the consumer for each child element that is of the type T. */
    <T extends ElementView> void forEachOfType(Consumer<? super T> consumer, Class<T> type);

    void updateAndNotify(Notifier notifier, Object featureID);

    void reconcileChildren(Notifier notifier, Object featureID);

    boolean runPendingLayout(LayoutCalculator layouter);

    void layoutOnce(LayoutCalculator layouter);

    void clearLayoutState();

    DiagramNode getLayout();

    List<ElementView> getElements();

    DiagramNode getBounds();

    DiagramNode getPoints();

    DiagramNode computeLayout(int length, GPoint origin, GPoint p, boolean isResize);

    void setSelected(boolean selected);

    void refreshView();

    /**
     * The cast throws ClassCastException for any argument that is not an ElementView.
     */
    @Override
    default int compareTo(Object o) {
        return compareElements((ElementView) o);
    }

    void addListener(ElementListener listener);

    void setLabel(String label);

    void updateLabel();

    ElementView getParentElement();

    Iterable<ElementView> getChildrenOf(Notifier container);

    Iterable<ElementView> getEdges();

    Iterable<ElementView> getNodes();

    <T extends ElementView> Iterable<T> findAll(Class<T> clazz);

    <T> T findEnclosing(Class<T> type);

    /**
     * Returning 0 makes every pair compare equal, so a stable sort such as List.sort keeps the
     * input order unless an implementation overrides this.
     */
    default int compareElements(ElementView o) {
        return 0;
    }

}
