package net.dalvavo.jomt.jutil;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/** Text sizes in a font, measured headless; a null font measures in the default 12 pt font. */
public final class FontMetricsUtil {

    private static final Font DEFAULT_FONT = new Font(Font.DIALOG, Font.PLAIN, 12);
    /**
     * A 1x1 image gives a Graphics2D without a screen, so text can be measured headless.
     */
    private static final Graphics2D GRAPHICS = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();

    private FontMetricsUtil() {
    }

    public static double getStringWidth(Font font, String text) {
        // stringWidth returns whole pixels, so the result never has a fraction.
        return metrics(font).stringWidth(text);
    }

    /** The line height of the font: ascent, descent and leading. */
    public static double getTextHeight(Font font, String text) {
        // text is not used; every string gets the same height in a given font.
        return metrics(font).getHeight();
    }

    /**
     * Serializes access to the single shared Graphics2D.
     */
    private static synchronized FontMetrics metrics(Font font) {
        return GRAPHICS.getFontMetrics(font != null ? font : DEFAULT_FONT);
    }
}
