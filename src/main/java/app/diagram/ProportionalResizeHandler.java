/*
 * Snaps a corner resize so the shape keeps its aspect ratio. Each axis method compares the width
 * and height scale factors the raw resize would give. When the other axis grows relatively more,
 * it returns an offset that stretches its own axis by that same factor. setTarget must supply the
 * owner before either snap method runs.
 */
package app.diagram;

import java.util.Set;

import net.dalvavo.dd.dc.Bounds;
import net.dalvavo.notation.NotationFactory;
import net.dalvavo.notation.Vector;

public class ProportionalResizeHandler implements ResizeSnapHandler {

  private LayoutOwner owner;

  @Override
  public boolean accepts(Set<Constraint> constraints) {
    return !constraints.stream().anyMatch(NoResizeSnapConstraint.class::isInstance);
  }

  @Override
  public void setTarget(LayoutOwner owner) {
    this.owner = owner;
  }

  @Override
  public boolean isDirty() {
    return true;
  }

  @Override
  public Handle.SnapResult snapResizeX(Vector vector, Set<Constraint> constraints) {
    Bounds currentBounds = BoundsHelper.boundsOf(owner);
    Bounds newBounds = BoundsHelper.resizedBounds(currentBounds, vector, owner.getKnob());
    double widthRatio = newBounds.getWidth() / currentBounds.getWidth();
    double heightRatio = newBounds.getHeight() / currentBounds.getHeight();
    // Example: 100x50 resized to 120x75 gives ratios 1.2 and 1.5, so width is scaled by 1.5 to
    // 150. A nonpositive height ratio, or one that is not larger, returns null.
    if (!(widthRatio < heightRatio && heightRatio > 0)) {
      return null;
    }
    Vector snapped = scaleVectorFor(currentBounds, heightRatio, owner.getKnob());
    return new Handle.SnapResult() {
      @Override
      public Vector anchor() {
        return snapped;
      }

      @Override
      public DiagramNode buildGuide(Vector newPosition) {
        return null;
      }
    };
  }

  private Vector scaleVectorFor(Bounds bounds, double ratio, Enum<?> knob) {
    // Only corner knobs are handled; any other knob throws once the ratio test has passed.
    if (knob instanceof Corner) {
      return scaleVector(bounds, ratio, ((Corner) knob));
    } else {
      throw new IllegalArgumentException("doesn't support knob");
    }
  }

  private Vector scaleVector(Bounds bounds, double ratio, Corner knob) {
    double newWidth = bounds.getWidth() * ratio;
    switch (knob) {
      // Left corners move the left edge, so the offset is old width minus new: 100 to 150 gives
      // -50, while right corners give +50.
      case TOP_LEFT:
      case BOTTOM_LEFT:
        return NotationFactory.eINSTANCE.createVector(bounds.getWidth() - newWidth, 0);
      default:
        return NotationFactory.eINSTANCE.createVector(newWidth - bounds.getWidth(), 0);
    }
  }

  @Override
  public Handle.SnapResult snapResizeY(Vector vector, Set<Constraint> constraints) {
    Bounds currentBounds = BoundsHelper.boundsOf(owner);
    Bounds newBounds = BoundsHelper.resizedBounds(currentBounds, vector, owner.getKnob());
    double widthRatio = newBounds.getWidth() / currentBounds.getWidth();
    double heightRatio = newBounds.getHeight() / currentBounds.getHeight();
    // Mirror of snapResizeX: height follows width when width grows relatively more.
    if (!(heightRatio < widthRatio && widthRatio > 0)) {
      return null;
    }
    Vector snapped = scaleHeightVectorFor(currentBounds, widthRatio, owner.getKnob());
    return new Handle.SnapResult() {
      @Override
      public Vector anchor() {
        return snapped;
      }

      @Override
      public DiagramNode buildGuide(Vector newPosition) {
        return null;
      }
    };
  }

  private Vector scaleHeightVectorFor(Bounds bounds, double ratio, Enum<?> knob) {
    if (knob instanceof Corner) {
      return scaleHeightVector(bounds, ratio, ((Corner) knob));
    } else {
      throw new IllegalArgumentException("doesn't support knob");
    }
  }

  private Vector scaleHeightVector(Bounds bounds, double ratio, Corner knob) {
    double newHeight = bounds.getHeight() * ratio;
    switch (knob) {
      // Top corners move the top edge, so growth gives a negative offset, as left corners do in
      // scaleVector.
      case TOP_LEFT:
      case TOP_RIGHT:
        return NotationFactory.eINSTANCE.createVector(0, bounds.getHeight() - newHeight);
      default:
        return NotationFactory.eINSTANCE.createVector(0, newHeight - bounds.getHeight());
    }
  }
}
