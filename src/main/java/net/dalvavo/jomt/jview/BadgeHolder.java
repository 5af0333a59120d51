/*
 * Contract for attaching a badge group to an element view, showing or hiding it, and moving it on
 * bounds changes, with 16 by 16 badges.
 */
package net.dalvavo.jomt.jview;

import app.diagram.DiagramNode;
import app.diagram.ElementView;

import net.dalvavo.dd.dc.Bounds;

public interface BadgeHolder {

    double BADGE_WIDTH = 16.0;
    double BADGE_HEIGHT = 16.0;

    double BADGE_MARGIN = 4.0;

    double BADGE_OFFSET = 20.0;

    ElementView getPresentation();

    void updateBounds(Bounds bounds);

    void update();

    DiagramNode getShape();

    void showBadge();

    void hideBadge();
}
