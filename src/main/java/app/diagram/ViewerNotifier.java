package app.diagram;

import net.dalvavo.dd.di.DiagramElement;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.util.EContentAdapter;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.provider.IChangeNotifier;
import org.eclipse.emf.edit.provider.ViewerNotification;

/**
 * Passes every change in the content it is attached to on to the editing domain's adapter
 * factory as a viewer notification, whose element is the nearest diagram element holding the
 * changed object: a change of a diagram element's contained elements asks for a content refresh,
 * any other change for a label update.
 */
public class ViewerNotifier extends EContentAdapter {

    private final EditingDomain domain;

    public ViewerNotifier(EditingDomain domain) {
        this.domain = domain;
    }

    @Override
    public void notifyChanged(Notification n) {
        // Calling super first keeps the content adapter attached to added objects and detached
        // from removed ones before the refresh is sent.
        super.notifyChanged(n);
        AdapterFactory factory = AdapterFactories.getAdapterFactory(domain);
        // Touches and adapter removals change nothing that is shown, and without an
        // IChangeNotifier there is no one to tell.
        if (n.isTouch() || n.getEventType() == Notification.REMOVING_ADAPTER || !(factory instanceof IChangeNotifier)
                || !(n.getNotifier() instanceof EObject)) {
            return;
        }
        EObject element = (EObject) n.getNotifier();
        // Walks up the containers; a change under no diagram element sends nothing.
        while (element != null && !(element instanceof DiagramElement)) {
            element = element.eContainer();
        }
        if (element == null) {
            return;
        }
        // A content refresh is sent only when the diagram element itself changed a reference able
        // to hold diagram elements. A change deeper down becomes a label update of that ancestor.
        boolean content = element == n.getNotifier() && n.getFeature() instanceof EReference
                && ((EReference) n.getFeature()).getEReferenceType().isSuperTypeOf(
                        net.dalvavo.dd.di.DIPackage.Literals.DIAGRAM_ELEMENT);
        ((IChangeNotifier) factory).fireNotifyChanged(new ViewerNotification(n, element, content, true));
    }
}
