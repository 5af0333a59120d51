package net.dalvavo.notation;

/** An anchor at a point, stored relative to the top-left corner of the element's bounds. */
public interface PointAnchor extends AnchorConstraint {

    /**
     * This is an offset from the left edge of the bounds. For example, 20 on bounds at x 10
     * locates at x 30.
     */
    double getX();

    double getY();
}
