package net.dalvavo.dd.di;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * An element can sit in a parent's children or under another containing feature. getParent covers
 * only the first case, getOwningElement both.
 */
public interface DiagramElement extends EObject {

    /** The element this one is contained in, or null (at the root, or under a non-element). */
    DiagramElement getOwningElement();

    /** The diagram elements this one contains, whatever the containing feature (read-only). */
    EList<DiagramElement> getOwnedElements();

    /** The contained child elements; their {@link #getParent()} is this element. */
    EList<DiagramElement> getChildren();

    /**
     * Set by EMF for elements in some element's children, otherwise null, including at the root.
     */
    DiagramElement getParent();

    /** The edges whose source is this element (opposite of the edge's source; not saved). */
    EList<Edge> getSourceEdges();

    /** The edges whose target is this element (opposite of the edge's target; not saved). */
    EList<Edge> getTargetEdges();
}
