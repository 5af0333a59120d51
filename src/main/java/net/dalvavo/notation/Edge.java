package net.dalvavo.notation;

/**
 * The class has both the dd.di Edge and the notation DiagramElement as supertypes, so an edge also
 * carries a style and extension data.
 */
public interface Edge extends net.dalvavo.dd.di.Edge, DiagramElement {

    /** The contained routing style, or null for none. */
    LineConstraint getLineConstraint();

    /** The contained source-end anchor, or null. */
    AnchorConstraint getSourceAnchor();

    /** The contained target-end anchor, or null. */
    AnchorConstraint getTargetAnchor();
}
