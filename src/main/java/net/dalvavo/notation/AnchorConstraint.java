package net.dalvavo.notation;

import org.eclipse.emf.ecore.EObject;

/** Where an edge end attaches on its element. */
public interface AnchorConstraint extends EObject {
}
