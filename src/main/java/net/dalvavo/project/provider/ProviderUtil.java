package net.dalvavo.project.provider;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EObject;

/** Tells which model object a change notification is about. */
public final class ProviderUtil {

    private ProviderUtil() {
    }

    /** True when the notification reports a change of the object itself. */
    public static boolean concerns(Notification n, EObject object) {
        return object != null && n.getNotifier() == object;
    }

    /** True when the notification reports a change of the object's container. */
    public static boolean concernsContainer(Notification n, EObject object) {
        // Only the direct container counts; a notification from a further ancestor, or any
        // notification for a top-level object, gives false.
        return object != null && object.eContainer() != null && n.getNotifier() == object.eContainer();
    }
}
