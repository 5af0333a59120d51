package net.dalvavo.dd.dg;

import net.dalvavo.dd.dc.Bounds;

/**
 * Bounds is contained. Give another graphic the same box through DCFactory.copyBounds.
 */
public interface Ellipse extends GraphicalElement {

    /** The box the ellipse is inscribed in. */
    Bounds getBounds();
}
