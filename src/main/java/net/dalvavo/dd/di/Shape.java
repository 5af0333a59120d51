package net.dalvavo.dd.di;

import net.dalvavo.dd.dc.Bounds;

/**
 * A new Shape has no bounds until one is set.
 */
public interface Shape extends DiagramElement {

    /** The contained bounds, or null. */
    Bounds getBounds();
}
