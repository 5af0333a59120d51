/*
 * Uses one shared instance. Each getColor call wraps a new opaque AWT Color in a new ColorStyle,
 * and channels outside 0-255 make Color throw.
 */
package net.dalvavo.jomt.jutil;

import app.diagram.ColorStyle;

import java.awt.Color;

/** Hands out opaque colours for figures. */
public class ColorProvider {

    private static final ColorProvider INSTANCE = new ColorProvider();

    public static ColorProvider getInstance() {
        return INSTANCE;
    }

    public ColorStyle getColor(int red, int green, int blue) {
        return new ColorStyle(new Color(red, green, blue));
    }
}
