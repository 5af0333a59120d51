package net.dalvavo.dd.di;

import org.eclipse.emf.common.util.EList;

/** The root element; its top-level elements are its children. */
public interface Diagram extends DiagramElement {

    /** The top-level elements, the same list as {@link #getChildren()}. */
    EList<DiagramElement> getElements();
}
