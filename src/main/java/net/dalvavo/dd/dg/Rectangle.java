package net.dalvavo.dd.dg;

import net.dalvavo.dd.dc.Bounds;

public interface Rectangle extends GraphicalElement {

    /**
     * Bounds is contained here. An unset cornerRadius reads 0.0, which gives square corners.
     */
    Bounds getBounds();

    /** Greater than 0 rounds the corners. */
    double getCornerRadius();
}
