/*
 * An element view that finds the child under a mouse position.
 */
package app.diagram;

import net.dalvavo.golf.geom2D.GPoint;

public interface PositionAware extends ElementView {
    public ShapeChild findPosition(GPoint mouse);
}
