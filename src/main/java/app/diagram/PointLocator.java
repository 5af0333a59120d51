/*
 * Once given a drag target, supplies an anchor point for each direction.
 */
package app.diagram;

import net.dalvavo.dd.dc.Point;

public interface PointLocator {

  void setTarget(DragTarget target);
  
  Point getAnchor(Direction direction);

}
