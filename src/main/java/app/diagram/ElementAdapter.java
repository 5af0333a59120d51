/*
 * Keeps, for each EMF notifier, the list of element views that present it, in one adapter attached
 * on the first addElement. The static methods find that adapter through EcoreUtil.getAdapter,
 * which matches it by isAdapterForType.
 */
package app.diagram;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Adapter that records the element views attached to a notifier.
 */
public class ElementAdapter extends AdapterImpl {

    protected final List<ElementView> elements = new ArrayList<ElementView>();

    public static List<ElementView> getElements(Notifier notifier) {
        Adapter adapter = EcoreUtil.getAdapter(
                notifier.eAdapters(), ElementAdapter.class);
        // A notifier without views gives an empty list; callers get a read-only view.
        if (adapter instanceof ElementAdapter) {
            return ((ElementAdapter) adapter).getElementsView();
        } else {
            return Collections.emptyList();
        }
    }

    public static void addElement(Notifier notifier, ElementView element) {
        EList<Adapter> adapters = notifier.eAdapters();
        Adapter adapter = EcoreUtil.getAdapter(adapters,
                ElementAdapter.class);
        // The adapter is created lazily, so notifiers without views carry no adapter.
        if (!(adapter instanceof ElementAdapter)) {
            adapter = new ElementAdapter();
            adapters.add(adapter);
        }

        ((ElementAdapter) adapter).addEntry(element);
    }

    public static void removeElement(Notifier notifier, ElementView element) {
        Adapter adapter = EcoreUtil.getAdapter(
                notifier.eAdapters(), ElementAdapter.class);
        // With no adapter this does nothing; an adapter whose list becomes empty stays attached.
        if (adapter instanceof ElementAdapter) {
            ((ElementAdapter) adapter).removeEntry(element);
        }
    }

    public boolean isAdapterForType(Object type) {
        return type == ElementAdapter.class;
    }

    protected List<ElementView> getElementsView() {
        return Collections.unmodifiableList(elements);
    }

    protected boolean addEntry(ElementView element) {
        // Duplicates are kept; removeEntry drops only the first match.
        return elements.add(element);
    }

    protected boolean removeEntry(ElementView element) {
        return elements.remove(element);
    }

}
