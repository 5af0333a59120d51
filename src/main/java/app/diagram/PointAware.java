package app.diagram;

import net.dalvavo.golf.geom2D.e;

public interface PointAware extends ElementView {

    /**
     * Looks up a point child from a position and a point index.
     */
    public ShapeChild findPoint(e pos, int index);
}
