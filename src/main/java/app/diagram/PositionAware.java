package app.diagram;

import net.dalvavo.golf.geom2D.e;

public interface PositionAware extends ElementView {
    /**
     * Looks up the position child for the given mouse location.
     */
    public ShapeChild findPosition(e mouse);
}
