package net.dalvavo.jomt.jview;

import core.ContentWidget;
import core.Layers;
import core.LayoutEvent;
import core.Presentation;
import core.PresentationListener;
import core.RectangleWidget;
import core.StyleAdapter;
import core.StyleValues;
import core.Widget;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Selection highlight for {@link Widget}.
 */
public class SelectionHighlighter implements PresentationListener, SelectionTarget {

    protected Presentation owner;
    protected Widget highlight;
    protected boolean active;

    public SelectionHighlighter(Presentation owner) {
        this.owner = owner;

        owner.addListener(this);
    }

    @Override
    public Presentation getPresentation() {
        return this.owner;
    }

    /* ======================
     * SelectionTarget
     * ======================
     */

    @Override
    public boolean isSelected() {
        return this.active;
    }

    @Override
    public void setSelected(boolean selected) {
        this.active = selected;

        update();
    }

    @Override
    public Collection<SelectionTarget> getChildren() {
        // A highlighter has no nested selection targets.
        return Collections.emptySet();
    }

    /* ======================
     * update
     * ======================
     */

    private static final double PADDING = 5;

    private void update() {
        Widget w = (Widget) this.owner;
        // The highlight is made on first selection and kept while selected; with no ContentWidget
        // under the owner none is shown.
        if (this.isSelected()) {
            if (this.highlight == null) {
                highlight = createHighlight();
                if (this.highlight == null) {
                    return;
                }
                // Two layers below the top layer.
                highlight.setLayer(Layers.top() - 2);
                w.addChild(highlight);
            }

            // Index goes one above the owner and all other children, e.g. owner depth 3 and
            // deepest child 7 give 8.
            int index = w.getDepth();
            int max = w.getChildren()
                    .stream()
                    .filter(e -> e != highlight)
                    .mapToInt(Widget::getDepth)
                    .max()
                    .orElse(index);

            highlight.setIndex(Math.max(index, max) + 1);
        } else {
            if (this.highlight != null) {
                // Dropping the reference makes the next selection rebuild it from current bounds.
                w.removeChild(highlight);
                this.highlight = null;
            }
        }
    }

    /* ======================
     * PresentationListener
     * ======================
     */

    @Override
    public void onChanged() {
        this.update();
    }

    @Override
    public void onEvent(LayoutEvent n) {
        // Each layout event refits the highlight to the container's current bounds.
        if (highlight instanceof RectangleWidget) {
            RectangleWidget bounds = computeHighlightBounds();
            ((RectangleWidget) highlight).setBounds(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
        }
    }

    /* ======================
     * createHighligth
     * ======================
     */

    protected Widget createHighlight() {
        // Null when the owner is not a Widget or holds no ContentWidget.
        RectangleWidget f = computeHighlightBounds();

        if (f != null) {
            f.setStrokeWidth(0.5f);
            f.setOpacity(0.5f);
            f.setFilled(false);
            f.setCornerRadius(10);
            f.setPaint(StyleValues.resolve(owner.getNotifier(), StyleAdapter.Key.HIGHLIGHT));
        }

        return f;
    }

    protected RectangleWidget computeHighlightBounds() {
        if (owner instanceof Widget) {
            ContentWidget targetContainer = findTargetContainer((Widget) owner);
            if (targetContainer != null) {
                // Padding of 5 on each side, e.g. a 100x40 container at (10,10) gives
                // (5,5,110,50).
                double x = targetContainer.getX() - PADDING;
                double y = targetContainer.getY() - PADDING;
                double width = targetContainer.getWidth() + 2 * PADDING;
                double height = targetContainer.getHeight() + 2 * PADDING;
                return new RectangleWidget(x, y, width, height);
            }
        }
        return null;
    }
    
    private ContentWidget findTargetContainer(Widget parent) {
        // Depth-first in child order; the first ContentWidget found wins and is not searched into.
        for (Widget child : (List<Widget>) (List) parent.getChildren()) {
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

    public Widget getHighlight() {
        return highlight;
    }

}
