package net.dalvavo.golf.widget;

import java.awt.Color;
import java.awt.Font;

/** The font and colour a figure draws its text with. */
public class TextStyle {

    /**
     * Both fields are final, so one instance can be shared, as WidgetDefaults does.
     */
    private final Font font;
    private final Color color;

    public TextStyle(Font font, Color color) {
        this.font = font;
        this.color = color;
    }

    public Font getFont() {
        return font;
    }

    public Color getColor() {
        return color;
    }
}
