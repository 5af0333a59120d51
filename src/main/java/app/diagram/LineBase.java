package app.diagram;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;

import net.dalvavo.golf.widget.WidgetColor;
import net.dalvavo.golf.widget.WidgetListener;

/**
 * A node with a drawing style: line colour, width and dash, fill, opacity, font and the shown
 * flag. A colour left null falls back to the default colour its flag selects.
 */
public class LineBase extends DiagramNode {

    /** The default colours a line, fill or font flag selects. */
    private static final Color[] DEFAULT_COLORS = { Color.BLACK, Color.WHITE, new Color(0xE8E8E8),
            Color.GRAY, Color.DARK_GRAY, Color.RED, Color.GREEN, Color.BLUE, new Color(0xFFFFE1) };

    /** The global paint mode: 0 paints figures only, any other value also their selection overlays. */
    private static byte paintMode = 1;

    private Color color;
    private Color fillColor;
    private WidgetListener listener;
    private boolean filled;
    private float lineWidth = 1;
    private float opacity = 1;
    private byte dashStyle;
    private int dashSpacing = 4;
    private byte cap;
    private byte join;
    private byte lineFlag = 0;
    /**
     * -1 is outside the default table, so a figure filled without a fill colour gets no fill paint
     * until a flag is set.
     */
    private byte fillFlag = -1;
    private byte fontFlag = 0;
    private boolean shown = true;
    private boolean editable = true;
    private Font font;
    private float rotation;
    private float scale = 1;
    private byte textPosition;
    private byte kind;
    private byte placement;
    private int level;

    public static byte currentMode() {
        return paintMode;
    }

    public static void setMode(byte mode) {
        paintMode = mode;
    }

    /* ---------- colours ---------- */

    /** The line colour; null uses the colour of the line flag. */
    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
        invalidate();
    }

    public void setColor(WidgetColor color) {
        setColor(color == null ? null : color.getAwtColor());
    }

    /** The explicit fill colour, or null when the fill flag's default applies. */
    public Color getFillColor() {
        return fillColor;
    }

    /** A non-null colour also turns filling on. */
    public void setFillColor(Color fillColor) {
        this.fillColor = fillColor;
        // Setting null keeps filling as it was, so the fill flag's default colour may then apply.
        if (fillColor != null) {
            filled = true;
        }
        invalidate();
    }

    public void setFillColor(WidgetColor color) {
        setFillColor(color == null ? null : color.getAwtColor());
    }

    public boolean isFilled() {
        return filled;
    }

    public void setFilled(boolean filled) {
        this.filled = filled;
        invalidate();
    }

    public void setListener(WidgetListener listener) {
        this.listener = listener;
        invalidate();
    }

    /** Selects the default line colour used while the colour is null. */
    public void setLineFlag(byte flag) {
        lineFlag = flag;
        invalidate();
    }

    /** Selects the default fill colour used while the fill colour is null; negative means none. */
    public void setFillFlag(byte flag) {
        fillFlag = flag;
        invalidate();
    }

    /** Selects the default text colour used while the text paint is unset. */
    public void setFontFlag(byte flag) {
        fontFlag = flag;
        invalidate();
    }

    /* ---------- stroke ---------- */

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
        invalidate();
    }

    /** 0 solid, 1 dashes as long as the spacing, 2 dashes twice the spacing. */
    public void setDashStyle(byte dashStyle) {
        this.dashStyle = dashStyle;
        invalidate();
    }

    public void setDashSpacing(int dashSpacing) {
        this.dashSpacing = dashSpacing;
        invalidate();
    }

    /** 0 butt, 1 round, 2 square ends; other values are butt. */
    public void setCap(byte cap) {
        this.cap = cap;
        invalidate();
    }

    /** 0 mitre, 1 round, 2 bevel corners; other values are mitre. */
    public void setJoin(byte join) {
        this.join = join;
        invalidate();
    }

    /* ---------- visibility ---------- */

    public float getOpacity() {
        return opacity;
    }

    /** 0 is fully transparent, 1 opaque. */
    public void setOpacity(float opacity) {
        this.opacity = opacity;
        invalidate();
    }

    public void setShown(boolean shown) {
        this.shown = shown;
        invalidate();
    }

    /** Hidden means not shown; a hidden figure does not paint. */
    public boolean isHidden() {
        return !shown;
    }

    /** The highlight level of the outline: each level widens the line by one. */
    public void setLevel(int level) {
        this.level = level;
        invalidate();
    }

    /* ---------- text and other properties ---------- */

    public Font getFont() {
        return font;
    }

    public void setFont(Font font) {
        this.font = font;
        invalidate();
    }

    public void setTextPosition(byte textPosition) {
        this.textPosition = textPosition;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /** Rotation in degrees around the centre of the bounds. */
    public void setRotation(float rotation) {
        this.rotation = rotation;
        invalidate();
    }

    /** A scale applied around the location when painting. */
    public void setScale(float scale) {
        this.scale = scale;
        invalidate();
    }

    /** What the figure stands for, such as a drag feedback shape. */
    public void setKind(byte kind) {
        this.kind = kind;
    }

    public void setPlacement(byte placement) {
        this.placement = placement;
    }

    /** Repaints the figure from its current state. */
    public void refresh() {
        invalidate();
    }

    /* ---------- painting helpers ---------- */

    @Override
    protected boolean isShowing() {
        // A figure paints only when its container shows it and it is shown itself.
        return super.isShowing() && shown;
    }

    /** The colour lines are drawn with. */
    protected Color strokeColor() {
        return color != null ? color : defaultColor(lineFlag);
    }

    /** The colour the inside is filled with, or null for no fill. */
    protected Color fillPaint() {
        if (!filled) {
            return null;
        }
        return fillColor != null ? fillColor : defaultColor(fillFlag);
    }

    /** The colour text is drawn with. */
    protected Color textColor() {
        // A listener that is a WidgetColor with a colour overrides the font flag.
        if (listener instanceof WidgetColor && ((WidgetColor) listener).getAwtColor() != null) {
            return ((WidgetColor) listener).getAwtColor();
        }
        return defaultColor(fontFlag);
    }

    protected static Color defaultColor(byte flag) {
        // A flag outside the table, such as the fill flag's default of -1, gives null.
        return flag >= 0 && flag < DEFAULT_COLORS.length ? DEFAULT_COLORS[flag] : null;
    }

    /** The stroke for the line width, highlight level, dash style, cap and join. */
    protected BasicStroke createStroke() {
        // Each highlight level widens the line by one; the width never goes below zero.
        float w = Math.max(0, lineWidth + level);
        int c = cap == 1 ? BasicStroke.CAP_ROUND : cap == 2 ? BasicStroke.CAP_SQUARE : BasicStroke.CAP_BUTT;
        int j = join == 1 ? BasicStroke.JOIN_ROUND : join == 2 ? BasicStroke.JOIN_BEVEL : BasicStroke.JOIN_MITER;
        // A spacing of at least 1 keeps the dash array valid. For example, style 2 with spacing 4
        // gives dashes of 8 and gaps of 4.
        float space = Math.max(1, dashSpacing);
        if (dashStyle == 1) {
            // 10 is the mitre limit BasicStroke also uses by default.
            return new BasicStroke(w, c, j, 10f, new float[] { space, space }, 0f);
        } else if (dashStyle == 2) {
            return new BasicStroke(w, c, j, 10f, new float[] { 2 * space, space }, 0f);
        }
        return new BasicStroke(w, c, j);
    }

    /** Applies opacity, and rotation and scale about the bounds, to g. */
    protected void applyStyle(Graphics2D g) {
        if (opacity < 1) {
            // The composite is changed only below full opacity; negative values paint as fully
            // transparent.
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.max(0f, opacity)));
        }
        if (rotation != 0) {
            // Rotation is applied before the scale, about the centre of the bounds.
            g.rotate(Math.toRadians(rotation), getX() + getWidth() / 2, getY() + getHeight() / 2);
        }
        if (scale != 1) {
            // Translating, scaling and translating back keeps the location (x, y) fixed while
            // scaling.
            g.translate(getX(), getY());
            g.scale(scale, scale);
            g.translate(-getX(), -getY());
        }
    }
}
