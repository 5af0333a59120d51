/*
 * An element view that finds a child at a position, given an index.
 */
package app.diagram;

import net.dalvavo.golf.geom2D.GPoint;

public interface PointAware extends ElementView {

    public ShapeChild findPoint(GPoint pos, int index);
}
