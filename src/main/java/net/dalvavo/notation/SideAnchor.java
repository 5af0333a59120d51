package net.dalvavo.notation;

/** An anchor on one side of the element's bounds, at a ratio along that side (0.5 = middle). */
public interface SideAnchor extends AnchorConstraint {

    /** The side. */
    SideKind getSide();

    /** Sets the side. */
    void setSide(SideKind side);

    /** Along x for the top and bottom sides (from the left), along y for the others (from the top). */
    double getRatio();

    /** Sets the ratio. */
    void setRatio(double ratio);
}
