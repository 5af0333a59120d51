/*
 * An element view that finds the anchor child under a mouse point.
 */
package app.diagram;

import net.dalvavo.golf.geom2D.GPoint;

public interface Draggable extends ElementView {
    public ShapeChild findAnchor(GPoint mouse);
}
