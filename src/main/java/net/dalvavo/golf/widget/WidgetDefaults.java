/*
 * Holds one shared instance. Its text style is plain 12-point Dialog in black, and getInstance
 * always returns that same instance.
 */
package net.dalvavo.golf.widget;

import java.awt.Color;
import java.awt.Font;

/** Shared defaults of the widget toolkit. */
public class WidgetDefaults {

    private static final WidgetDefaults INSTANCE = new WidgetDefaults();

    private final TextStyle textStyle = new TextStyle(new Font(Font.DIALOG, Font.PLAIN, 12), Color.BLACK);

    public static WidgetDefaults getInstance() {
        return INSTANCE;
    }

    public TextStyle getTextStyle() {
        return textStyle;
    }
}
