package app.diagram;

import java.awt.Graphics2D;
import java.awt.RenderingHints;

/**
 * Draws text on a Graphics2D with its current font and paint. Text may hold several lines
 * separated by '\n'; each next line is one line height lower.
 */
public class TextRenderer {

    /**
     * Alignment values for drawText; any other value draws left aligned, like ALIGN_LEFT.
     */
    public static final byte ALIGN_LEFT = 0;
    public static final byte ALIGN_CENTER = 1;
    public static final byte ALIGN_RIGHT = 2;

    private final Graphics2D g;

    public TextRenderer(Graphics2D g) {
        this.g = g;
    }

    /** Draws the text left aligned with its first baseline at (x, y). */
    public void drawText(String text, int x, int y) {
        // A width of 0 makes every gap zero or negative, so each line starts at x.
        drawText(text, x, y, 0, ALIGN_LEFT);
    }

    /**
     * Draws each line aligned within width from x (0 left, 1 center, 2 right); the first baseline
     * is at y. A line wider than width starts at x.
     */
    public void drawText(String text, double x, double y, double width, byte alignment) {
        // The hint stays set on the graphics after the call returns.
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        double lineHeight = TextMetrics.lineHeight(g.getFont());
        double baseline = y;
        for (String line : text.split("\n", -1)) {
            double gap = width - TextMetrics.stringWidth(g.getFont(), line);
            double lx = x;
            if (gap > 0 && alignment == ALIGN_CENTER) {
                lx += gap / 2;
            } else if (gap > 0 && alignment == ALIGN_RIGHT) {
                lx += gap;
            }
            g.drawString(line, (float) lx, (float) baseline);
            baseline += lineHeight;
        }
    }
}
