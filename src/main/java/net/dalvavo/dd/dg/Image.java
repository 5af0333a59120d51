package net.dalvavo.dd.dg;

import net.dalvavo.dd.dc.Bounds;

public interface Image extends GraphicalElement {

    /**
     * Bounds is contained in this image, so copy it before reusing it elsewhere.
     */
    Bounds getBounds();

    /** The URI the image is loaded from. */
    String getSource();
}
