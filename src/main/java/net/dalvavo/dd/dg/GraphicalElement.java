package net.dalvavo.dd.dg;

import org.eclipse.emf.ecore.EObject;

/** A graphic; the outermost one is contained by the shape drawn with it. */
public interface GraphicalElement extends EObject {

    /** The group containing this element, or null for the outermost element. */
    Group getGroup();
}
