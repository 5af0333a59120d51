package app.diagram;

import java.awt.Font;
import java.awt.font.FontRenderContext;

/**
 * Text measurement with the font's own metrics, independent of any screen. Text may hold several
 * lines separated by '\n'.
 */
public final class TextMetrics {

    /**
     * Uses an identity transform with antialiasing and fractional metrics on, so measurements
     * depend on no screen; TextRenderer turns antialiasing on to match.
     */
    static final FontRenderContext FRC = new FontRenderContext(null, true, true);

    private TextMetrics() {
    }

    /** The width of the widest line. */
    public static double stringWidth(Font font, String text) {
        double width = 0;
        // The limit -1 keeps trailing empty lines, so "a\n" counts as two lines here and in
        // stringHeight alike.
        for (String line : text.split("\n", -1)) {
            width = Math.max(width, font.getStringBounds(line, FRC).getWidth());
        }
        return width;
    }

    /** The height of all lines: their count times the font's line height. */
    public static double stringHeight(Font font, String text) {
        return text.split("\n", -1).length * lineHeight(font);
    }

    /** Ascent plus descent plus leading of the font. */
    public static double lineHeight(Font font) {
        // For example, stringHeight of "a\nb" is twice this value.
        return font.getLineMetrics("Mg", FRC).getHeight();
    }

    public static double ascent(Font font) {
        return font.getLineMetrics("Mg", FRC).getAscent();
    }
}
