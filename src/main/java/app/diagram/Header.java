package app.diagram;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * The title text of a node. Its location is the start of the first baseline, as for drawString;
 * each line is aligned within the width, and the size is at least that of the text.
 */
public class Header extends FigureBase {

    /** The font used while none is set. */
    static final Font DEFAULT_FONT = new Font(Font.DIALOG, Font.PLAIN, 12);

    /** The background of a marked (found) header. */
    private static final Color MARK_COLOR = new Color(255, 240, 120);

    private String text = "";
    private byte textAlignment;
    private boolean compact;
    private boolean editing;
    private boolean marked;

    public Header() {
    }

    public String getText() {
        return text;
    }

    /** Null reads as empty. */
    public void setText(String text) {
        this.text = text == null ? "" : text;
        invalidate();
    }

    /** 0 left, 1 centre, 2 right. */
    public void setTextAlignment(byte textAlignment) {
        this.textAlignment = textAlignment;
        invalidate();
    }

    public boolean isCompact() {
        return compact;
    }

    public void setCompact(boolean compact) {
        this.compact = compact;
        invalidate();
    }

    /** While editing, the in-place editor shows the text instead of this header. */
    public boolean isEditing() {
        return editing;
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
        invalidate();
    }

    /** A marked header, such as a search hit, gets a highlighted background. */
    public boolean isMarked() {
        return marked;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
        invalidate();
    }

    private Font textFont() {
        // Without a font, 12-point plain Dialog is used.
        return getFont() != null ? getFont() : DEFAULT_FONT;
    }

    @Override
    public double getWidth() {
        // Never narrower than the text, whatever width was set.
        return Math.max(super.getWidth(), TextMetrics.stringWidth(textFont(), text));
    }

    @Override
    public double getHeight() {
        // Empty text adds no height, so an empty header keeps the height it was given.
        return Math.max(super.getHeight(), text.isEmpty() ? 0 : TextMetrics.stringHeight(textFont(), text));
    }

    @Override
    protected Shape getShape() {
        // The location is on the baseline, so the box starts one ascent above y to cover the
        // glyphs.
        return new Rectangle2D.Double(getX(), getY() - TextMetrics.ascent(textFont()), getWidth(), getHeight());
    }

    @Override
    protected void paintFigure(Graphics g) {
        // Nothing at all, not even the mark, is drawn for empty text or while editing.
        if (text.isEmpty() || editing) {
            return;
        }
        Graphics2D g2 = g.getAwt();
        applyStyle(g2);
        if (marked) {
            g2.setColor(MARK_COLOR);
            // The mark is filled first, so a fill colour from the style paints over it.
            g2.fill(getShape());
        }
        Color fill = fillPaint();
        if (fill != null) {
            g2.setColor(fill);
            g2.fill(getShape());
        }
        g2.setFont(textFont());
        // Black when the style gives no text colour.
        g2.setColor(textColor() != null ? textColor() : Color.BLACK);
        new TextRenderer(g2).drawText(text, getX(), getY(), getWidth(), textAlignment);
    }
}
