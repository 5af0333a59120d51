package app.diagram;

import java.util.Set;

import net.dalvavo.golf.geom2D.e;
import net.dalvavo.notation.Vector;

/**
 * Combines snap handlers into one placement.
 */
public interface DragResult extends Handler<DragTarget> {

  public Placement locate(e from, e to, Set<Constraint> constraints);

  public DragResult combineWith(Handler<DragTarget> handler);

  public interface Factory {
    public DragResult create();
  }

  public interface Placement {

    public Vector getPosition();

    public DiagramNode getTarget();
  }
}
