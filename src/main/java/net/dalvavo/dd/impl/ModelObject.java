package net.dalvavo.dd.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Base of the model objects. Every feature is stored reflectively, so accessors go through
 * eGet/eSet and every change notifies the adapters with the package's feature literal.
 */
public abstract class ModelObject extends DynamicEObjectImpl {

    protected ModelObject(EClass eClass) {
        super(eClass);
    }

    @SuppressWarnings("unchecked")
    protected <T> T get(EStructuralFeature feature) {
        // The cast is unchecked, and the caller's return type decides T. Reading a double feature
        // as an int fails with a ClassCastException at the call site.
        return (T) eGet(feature);
    }
}
