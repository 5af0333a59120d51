package net.dalvavo.golf.model;

import net.dalvavo.golf.geom2D.Rectangle2D;

/** A laid-out diagram: its bounds, its layout run, its grid and its change notice. */
public interface ModelElement {

    /**
     * Bounds of the whole laid-out diagram.
     */
    Rectangle2D getLayoutBounds();

    void applyLayout();

    void updateGridVisibility();

    void notifyViewChanged();
}
