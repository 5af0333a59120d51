package app.diagram;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import net.dalvavo.golf.widget.TextWidget;
import net.dalvavo.golf.widget.WidgetHost;

/**
 * A widget over the diagram that shows the text of its text field in its bounds. Its picture is
 * kept in an image and repainted only while cached is false or the size changed.
 */
public abstract class AbstractWidget extends DiagramNode {

    /** Whether the kept image may be drawn instead of painting anew. */
    protected boolean cached;

    private final TextWidget textField;
    private WidgetHost host;
    private BufferedImage image;

    public AbstractWidget() {
        this(null, null);
    }

    public AbstractWidget(TextWidget textField, Rectangle2D bounds) {
        this.textField = textField;
        if (bounds != null) {
            setBounds(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
        }
    }

    /** Puts the widget into the host that shows it. */
    public void install(WidgetHost host) {
        this.host = host;
    }

    @Override
    protected void paintFigure(Graphics g) {
        paint(g);
    }

    /** Draws the handles, except for the text widget of a node in ZONE_NONE, which selects no part. */
    @Override
    public void paintOverlay(Graphics g) {
        if (!(getParent() instanceof Node) || ((Node) getParent()).getZone() != Node.ZONE_NONE) {
            paintHandles(g);
        }
    }

    /** Draws the widget at its location, from the kept image when it is still valid. */
    public void paint(Graphics g) {
        // Sizes are rounded up, so a width of 10.2 gets an 11 pixel image. A zero or negative size
        // paints nothing, since a BufferedImage needs both sides positive.
        int w = (int) Math.ceil(getWidth());
        int h = (int) Math.ceil(getHeight());
        if (w <= 0 || h <= 0) {
            return;
        }
        // The image is rebuilt on first paint, after cached was set false, or when the rounded
        // size changed; clearing cached is how a content change forces a repaint.
        if (!cached || image == null || image.getWidth() != w || image.getHeight() != h) {
            image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D ig = image.createGraphics();
            try {
                // The image's own graphics has its own default font; copying the target's font
                // keeps the text metrics the same as when drawing straight onto the target.
                ig.setFont(g.getAwt().getFont());
                paintContent(ig, w, h);
            } finally {
                ig.dispose();
            }
            cached = true;
        }
        // The position is rounded, not truncated, so 4.6 draws at 5.
        g.getAwt().drawImage(image, (int) Math.round(getX()), (int) Math.round(getY()), null);
    }

    /** Paints the content into a w by h area at the origin: the text of the text field. */
    protected void paintContent(Graphics2D g, int w, int h) {
        // With no text the ARGB image stays fully transparent, so nothing shows.
        if (textField == null || textField.getText() == null || textField.getText().isEmpty()) {
            return;
        }
        g.setColor(java.awt.Color.BLACK);
        // The baseline sits at the font's ascent, so the top of the first line meets the top edge.
        new TextRenderer(g).drawText(textField.getText(), 0, TextMetrics.ascent(g.getFont()), w, TextRenderer.ALIGN_LEFT);
    }

    /** Draws the selection handles while selected. */
    public void paintHandles(Graphics g) {
        super.paintOverlay(g);
    }
}
