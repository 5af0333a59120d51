/*
 * Exposes a map from each mini icon to its image figure, plus 16 by 16 icon size and spacing
 * constants and two label names.
 */
package net.dalvavo.jomt.jview;

import app.diagram.ImageFigure;

import java.util.Map;

import net.dalvavo.model.extension.MiniIcon;

public interface MiniIconMap {

    double ICON_WIDTH = 16.0;
    double ICON_HEIGHT = 16.0;
    double ICON_MARGIN = 4.0;
    double ICON_OFFSET = 20.0;

    String INNER_LABEL = "inner";
    String OUTER_LABEL = "outer";

    Map<MiniIcon, ImageFigure> getIconMap();
}
