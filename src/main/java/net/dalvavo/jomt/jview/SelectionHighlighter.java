/*
 * Draws a rounded, half-transparent outline around the first ContentWidget found under a selected
 * diagram node, and removes it on deselection. setSelected and change notifications run update(),
 * which creates the outline on first need, adds it as a child of the owner and lifts its index
 * above every other child. Layout events resize it to the container's current bounds. The
 * highlight field is non-null while this class has the outline attached.
 */
package net.dalvavo.jomt.jview;

import app.diagram.DiagramNode;
import app.diagram.ElementChangeEvent;
import app.diagram.ElementListener;
import app.diagram.ElementView;
import app.diagram.Palette;

import core.ContentWidget;
import core.Layers;
import core.RectangleWidget;
import core.StyleValues;

import java.util.Collection;
import java.util.Collections;

/**
 * Selection highlight for {@link DiagramNode}.
 */
public class SelectionHighlighter implements ElementListener, Selectable {

    protected ElementView owner;
    /**
     * Null until a selected update finds a ContentWidget; set back to null when deselection
     * removes it.
     */
    protected DiagramNode highlight;
    protected boolean active;

    public SelectionHighlighter(ElementView owner) {
        this.owner = owner;

        owner.addListener(this);
    }

    @Override
    public ElementView getPresentation() {
        return this.owner;
    }

    /* ======================
     * Selectable
     * ======================
     */

    @Override
    public boolean isSelected() {
        return this.active;
    }

    @Override
    public void setSelected(boolean selected) {
        this.active = selected;

        // Applies the new state at once, adding or removing the outline.
        update();
    }

    @Override
    public Collection<Selectable> getChildren() {
        // A leaf: nested elements are never reported as selectable children.
        return Collections.emptySet();
    }

    /* ======================
     * update
     * ======================
     */

    private static final double PADDING = 5;

    private void update() {
        // The cast runs on every update, so an owner that is not a DiagramNode throws here even
        // when deselecting.
        DiagramNode w = (DiagramNode) this.owner;
        if (this.isSelected()) {
            if (this.highlight == null) {
                highlight = createHighlight();
                // With no ContentWidget, nothing is attached and the next update tries again.
                if (this.highlight == null) {
                    return;
                }
                highlight.setLayer(Layers.top() - 2);
                w.addChild(highlight);
            }

            int index = w.getDepth();
            // The highlight is excluded so its own index cannot push itself higher on every
            // update; example: owner depth 3 and children at depths 1 and 4 give index 5, and with
            // no other children it gets 4.
            int max = w.getChildren()
                    .stream()
                    .filter(e -> e != highlight)
                    .mapToInt(DiagramNode::getDepth)
                    .max()
                    .orElse(index);

            highlight.setIndex(Math.max(index, max) + 1);
        } else {
            if (this.highlight != null) {
                // Dropping the reference makes the next selection build a fresh outline sized to
                // the current layout.
                w.removeChild(highlight);
                this.highlight = null;
            }
        }
    }

    /* ======================
     * ElementListener
     * ======================
     */

    @Override
    public void onChanged() {
        this.update();
    }

    @Override
    public void onEvent(ElementChangeEvent event) {
        // Each layout event refits the highlight to the container's current bounds; once no
        // ContentWidget is left under the owner the highlight keeps its last bounds.
        if (highlight instanceof RectangleWidget) {
            // The returned rectangle is used only for its coordinates; the attached highlight is
            // resized in place.
            RectangleWidget bounds = computeHighlightBounds();
            if (bounds != null) {
                ((RectangleWidget) highlight).setBounds(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
            }
        }
    }

    /* ======================
     * createHighligth
     * ======================
     */

    protected DiagramNode createHighlight() {
        // Null when the owner is not a DiagramNode or holds no ContentWidget.
        RectangleWidget f = computeHighlightBounds();

        if (f != null) {
            f.setLineWidth(0.5f);
            f.setOpacity(0.5f);
            f.setFilled(false);
            f.setCornerRadius(10);
            // The colour is resolved from the owner's notifier for the palette's highlight role.
            f.setPaint(StyleValues.resolve(owner.getNotifier(), Palette.Role.HIGHLIGHT));
        }

        return f;
    }

    protected RectangleWidget computeHighlightBounds() {
        if (owner instanceof DiagramNode) {
            ContentWidget targetContainer = findTargetContainer((DiagramNode) owner);
            if (targetContainer != null) {
                // Pads the container by 5 on every side: a container at (10, 20) sized 100 by 40
                // gives (5, 15, 110, 50).
                double x = targetContainer.getX() - PADDING;
                double y = targetContainer.getY() - PADDING;
                double width = targetContainer.getWidth() + 2 * PADDING;
                double height = targetContainer.getHeight() + 2 * PADDING;
                return new RectangleWidget(x, y, width, height);
            }
        }
        return null;
    }
    
    /**
     * Depth-first, in child order; the first ContentWidget wins and is not searched further.
     */
    private ContentWidget findTargetContainer(DiagramNode parent) {
        for (DiagramNode child : parent.getChildren()) {
            if (child instanceof ContentWidget) {
                return (ContentWidget) child;
            }
            ContentWidget deepSearch = findTargetContainer(child);
            if (deepSearch != null) {
                return deepSearch;
            }
        }
        return null;
    }

    /**
     * Null whenever no outline is attached.
     */
    public DiagramNode getHighlight() {
        return highlight;
    }

}
