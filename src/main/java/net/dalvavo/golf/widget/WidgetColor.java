package net.dalvavo.golf.widget;

import java.awt.Color;

/** A colour value usable wherever a paint is expected. */
public interface WidgetColor extends WidgetListener {

    /**
     * The java.awt.Color behind this value; RgbColor reads its channels from it.
     */
    Color getAwtColor();
}
