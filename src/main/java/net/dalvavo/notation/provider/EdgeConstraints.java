package net.dalvavo.notation.provider;

import net.dalvavo.notation.AnchorConstraint;
import net.dalvavo.notation.Edge;
import net.dalvavo.notation.LineConstraint;

/** Reads an edge's routing style and end anchors. The layout argument is the caller's context. */
public final class EdgeConstraints {

    private EdgeConstraints() {
    }

    /**
     * The style may be null; the layout routes a null style the same way as a straight line.
     */
    public static LineConstraint getLineConstraint(Edge edge, Object layout) {
        return edge.getLineConstraint();
    }

    /**
     * A null anchor puts the end at the centre of the shape's bounds.
     */
    public static AnchorConstraint getSourceAnchor(Edge edge, Object layout) {
        return edge.getSourceAnchor();
    }

    public static AnchorConstraint getTargetAnchor(Edge edge, Object layout) {
        return edge.getTargetAnchor();
    }
}
