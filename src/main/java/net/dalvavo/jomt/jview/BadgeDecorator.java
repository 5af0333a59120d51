/*
 * Shows a badge above the top-right corner of an element view while its model object is extended
 * and presentable. It registers itself as a listener on the view when constructed. Change
 * notifications run update, which adds or removes the badge group, and bounds events move the
 * badge so it follows the element. The badge group holds an icon figure and a selectable
 * placeholder rectangle that carries the model.
 */
package net.dalvavo.jomt.jview;

import app.diagram.BoundsRect;
import app.diagram.DiagramNode;
import app.diagram.ElementChangeEvent;
import app.diagram.ElementCheck;
import app.diagram.ElementListener;
import app.diagram.ElementView;
import app.diagram.ImageFigure;
import app.diagram.LineBase;

import core.SwingWidgetImage;

import javax.swing.ImageIcon;

import net.dalvavo.dd.dc.Bounds;
import net.dalvavo.golf.widget.IconImage;
import net.dalvavo.model.extension.ExtensionUtils;

import org.eclipse.emf.ecore.EObject;

/**
 * ElementView Badge decorator
 */
public class BadgeDecorator implements ElementListener, BadgeHolder {

    protected ElementView presentation;
    protected DiagramNode badgeShape;
    protected EObject model;

    public BadgeDecorator(ElementView presentation, EObject model) {
        this.presentation = presentation;
        this.model = model;
        presentation.addListener(this);
    }

    @Override
    public ElementView getPresentation() {
        return presentation;
    }

    @Override
    public DiagramNode getShape() {
        return badgeShape;
    }

    /**
     * Ignored while no badge is shown. Example: bounds with x 10, y 50 and width 100 place the
     * badges at 110, 34, on the right edge and one badge height above the top.
     */
    @Override
    public void updateBounds(Bounds bounds) {
        if (badgeShape == null) {
            return;
        }

        double x = bounds.getX() + bounds.getWidth();
        double y = bounds.getY();

        moveBadges(x, y);
    }

    /**
     * Every child gets the same point, so the placeholder lies exactly over the icon; each child
     * must be a LineBase or the cast throws ClassCastException.
     */
    protected void moveBadges(double px, double py) {
        for (DiagramNode sub : badgeShape.getChildren()) {
            var badge = (LineBase) sub;
            badge.setLocation(px, py - BADGE_HEIGHT);
        }
    }

    /**
     * Creates the group on first use. Each call then adds one 16 by 16 icon and one placeholder of
     * the same size, both on layer 512. The placeholder has zero line width, is fixed and
     * selectable, and holds the model.
     */
    protected void addBadgeShapes(IconImage image) {
        if (badgeShape == null) {
            badgeShape = new DiagramNode();
        }

        var icon = new ImageFigure(image);
        icon.setWidth(BADGE_WIDTH);
        icon.setHeight(BADGE_HEIGHT);
        icon.setLayer(512);
        badgeShape.addChild(icon);

        // placeholder for model selection
        var placeholder = new BoundsRect();
        placeholder.setWidth(BADGE_WIDTH);
        placeholder.setHeight(BADGE_HEIGHT);
        placeholder.setLineWidth(0.0F);
        placeholder.setLayer(512);
        placeholder.setFixed(true);
        placeholder.setSelectable(true);
        placeholder.setModel(model);
        badgeShape.addChild(placeholder);
    }

    /**
     * Nulling the field lets the next showBadge build a fresh group.
     */
    @Override
    public void hideBadge() {
        if (badgeShape != null) {
            var ppt = (DiagramNode) presentation;
            ppt.removeChild(badgeShape);
            badgeShape = null;
        }
    }

    protected void createBadgeIcon() {
        var icon = new SwingWidgetImage((ImageIcon) Icons.defaultIcon());
        addBadgeShapes(icon);
    }

    /**
     * Does nothing if a badge is already shown, and the presentation must be a DiagramNode. A new
     * group keeps its default location until the next bounds event moves it.
     */
    @Override
    public void showBadge() {
        if (badgeShape != null) {
            return;
        }
        createBadgeIcon();
        var ppt = (DiagramNode) presentation;
        ppt.addChild(badgeShape);
    }

    @Override
    public void update() {
        if (ExtensionUtils.isExtended(model) && ElementCheck.isPresentable(model)) {
            showBadge();
        } else {
            hideBadge();
        }
    }

    @Override
    public void onChanged() {
        update();
    }

    /**
     * Only bounds changes move the badge; an event that carries only points is ignored.
     */
    @Override
    public void onEvent(ElementChangeEvent e) {
        if (e.getBounds() != null) {
            updateBounds(e.getBounds());
        } else if (e.getPoints() != null) {
        }
    }

}
