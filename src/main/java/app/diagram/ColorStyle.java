package app.diagram;

import java.awt.Color;

import net.dalvavo.golf.widget.RgbColor;

/**
 * A colour paint backed by a java.awt.Color. The colour may be null: no explicit colour, so the
 * figure's default colour applies.
 */
public class ColorStyle implements RgbColor {

    private final Color color;

    public ColorStyle(Color color) {
        this.color = color;
    }

    public Color getColor() {
        return color;
    }

    @Override
    public Color getAwtColor() {
        // Same value as getColor, so it may be null too.
        return color;
    }
}
