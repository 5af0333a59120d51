/*
 * Merges several snap handlers into one drag result. locate first lets dirty handlers replace the
 * X or Y delta outright. It then asks the other handlers for snaps against that adjusted delta and
 * keeps, per axis, the offset of smallest magnitude along with the targets of every tie.
 * combineWith intersects two handler sets by class.
 */
package app.diagram;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.dalvavo.golf.geom2D.GPoint;
import net.dalvavo.notation.NotationFactory;
import net.dalvavo.notation.Vector;

public class CompositeDragResult extends CompositeHandler<DragTarget, CompositeDragResult, SnapHandler> implements DragResult {

  @Override
  public Placement locate(GPoint from, GPoint to, Set<Constraint> constraints) {
    Vector delta =
        NotationFactory.eINSTANCE.createVector(to.x - from.x, to.y - from.y);
    // Handlers that reject the constraints, such as the axis snapper under a NoAxisSnapConstraint,
    // take part in neither pass.
    List<SnapHandler> activeHandlers = handlers.stream().filter(h -> h.accepts(constraints)).collect(Collectors.toList());
    // Only the first dirty handler in list order with a non-null result sets each axis; later ones
    // are ignored.
    Placement curr = activeHandlers.stream().filter(Handler::isDirty).map(h -> h.snapX(delta, constraints))
        .filter(Objects::nonNull).findFirst().orElse(null);
    Placement currY = activeHandlers.stream().filter(Handler::isDirty).map(h -> h.snapY(delta, constraints))
        .filter(Objects::nonNull).findFirst().orElse(null);
    Vector adjustedDelta =
        NotationFactory.eINSTANCE.createVector(curr != null ? curr.getPosition().getX(): delta.getX(),
            currY != null ? currY.getPosition().getY() : delta.getY());

    List<Placement> currs = activeHandlers.stream().filter(h -> !h.isDirty()).map(h -> h.snapX(adjustedDelta, constraints))
        .filter(Objects::nonNull).collect(Collectors.toList());
    double best = Double.NaN;
    List<Supplier<DiagramNode>> xDiagramNodeFactories = new ArrayList<>();
    if (curr != null) {
      // A dirty snap fixes the offset at 0, so a later placement can join it only with an offset
      // of exactly 0 and can never replace it.
      best = 0;
      xDiagramNodeFactories.add(curr::getTarget);
    }
    for (Placement p : currs) {
      // Example: adjusted X of 10 with placements at 12 and 9 gives offsets 2 and -1. The -1 is
      // smaller in magnitude, so it clears the first target and the final X is 9.
      double newBest = p.getPosition().getX() - adjustedDelta.getX();
      if (Double.isNaN(best) || best == newBest || Math.abs(best) > Math.abs(newBest)) {
        if (best != newBest) {
          xDiagramNodeFactories.clear();
        }
        best = newBest;
        xDiagramNodeFactories.add(p::getTarget);
      }
    }


    List<Placement> currsY = activeHandlers.stream().filter(h -> !h.isDirty()).map(h -> h.snapY(adjustedDelta, constraints))
        .filter(Objects::nonNull).collect(Collectors.toList());
    double bestY = Double.NaN;
    List<Supplier<DiagramNode>> yDiagramNodeFactories = new ArrayList<>();
    if (currY != null) {
      bestY = 0;
      yDiagramNodeFactories.add(currY::getTarget);
    }
    for (Placement p : currsY) {
      double newBest = p.getPosition().getY() - adjustedDelta.getY();
      if (Double.isNaN(bestY) || bestY == newBest || Math.abs(bestY) > Math.abs(newBest)) {
        if (bestY != newBest) {
          yDiagramNodeFactories.clear();
        }
        bestY = newBest;
        yDiagramNodeFactories.add(p::getTarget);
      }
    }

    // With no snap on either axis, both dirty results were null, so delta equals adjustedDelta and
    // the raw movement is returned with no target.
    if (Double.isNaN(best) && Double.isNaN(bestY)) {
      return new Placement() {
        @Override
        public DiagramNode getTarget() {
          return null;
        }

        @Override
        public Vector getPosition() {
          return delta;
        }

      };
    } else {
      Vector newDelta =
          NotationFactory.eINSTANCE.createVector(adjustedDelta.getX() + (!Double.isNaN(best) ? best : 0),
              adjustedDelta.getY() + (!Double.isNaN(bestY) ? bestY : 0));
      return new Placement() {
        @Override
        public DiagramNode getTarget() {
          // A fresh node is built on each call, holding every non-null target of the winning X and
          // Y placements as children.
          DiagramNode target = new DiagramNode();
          Stream.of(xDiagramNodeFactories, yDiagramNodeFactories).flatMap(List::stream).map(supplier -> supplier.get())
              .filter(Objects::nonNull).forEach(target::addChild);
          return target;
        }

        @Override
        public Vector getPosition() {
          return newDelta;
        }

      };
    }

  }

  @Override
  public DragResult combineWith(Handler<DragTarget> handler) {
    List<Handler<DragTarget>> handlers = new ArrayList<>();
    if (handler instanceof CompositeDragResult) {
      handlers.addAll(((CompositeDragResult) handler).handlers);
    } else {
      handlers.add(handler);
    }
    CompositeDragResult result = new CompositeDragResult();
    for (SnapHandler h : this.handlers) {
        // Keeps only this composite's handlers whose exact class also appears in the argument or
        // its handlers; instances from the argument are never added.
        if (handlers.stream().anyMatch(_h -> _h.getClass().equals(h.getClass()))) {
          result.addHandler(h);
        }
    }
    if (target != null) {
      result.setTarget(target);
    }
    return result;
  }
}
