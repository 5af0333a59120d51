/*
 * An element view that creates a DiagramNode from a list of middle points.
 */
package app.diagram;

import java.util.List;

import net.dalvavo.dd.dc.Point;

public interface EdgeNode extends ElementView {

    DiagramNode createFromPoints(List<Point> middlePoints);
}
