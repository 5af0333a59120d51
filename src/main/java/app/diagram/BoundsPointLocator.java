/*
 * Gives a point one unit off the center of the first selected element's bounds, toward the
 * requested direction. setTarget must be called before getAnchor.
 */
package app.diagram;

import java.util.Objects;

import net.dalvavo.dd.dc.DCFactory;
import net.dalvavo.dd.dc.Point;
import net.dalvavo.golf.geom2D.Rectangle2D;

public class BoundsPointLocator implements PointLocator {

  private DragTarget target;

  public BoundsPointLocator() {
  }
  
  @Override
  public void setTarget(DragTarget target) {
    this.target = Objects.requireNonNull(target, "target");
  }

  @Override
  public Point getAnchor(Direction direction) {
    Objects.requireNonNull(direction, "direction");
    LayoutCalculator calculator = new LayoutCalculator();
    // Only the first element counts, and an empty selection makes get(0) throw.
    Rectangle2D bounds = GeometryUtil.toRectangle(calculator.getBounds(target.getElements().get(0).getNotifier()));
    double x = bounds.getCenterX();
    double y = bounds.getCenterY();
    // Example: bounds centered at (100, 40) with LEFT give (99, 40).
    double delta = 1;
    switch (direction) {
      case UP:
        y -= delta;
        break;
      case DOWN:
        y += delta;
        break;
      case LEFT:
        x -= delta;
        break;
      case RIGHT:
        x += delta;
        break;
    }
    return DCFactory.eINSTANCE.createPoint(x, y);
  }

}
