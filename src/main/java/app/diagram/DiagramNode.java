package app.diagram;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.dalvavo.dd.dc.Bounds;
import net.dalvavo.golf.widget.Widget;

/**
 * A node of the view tree. It holds its children front to back: sorted by layer, then depth, the
 * highest first, so the first child is painted last and shows on top. Coordinates are absolute
 * diagram coordinates; a node's bounds are its location and size.
 */
public class DiagramNode {

    /**
     * Front to back: higher layer first, then higher depth; equal keys keep their order. This is
     * the order ViewBuilder relies on: the first child holds the top depth, and the last dd.dg
     * member, drawn over the others, gets it.
     */
    static final Comparator<DiagramNode> FRONT_TO_BACK =
            Comparator.comparingInt(DiagramNode::getLayer).thenComparingInt(DiagramNode::getDepth).reversed();

    /** The children, front to back. Subclasses and callers may read it; use addChild/removeChild to change it. */
    protected final List<DiagramNode> childNodes = new ArrayList<>();

    /** The figures that take part in selection; painted with handles while this node is selected. */
    protected final List<DiagramNode> selectables = new ArrayList<>();

    protected double left;
    protected double top;
    protected double width;
    protected double height;

    private DiagramNode parent;
    private Object model;
    private Object owner;
    private DiagramNode ownerFigure;
    private DiagramNode selectionFigure;
    private int depth;
    private int layer;
    private int flags;
    private byte handleMode;
    private byte boxStyle;
    private boolean visible = true;
    private boolean enabled = true;
    private boolean selected;
    private boolean selectable = true;
    private boolean movable = true;
    private boolean resizable = true;
    private boolean interactive;
    private Runnable repaintHandler;

    public DiagramNode() {
    }

    public Object getModel() {
        return model;
    }

    /** Null detaches the model. */
    public void setModel(Object model) {
        this.model = model;
    }

    /* ---------- tree ---------- */

    /** Null at the root. */
    public DiagramNode getParent() {
        return parent;
    }

    /** The live child list, front to back. */
    public List<DiagramNode> getChildren() {
        return childNodes;
    }

    /**
     * Adds child in front of the children with the same layer and depth. A child of another node
     * is moved here; a null child or one already here is ignored.
     */
    public void addChild(DiagramNode child) {
        // Adding a node to itself would make it its own parent, and a child already here must not
        // appear twice in the list.
        if (child == null || child == this || (child.parent == this && childNodes.contains(child))) {
            return;
        }
        // Removing it from the old parent first keeps a node in one child list at a time and drops
        // it from that parent's selectables.
        if (child.parent != null && child.parent != this) {
            child.parent.removeChild(child);
        }
        child.parent = this;
        insert(child);
        invalidate();
    }

    public void removeChild(DiagramNode child) {
        if (child == null) {
            return;
        }
        // A node that belongs to another parent keeps that parent; only this node's lists change.
        childNodes.remove(child);
        selectables.remove(child);
        if (child.parent == this) {
            child.parent = null;
        }
        invalidate();
    }

    public void addFigures(List<? extends DiagramNode> figures) {
        for (DiagramNode figure : figures) {
            addChild(figure);
        }
    }

    public void removeFigures(List<? extends DiagramNode> figures) {
        // Iterates a copy so that passing this node's own child list, which removeChild shrinks,
        // does not throw ConcurrentModificationException.
        for (DiagramNode figure : new ArrayList<>(figures)) {
            removeChild(figure);
        }
    }

    /**
     * Takes this node out of its parent's children. getParent() still returns that parent until
     * the node is removed from it or added elsewhere.
     */
    public void detachFromParent() {
        if (parent != null) {
            parent.childNodes.remove(this);
            parent.selectables.remove(this);
            parent.invalidate();
        }
    }

    /** Removes every child. */
    public void clearView() {
        for (DiagramNode child : new ArrayList<>(childNodes)) {
            removeChild(child);
        }
    }

    /** The nearest enclosing DiagramOwner, or the root when there is none. */
    public DiagramNode getDiagram() {
        DiagramNode node = this;
        // The search starts at the parent, so a DiagramOwner calling this gets its enclosing
        // owner, or itself only when it is the root.
        while (node.parent != null) {
            node = node.parent;
            if (node instanceof DiagramOwner) {
                return node;
            }
        }
        return node;
    }

    /** Removes and releases the whole subtree below this node and clears the models in it. */
    public void release() {
        // Works on a copy because removeChild changes childNodes. This node's own model is left
        // set; only the models below it are cleared.
        for (DiagramNode child : new ArrayList<>(childNodes)) {
            removeChild(child);
            child.release();
            child.setModel(null);
        }
        // Also drops selectable figures that are not among the children.
        selectables.clear();
    }

    private void insert(DiagramNode child) {
        int i = 0;
        // Stops at the first sibling not strictly in front of child, so the new child goes ahead
        // of any with equal keys. For example, with layers 2, 1, 1, 0 a new layer-1 child lands at
        // index 1.
        while (i < childNodes.size() && FRONT_TO_BACK.compare(childNodes.get(i), child) < 0) {
            i++;
        }
        childNodes.add(i, child);
    }

    /** Moves child to its place after its layer or depth changed; the list is left alone when in order. */
    private void reorder(DiagramNode child) {
        int i = childNodes.indexOf(child);
        if (i < 0) {
            return;
        }
        // Only the two neighbours are compared; the rest of the list is already in order, so these
        // checks are enough.
        boolean ordered = (i == 0 || FRONT_TO_BACK.compare(childNodes.get(i - 1), child) <= 0)
                && (i == childNodes.size() - 1 || FRONT_TO_BACK.compare(child, childNodes.get(i + 1)) <= 0);
        if (!ordered) {
            childNodes.remove(i);
            // Reinserted in front of its new equal-key siblings, as addChild does.
            insert(child);
        }
    }

    /* ---------- selection figures ---------- */

    public void addSelectable(DiagramNode figure) {
        // Unlike childNodes, selectables keep insertion order and ignore null and duplicates.
        if (figure != null && !selectables.contains(figure)) {
            selectables.add(figure);
        }
    }

    public void removeSelectable(DiagramNode figure) {
        selectables.remove(figure);
    }

    /** Sets the selection of every selectable figure. */
    public void applySelection(boolean selected) {
        // Iterates a copy so that the list may change while the figures are being set.
        for (DiagramNode figure : new ArrayList<>(selectables)) {
            figure.setSelected(selected);
        }
    }

    /* ---------- depth, layer and state ---------- */

    public int getDepth() {
        return depth;
    }

    /** A higher depth paints later, over the siblings of the same layer. */
    public void setDepth(int depth) {
        setSortKeys(layer, depth);
    }

    /** Sets this node's own depth; unlike setDepth, subclasses do not pass it on to their parts. */
    public void setIndex(int index) {
        setSortKeys(layer, index);
    }

    public int getLayer() {
        return layer;
    }

    /** The first sort key among siblings: a higher layer paints over every lower one. */
    public void setLayer(int layer) {
        setSortKeys(layer, depth);
    }

    /** Moves this node to its place among its siblings when its layer or depth changes. */
    private void setSortKeys(int layer, int depth) {
        // Nothing happens when both keys are unchanged, so repeated calls neither reorder nor
        // repaint.
        if (this.layer != layer || this.depth != depth) {
            this.layer = layer;
            this.depth = depth;
            if (parent != null) {
                parent.reorder(this);
            }
            invalidate();
        }
    }

    public boolean isVisible() {
        return visible;
    }

    /** An invisible node paints neither itself nor its children. */
    public void setVisible(boolean visible) {
        if (this.visible != visible) {
            this.visible = visible;
            invalidate();
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        if (this.selected != selected) {
            this.selected = selected;
            invalidate();
        }
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /** A non-zero flag makes the node selectable. */
    public void setSelectable(byte flag) {
        setSelectable(flag != 0);
    }

    public void setMovable(boolean movable) {
        this.movable = movable;
    }

    /** A non-zero flag makes the node movable. */
    public void setMovable(byte flag) {
        setMovable(flag != 0);
    }

    public void setResizable(boolean resizable) {
        this.resizable = resizable;
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    /** The view or part this node belongs to; a DiagramNode owner is told of selection changes. */
    public Object getOwner() {
        return owner;
    }

    public void setOwner(Object owner) {
        this.owner = owner;
    }

    public void setOwnerFigure(DiagramNode ownerFigure) {
        this.ownerFigure = ownerFigure;
    }

    /** The figure whose bounds get the selection handles; this node when unset. */
    public DiagramNode getSelectionFigure() {
        return selectionFigure != null ? selectionFigure : this;
    }

    public void setSelectionFigure(DiagramNode selectionFigure) {
        this.selectionFigure = selectionFigure;
    }

    public void setHandleMode(byte handleMode) {
        this.handleMode = handleMode;
    }

    public void setBoxStyle(byte boxStyle) {
        this.boxStyle = boxStyle;
        invalidate();
    }

    /* ---------- location and size ---------- */

    public double getX() {
        return left;
    }

    public double getY() {
        return top;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    public void setLocation(double x, double y) {
        left = x;
        top = y;
        invalidate();
    }

    public void setWidth(double width) {
        this.width = width;
        invalidate();
    }

    public void setHeight(double height) {
        this.height = height;
        invalidate();
    }

    /**
     * Each setter invalidates, so this may request up to three repaints.
     */
    public void setBounds(double x, double y, double width, double height) {
        setLocation(x, y);
        setWidth(width);
        setHeight(height);
    }

    /** Whether the node's area meets rect. */
    public boolean intersects(Rectangle2D rect) {
        // Rectangle2D.intersects is false when the width or height is zero or less, so a zero-size
        // node never meets any rectangle.
        return rect.intersects(getX(), getY(), getWidth(), getHeight());
    }

    /* ---------- events ---------- */

    /** Hook for a change reported by a figure this node owns or listens to. */
    public void onChange(ModelChangeEvent event) {
    }

    /** Hook for new model bounds of this node. */
    protected void onBoundsChanged(Bounds bounds) {
    }

    /** Tells the owner that this node's selection changed. */
    public void fireSelectionChanged(boolean selected) {
        // Only a DiagramNode owner other than this node is told; other owner types get nothing.
        // The repaint request is made in every case.
        if (owner instanceof DiagramNode && owner != this) {
            ((DiagramNode) owner).onChange(new ModelChangeEvent(this, Boolean.valueOf(selected), isEnabled(), selected));
        }
        invalidate();
    }

    /** Run on every change that needs a repaint; set on the root by the component that shows the tree. */
    public void setRepaintHandler(Runnable repaintHandler) {
        this.repaintHandler = repaintHandler;
    }

    /** Asks the nearest node with a repaint handler, this one or an ancestor, to repaint. */
    public void invalidate() {
        // Only the nearest handler runs, and only once. With no handler on the path to the root
        // nothing happens.
        for (DiagramNode node = this; node != null; node = node.parent) {
            if (node.repaintHandler != null) {
                node.repaintHandler.run();
                return;
            }
        }
    }

    /* ---------- painting ---------- */

    /** Whether this node paints: visible here; figures add their own conditions. */
    protected boolean isShowing() {
        return visible;
    }

    /**
     * Paints this node's own figure, then its children back to front, then the selection overlay
     * unless the paint mode is 0. Each figure paints on its own copy of the graphics state. A
     * visible figure that is not shown (the image part's frame) paints only its selection overlay.
     */
    public void paint(Graphics g, Widget widget, PaintContext context) {
        // Selection handles never appear in printed output or when the paint mode is 0.
        boolean overlay = LineBase.currentMode() != 0 && !g.printing;
        if (!isShowing()) {
            // An invisible node paints nothing. A visible one that is not showing skips its figure
            // and children but keeps its handles.
            if (visible && overlay) {
                paintOverlay(g);
            }
            return;
        }
        // The figure draws on its own copy so that changes to transform, colour or clip do not
        // reach siblings or children. The printing flag is copied so the figure paints in the same
        // mode. The copy is disposed even if painting throws.
        Graphics own = new Graphics((Graphics2D) g.getAwt().create());
        own.printing = g.printing;
        try {
            paintFigure(own);
        } finally {
            own.getAwt().dispose();
        }
        // Back to front: the last child paints first and the first child last, on top. Children
        // get g, not own, and make their own copies.
        List<DiagramNode> children = new ArrayList<>(childNodes);
        for (int i = children.size() - 1; i >= 0; i--) {
            children.get(i).paint(g, widget, context);
        }
        if (overlay) {
            // The overlay comes after the children so the handles show over them.
            paintOverlay(g);
        }
    }

    /** Draws this node's own figure; a plain node has none. */
    protected void paintFigure(Graphics g) {
    }

    /** While selected, draws square handles at the corners and edge middles of the selection figure. */
    public void paintOverlay(Graphics g) {
        if (!isSelected()) {
            return;
        }
        DiagramNode f = getSelectionFigure();
        // Skipped only when both sides are zero or less, so a line with width 0 and height 40
        // still gets handles.
        if (f.getWidth() <= 0 && f.getHeight() <= 0) {
            return;
        }
        double[] xs = { f.getX(), f.getX() + f.getWidth() / 2, f.getX() + f.getWidth() };
        double[] ys = { f.getY(), f.getY() + f.getHeight() / 2, f.getY() + f.getHeight() };
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                // The centre is left out, giving eight handles.
                if (i != 1 || j != 1) {
                    paintHandle(g, xs[i], ys[j], FigureMetrics.getHandleSize());
                }
            }
        }
    }

    /** A handle of the given size centred on (x, y): white with a dark border. */
    protected static void paintHandle(Graphics g, double x, double y, int size) {
        Graphics2D g2 = g.getAwt();
        Color old = g2.getColor();
        // Dividing by 2.0 keeps odd sizes centred: size 7 at (10, 10) spans 6.5 to 13.5.
        Rectangle2D r = new Rectangle2D.Double(x - size / 2.0, y - size / 2.0, size, size);
        g2.setColor(Color.WHITE);
        g2.fill(r);
        g2.setColor(Color.DARK_GRAY);
        g2.draw(r);
        // The colour is restored so the caller's graphics state is unchanged.
        g2.setColor(old);
    }
}
