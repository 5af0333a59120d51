/*
 * Builds small icon figures that decorate a diagram element and places them whenever the element
 * is laid out. The constructor and every change notification call update(), which removes the
 * previous figures and creates one figure per mini icon of the model. Layout events then place
 * them. Bounds events put "outer" icons in a row above and to the right of the element and "inner"
 * icons centered inside it. Point events center "inner" icons on the model's anchor point. The
 * icon-to-figure map is shared between update/clear and the layout methods, which look up figures
 * by icon.
 */
package net.dalvavo.jomt.jview;

import app.diagram.DiagramNode;
import app.diagram.ElementChangeEvent;
import app.diagram.ElementListener;
import app.diagram.ElementView;
import app.diagram.ImageFigure;
import app.diagram.StyleSource;

import core.Adapters;
import core.PointLocator;
import core.SwingWidgetImage;

import com.google.common.collect.Iterables;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.swing.ImageIcon;

import net.dalvavo.dd.dc.Bounds;
import net.dalvavo.dd.dc.Point;
import net.dalvavo.golf.widget.IconImage;
import net.dalvavo.model.extension.IconSlots;
import net.dalvavo.model.extension.MiniIcon;
import net.dalvavo.model.extension.MiniIcons;

import org.eclipse.emf.ecore.EObject;

/**
 * Keeps one ImageFigure per mini icon of the model as children of the owner, rebuilt on change and
 * placed on layout events; the owner must also be a DiagramNode.
 */
public class MiniIconPresenter implements ElementListener, MiniIconMap {

    private final ElementView owner;
    private final EObject model;
    /**
     * Insertion order keeps getIconMap in the model's icon order; layout looks figures up by key,
     * so the map must hold every icon the model lists when a layout event arrives.
     */
    private final Map<MiniIcon, ImageFigure> iconWidgets = new LinkedHashMap<>();
    /**
     * Position used for icons whose own position is null; the two-argument constructor passes
     * "outer".
     */
    private final String positionDefault;

    /**
     * Width and height of every figure, and together with ICON_MARGIN the horizontal step between
     * neighbours in a row.
     */
    private static final double ICON_SIZE = 16;

    public MiniIconPresenter(ElementView owner, EObject model) {
        this(owner, model, "outer");
    }

    public MiniIconPresenter(ElementView owner, EObject model, String positionDefault) {
        this.owner = Objects.requireNonNull(owner, "owner");
        this.model = Objects.requireNonNull(model, "model");
        this.positionDefault = Objects.requireNonNull(positionDefault, "positionDefault");

        // The listener is registered before the figures are built, so the owner's first layout
        // event finds them in the map.
        owner.addListener(this);
        update();
    }

    protected ElementView getOwner() {
        return owner;
    }

    protected EObject getModel() {
        return this.model;
    }

    protected String getPositionDefault() {
        return this.positionDefault;
    }

    /* ======================
     * Getter
     * ======================
     */

    @Override
    public Map<MiniIcon, ImageFigure> getIconMap() {
        return this.iconWidgets;
    }

    /* ======================
     * Layout
     * ======================
     */

    protected void layoutAroundBounds(Bounds bounds) {
        Iterable<MiniIcon> outerIcons = filterIconsByPosition("outer");
        if (!Iterables.isEmpty(outerIcons)) {
            // Example: x 100 and width 50 give x 150, or 170 when the model has an extra icon; y
            // sits one icon height above the top edge, so the row rests on it.
            double x = bounds.getX() + bounds.getWidth() + (IconSlots.hasExtraIcon(model) ? 20 : 0); // right of the bounds, past one extra icon slot if needed
            double y = bounds.getY() - ICON_SIZE;   // outer
            placeIcons(toIconWidgets(outerIcons), x, y);
        }

        Iterable<MiniIcon> innerIcons = filterIconsByPosition("inner");
        if (!Iterables.isEmpty(innerIcons)) {
            // Centers the row: for width 100 and two icons, the row is 32 + ICON_MARGIN wide and
            // starts at X + (68 - ICON_MARGIN) / 2.
            double x = bounds.getX() + (bounds.getWidth() - computeRowWidth(Iterables.size(innerIcons))) / 2.0;
            // Inner icons move down by the style's label offset, or not at all when no offset is
            // set.
            double y = bounds.getY() + getLabelOffset(model);
            placeIcons(toIconWidgets(innerIcons), x, y);
        }
    }

    /**
     * Only "inner" icons are placed here, around the model's anchor point rather than the given
     * points; "outer" icons keep their last location.
     */
    protected void layoutAroundPoint(List<Point> points) {
        Iterable<MiniIcon> innerIcons = filterIconsByPosition("inner");
        if (!Iterables.isEmpty(innerIcons)) {
            Point center = getAnchorPoint(model);
            // With no anchor point, the icons stay where they were.
            if (center != null) {
                double x = center.getX() - computeRowWidth(Iterables.size(innerIcons)) / 2.0;
                double y = center.getY() - ICON_SIZE / 2.0;
                placeIcons(toIconWidgets(innerIcons), x, y);
            }
        }
    }

    protected void placeIcons(Iterable<ImageFigure> widgets, double startX, double y) {
        // The cast requires the owner to be a DiagramNode; every figure in the row gets the same
        // index, one below the owner's depth.
        int baseIndex = ((DiagramNode) owner).getDepth();
        double x = startX;
        for (ImageFigure widget : widgets) {
            widget.setLocation(x, y);
            widget.setIndex(baseIndex - 1);
            x += ICON_SIZE + ICON_MARGIN;
        }
    }

    protected double computeRowWidth(int iconCount) {
        // A count of zero returns 0 rather than -ICON_MARGIN, so the centering formulas stay
        // correct; three icons give 48 + 2 * ICON_MARGIN.
        if (iconCount < 1) {
            return 0.0;
        }
        return iconCount * ICON_SIZE + (iconCount - 1) * ICON_MARGIN;
    }

    protected Iterable<ImageFigure> toIconWidgets(Iterable<MiniIcon> icons) {
        // The returned view is lazy: each figure is looked up in the map only while placeIcons
        // iterates.
        return Iterables.transform(icons, iconWidgets::get);
    }

    protected Iterable<MiniIcon> filterIconsByPosition(String position) {
        // A null position matches every icon; otherwise an icon matches when its position, or the
        // default, equals the argument exactly.
        return Iterables.filter(MiniIcons.getMiniIcons(model), m -> position == null || position.equals(getIconPosition(m)));
    }

    /* ======================
     * update
     * ======================
     */

    protected void update() {
        // Clearing first stops repeated updates from stacking duplicate figures on the owner.
        clear();
        // A model with no mini icons leaves the owner with no icon figures after the clear.
        if (!MiniIcons.hasMiniIcons(model)) {
            return;
        }

        for (MiniIcon icon : MiniIcons.getMiniIcons(model)) {
            ImageFigure w = createIconWidget(icon);
            iconWidgets.put(icon, w);
            ((DiagramNode) owner).addChild(w);
        }
    }

    /* ======================
     * clear
     * ======================
     */

    protected void clear() {
        ((DiagramNode) owner).getChildren().removeAll(iconWidgets.values());
        // The map is emptied only after its values have been removed from the owner's children,
        // since that removal reads them.
        iconWidgets.clear();
    }

    /* ======================
     * create ImageFigure
     * ======================
     */

    protected ImageFigure createIconWidget(MiniIcon icon) {
        ImageFigure w = new ImageFigure(createWidgetImage(icon));
        w.setWidth(ICON_SIZE);
        w.setHeight(ICON_SIZE);
        w.setLayerMask(4096);
        return w;
    }

    protected IconImage createWidgetImage(MiniIcon icon) {
        // The cast requires MiniIcons.getImage to return an ImageIcon; any other image type throws
        // ClassCastException.
        return new SwingWidgetImage((ImageIcon) MiniIcons.getImage(icon));
    }

    /* ======================
     * Utility
     * ======================
     */

    protected String getIconPosition(MiniIcon icon) {
        // A null position yields the default; otherwise the position's string form is used.
        return Objects.toString(icon.getPosition(), positionDefault);
    }

    protected double getLabelOffset(Object model) {
        // The style comes from an adapter on the model; a missing adapter or missing LABEL_OFFSET
        // value gives 0.0.
        StyleSource styleSource = (StyleSource) Adapters.getAdapter(model, StyleSource.class);
        if (styleSource != null) {
            Double offset = (Double) styleSource.getValue(model, StyleSource.StyleKey.LABEL_OFFSET);
            if (offset != null) {
                return offset;
            }
        }
        return 0.0;
    }

    protected Point getAnchorPoint(Object model) {
        PointLocator util = new PointLocator();
        // The anchor is located from the model's path with no second argument; a null result makes
        // layoutAroundPoint skip placement.
        return util.locate(model, null, util.getPath(model));
    }

    /* ======================
     * Listener
     * ======================
     */

    @Override
    public void onChanged() {
        // A rebuild creates figures without locations; they are positioned only at the next layout
        // event.
        this.update();
    }

    @Override
    public void onEvent(ElementChangeEvent event) {
        // Bounds take precedence over points; an event carrying neither leaves every figure where
        // it is.
        if (event.getBounds() != null) {
            layoutAroundBounds(event.getBounds());
        } else if (event.getPoints() != null) {
            layoutAroundPoint(event.getPoints());
        }
    }

}
