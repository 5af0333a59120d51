package net.dalvavo.dd.dg;

import org.eclipse.emf.common.util.EList;

/**
 * members is containment, so adding an element here removes it from any group it was in.
 */
public interface Group extends GraphicalElement {

    /** The contained direct members, in drawing order. */
    EList<GraphicalElement> getMembers();

    /** The same list as {@link #getMembers()}. */
    EList<GraphicalElement> getElements();
}
