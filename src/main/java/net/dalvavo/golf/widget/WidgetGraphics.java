package net.dalvavo.golf.widget;

import app.diagram.TextRenderer;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.ImageObserver;

/** Draws text and images on a java.awt.Graphics2D, such as a printer page. */
public class WidgetGraphics implements Painter {

    private final Graphics2D g;
    private final TextRenderer renderer;

    public WidgetGraphics(Graphics2D g) {
        this.g = g;
        // One TextRenderer per WidgetGraphics, bound to the same Graphics2D as the draw calls.
        this.renderer = new TextRenderer(g);
    }

    public Graphics2D getAwt() {
        return g;
    }

    public Font getFont() {
        return g.getFont();
    }

    public void drawString(String text, int x, int y) {
        g.drawString(text, x, y);
    }

    @Override
    public boolean drawImage(Image img, int x, int y, int width, int height, ImageObserver observer) {
        // Scales img to width by height at (x, y).
        return g.drawImage(img, x, y, width, height, observer);
    }

    /** The TextRenderer drawing on the same Graphics2D. */
    public Object getRenderer() {
        return renderer;
    }
}
