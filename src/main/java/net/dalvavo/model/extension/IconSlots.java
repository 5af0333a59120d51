package net.dalvavo.model.extension;

import app.diagram.ElementCheck;

import org.eclipse.emf.ecore.EObject;

/** The icon slots beside an element's top right corner. */
public final class IconSlots {

    private IconSlots() {
    }

    /** Whether the first slot holds the element's badge, shown while it is extended and presentable. */
    public static boolean hasExtraIcon(EObject model) {
        // Both must hold. An extended element that ElementCheck rejects leaves the first slot
        // without the badge.
        return ExtensionUtils.isExtended(model) && ElementCheck.isPresentable(model);
    }
}
