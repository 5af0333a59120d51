package net.dalvavo.notation;

import org.eclipse.emf.ecore.EObject;

/** The routing style of an edge. */
public interface LineConstraint extends EObject {
}
