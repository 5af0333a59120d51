package app.diagram;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * A figure: a styled node drawn as one java.awt.Shape, filled and then stroked. Changes of its
 * shown, selected and enabled state are reported to its owner and adapters as ModelChangeEvents.
 */
public abstract class FigureBase extends LineBase {

    /** Event kinds, as bits of the event mask. */
    public static final int EVENT_SHOWN = 1;
    public static final int EVENT_SELECTED = 2;
    public static final int EVENT_ENABLED = 8;

    private final List<DiagramNode> adapters = new ArrayList<>();
    /**
     * -1 has every bit set, so all kinds are reported until setEventMask narrows them.
     */
    private int eventMask = -1;
    private float offset;
    private boolean closed = true;
    private byte style;
    private byte borderStyle;
    private byte fillStyle;

    /** The outline in diagram coordinates, or null when there is nothing to draw. */
    protected abstract Shape getShape();

    @Override
    protected void paintFigure(Graphics g) {
        Shape shape = getShape();
        if (shape == null) {
            return;
        }
        Graphics2D g2 = g.getAwt();
        // The style goes first; the fill and stroke colours set below replace any colour it set.
        applyStyle(g2);
        Color fill = fillPaint();
        if (fill != null && closed) {
            g2.setColor(fill);
            g2.fill(shape);
        }
        // A null stroke colour or a line width of zero leaves the outline undrawn.
        Color line = strokeColor();
        // Style 8 strokes nothing: the figure is only hit (the control polygon of a curve).
        if (line != null && getLineWidth() > 0 && style != 8) {
            g2.setColor(line);
            g2.setStroke(createStroke());
            g2.draw(shape);
        }
    }

    @Override
    public boolean intersects(Rectangle2D rect) {
        Shape shape = getShape();
        // A figure with no shape never intersects anything.
        return shape != null && shape.intersects(rect);
    }

    /** Whether the figure's area holds all of rect. */
    public boolean contains(Rectangle2D rect) {
        Shape shape = getShape();
        // A figure with no shape contains nothing.
        return shape != null && shape.contains(rect);
    }

    /* ---------- events ---------- */

    /** Registers a node whose onChange receives this figure's changes; the figure itself may be one. */
    public void addAdapter(DiagramNode adapter) {
        // Null and duplicates are ignored, so each adapter hears a change once.
        if (adapter != null && !adapters.contains(adapter)) {
            adapters.add(adapter);
        }
    }

    /** The event kinds (EVENT_* bits) that are reported; all by default. */
    public void setEventMask(int eventMask) {
        this.eventMask = eventMask;
    }

    /** Reports a change of the given kind to the adapters, then to the owner. */
    protected void fireChange(int kind, Object newValue) {
        // A kind whose bit is cleared is dropped before any event is built.
        if ((eventMask & kind) == 0) {
            return;
        }
        // The event carries effective visibility (visible, not hidden and enabled) as well as the
        // selection.
        ModelChangeEvent event = new ModelChangeEvent(this, newValue, isVisible() && !isHidden() && isEnabled(), isSelected());
        // This loops over a copy, so an adapter may add adapters while it is being notified.
        for (DiagramNode adapter : new ArrayList<>(adapters)) {
            adapter.onChange(event);
        }
        // The owner hears last. It is skipped when it is the figure itself or already an adapter,
        // so nobody gets the event twice.
        if (getOwner() instanceof DiagramNode && getOwner() != this && !adapters.contains(getOwner())) {
            ((DiagramNode) getOwner()).onChange(event);
        }
    }

    @Override
    public void setVisible(boolean visible) {
        // Events fire only on a real change, so repeated calls stay silent.
        if (visible != isVisible()) {
            super.setVisible(visible);
            fireChange(EVENT_SHOWN, Boolean.valueOf(visible));
        }
    }

    @Override
    public void setShown(boolean shown) {
        // Shown is the inverse of hidden, so equality here means the state really changes.
        if (shown == isHidden()) {
            super.setShown(shown);
            fireChange(EVENT_SHOWN, Boolean.valueOf(shown));
        }
    }

    @Override
    public void setSelected(boolean selected) {
        if (selected != isSelected()) {
            super.setSelected(selected);
            fireChange(EVENT_SELECTED, Boolean.valueOf(selected));
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (enabled != isEnabled()) {
            super.setEnabled(enabled);
            fireChange(EVENT_ENABLED, Boolean.valueOf(enabled));
        }
    }

    @Override
    public void fireSelectionChanged(boolean selected) {
        // Unlike setSelected, this fires whether or not the selection changed, then invalidates.
        fireChange(EVENT_SELECTED, Boolean.valueOf(selected));
        invalidate();
    }

    /* ---------- shape properties ---------- */

    /** How far the outline lies outside the bounds. */
    public void setOffset(float offset) {
        // Invalidates because outlineBounds, and so the drawn shape, depends on the offset.
        this.offset = offset;
        invalidate();
    }

    public boolean isClosed() {
        return closed;
    }

    /** An open figure is only stroked, never filled. */
    public void setClosed(boolean closed) {
        this.closed = closed;
        invalidate();
    }

    public void setStyle(byte style) {
        this.style = style;
    }

    public void setBorderStyle(byte borderStyle) {
        this.borderStyle = borderStyle;
    }

    public void setFillStyle(byte fillStyle) {
        this.fillStyle = fillStyle;
    }

    /** The bounds grown by the offset on every side. */
    protected Rectangle2D outlineBounds() {
        // Bounds (10,10,40,20) with offset 2 give (8,8,44,24). A negative offset shrinks the
        // outline.
        return new Rectangle2D.Double(getX() - offset, getY() - offset, getWidth() + 2 * offset, getHeight() + 2 * offset);
    }
}
