package net.dalvavo.model.extension;

import org.eclipse.emf.ecore.EObject;

/** Reads the extension data of a diagram element (see ExtensionPackage). */
public final class ExtensionUtils {

    private ExtensionUtils() {
    }

    /** Whether the element is Extensible and marked extended. */
    public static boolean isExtended(EObject model) {
        // The type check comes first, so eGet is only asked for extended on classes that have it.
        // An unset or null value counts as not extended.
        return ExtensionPackage.eINSTANCE.extensible.isSuperTypeOf(model.eClass())
                && Boolean.TRUE.equals(model.eGet(ExtensionPackage.eINSTANCE.extensibleExtended));
    }
}
