/*
 * Turns a drag between two points into a Placement: the movement vector to apply and a node
 * holding whatever that movement snapped to.
 */
package app.diagram;

import java.util.Set;

import net.dalvavo.golf.geom2D.GPoint;
import net.dalvavo.notation.Vector;

public interface DragResult extends Handler<DragTarget> {

  public Placement locate(GPoint from, GPoint to, Set<Constraint> constraints);

  public DragResult combineWith(Handler<DragTarget> handler);

  public interface Factory {
    public DragResult create();
  }

  public interface Placement {

    public Vector getPosition();

    public DiagramNode getTarget();
  }
}
