package app.diagram;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.domain.EditingDomain;

/**
 * Adapter lookup on model objects through EMF adapters and adapter factories, then through the
 * Eclipse adapter manager.
 */
public final class AdapterFactories {

    private AdapterFactories() {
    }

    /** The adapter factory of an adapter-factory editing domain; null for null or any other domain. */
    public static AdapterFactory getAdapterFactory(EditingDomain domain) {
        return domain instanceof AdapterFactoryEditingDomain ? ((AdapterFactoryEditingDomain) domain).getAdapterFactory()
                : null;
    }

    /**
     * The first of: the object itself if it is of the type; an adapter of the type already in its
     * eAdapters; one made by its editing domain's adapter factory or its resource set's adapter
     * factories; for an EObject asked for its style, its StyleAdapter; one from the Eclipse
     * adapter manager. Null when there is none.
     */
    public static <T> T adapt(Object model, Class<T> type) {
        if (model == null) {
            return null;
        }
        // Sources are tried in a fixed order and the first match wins.
        if (type.isInstance(model)) {
            return type.cast(model);
        }
        if (model instanceof Notifier) {
            Notifier notifier = (Notifier) model;
            // An adapter already attached is reused before any factory is asked to make one.
            for (Adapter adapter : notifier.eAdapters()) {
                if (type.isInstance(adapter)) {
                    return type.cast(adapter);
                }
            }
            // A notifier outside any editing domain gives a null domain, and so a null factory.
            AdapterFactory factory = getAdapterFactory(AdapterFactoryEditingDomain.getEditingDomainFor(model));
            if (factory != null && factory.isFactoryForType(type)) {
                Object adapter = factory.adapt(notifier, type);
                // The factory's result is still type-checked before it is returned.
                if (type.isInstance(adapter)) {
                    return type.cast(adapter);
                }
            }
            if (model instanceof EObject) {
                Object adapter = EcoreUtil.getRegisteredAdapter((EObject) model, type);
                if (type.isInstance(adapter)) {
                    return type.cast(adapter);
                }
                // For the style types the result is returned even when null, so the Eclipse
                // adapter manager is never asked for them on an EObject.
                if (type == StyleSource.class || type == StyleAdapter.class) {
                    return type.cast(StyleAdapter.adapt((EObject) model));
                }
            }
        }
        // Non-notifiers and notifiers that no earlier step matched end up here.
        return org.eclipse.core.runtime.Adapters.adapt(model, type);
    }
}
