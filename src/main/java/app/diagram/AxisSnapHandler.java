/*
 * Locks a drag to its dominant axis. snapX and snapY each return a zero position for the smaller
 * of the two delta components, and CompositeDragResult puts that zero in place of the raw
 * component, so the drag moves along only the other axis.
 */
package app.diagram;

import java.util.Objects;
import java.util.Set;

import net.dalvavo.notation.NotationFactory;
import net.dalvavo.notation.Vector;

public class AxisSnapHandler implements SnapHandler {

  public AxisSnapHandler() {
  }
  
  @Override
  public boolean isDirty() {
    // Always dirty, so CompositeDragResult applies these placements in its first pass, which
    // overrides the raw delta instead of ranking snaps by distance.
    return true;
  }

  @Override
  public void setTarget(DragTarget target) {
    Objects.requireNonNull(target, "target");
    // do nothing
  }

  @Override
  public DragResult.Placement snapX(Vector delta, Set<Constraint> constraints) {
    Objects.requireNonNull(delta, "vector");
    Objects.requireNonNull(constraints, "constraints");
    // Example: delta (3, 10) is mostly vertical, so X gets position 0 and the drag moves along Y
    // only.
    if (Math.abs(delta.getX()) < Math.abs(delta.getY())) {
      return new DragResult.Placement() {
        @Override
        public Vector getPosition() {
          return NotationFactory.eINSTANCE.createVector(0, 0);
        }

        @Override
        public DiagramNode getTarget() {
          return null;
        }
      };
    } else {
      return null;
    }
  }

  @Override
  public boolean accepts(Set<Constraint> constraints) {
    Objects.requireNonNull(constraints, "constraints");
    return !constraints.stream().anyMatch(NoAxisSnapConstraint.class::isInstance);
  }

  @Override
  public DragResult.Placement snapY(Vector delta, Set<Constraint> constraints) {
    Objects.requireNonNull(delta, "vector");
    Objects.requireNonNull(constraints, "constraints");
    // The >= sends a tie such as (5, 5) here, so Y is zeroed and the motion stays horizontal.
    if (Math.abs(delta.getX()) >= Math.abs(delta.getY())) {
      return new DragResult.Placement() {
        @Override
        public Vector getPosition() {
          return NotationFactory.eINSTANCE.createVector(0, 0);
        }

        @Override
        public DiagramNode getTarget() {
          return null;
        }
      };
    } else {
      return null;
    }
  }
}
