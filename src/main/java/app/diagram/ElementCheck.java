package app.diagram;

import org.eclipse.emf.ecore.EObject;

/**
 * Checks on model elements before they are shown.
 */
public final class ElementCheck {

    private ElementCheck() {
    }

    /** A model element can be presented when it is resolved (not a proxy) and lives in a resource. */
    public static boolean isPresentable(EObject model) {
        // Null is never presentable, and a proxy is rejected before its resource is asked for.
        return model != null && !model.eIsProxy() && model.eResource() != null;
    }
}
