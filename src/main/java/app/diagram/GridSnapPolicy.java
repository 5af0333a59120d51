/*
 * Snaps a drag so that the top-left corner of the union bounds of the dragged views lands on the
 * nearest grid point. computeSnapOffset adds the movement offset to that corner, measures the
 * distance to the closest grid point and adds it back. snapX and snapY each run the full
 * computation and keep only their own axis. setTarget must be called first, and a LockConstraint
 * among the constraints makes accepts return false.
 */
package app.diagram;

import java.util.List;
import java.util.Objects;
import java.util.Set;

import net.dalvavo.dd.dc.Bounds;
import net.dalvavo.dd.dc.DCFactory;
import net.dalvavo.dd.dc.Point;
import net.dalvavo.golf.geom2D.Rectangle2D;
import net.dalvavo.notation.NotationFactory;
import net.dalvavo.notation.Vector;

/**
 * SnapHandler that corrects a drag offset so that the top-left corner of the union bounds
 * of the dragged views lands on the nearest grid point.
 */
public class GridSnapPolicy implements SnapHandler {
    private DragTarget target;

    @Override
    public boolean isDirty() { return true; }

    @Override
    public void setTarget(DragTarget target) {
        this.target = Objects.requireNonNull(target, "target");
    }

    @Override
    public DragResult.Placement snapX(Vector offset, Set<Constraint> constraints) {
        Objects.requireNonNull(offset, "vector");
        Objects.requireNonNull(constraints, "constraints");
        Vector snap = computeSnapOffset(offset);
        return new DragResult.Placement() {
            // Only x is kept; y is zero and no drop target is named.
            @Override public Vector getPosition() { return NotationFactory.eINSTANCE.createVector(snap.getX(), 0.0); }
            @Override public DiagramNode getTarget() { return null; }
        };
    }

    private Vector computeSnapOffset(Vector movementOffset) {
        Bounds union = unionBounds(target.getElements());
        double unionX = union.getX();
        double unionY = union.getY();
        // Example: with grid origin 0, cell 20, union x 13 and offset x 34, the corner moves to
        // 47. The nearest grid x is 40, so the correction is -7 and the snapped offset is 27.
        Vector nearestGridCorner = gridOffset(DCFactory.eINSTANCE.createPoint(unionX + movementOffset.getX(), unionY + movementOffset.getY()));
        return NotationFactory.eINSTANCE.createVector(movementOffset.getX() + nearestGridCorner.getX(), movementOffset.getY() + nearestGridCorner.getY());
    }

    private Bounds unionBounds(List<ElementView> dragged) {
        LayoutCalculator layout = new LayoutCalculator();
        // NaN marks that no view has been seen yet; an empty list leaves every field of the result
        // NaN.
        double minX = Double.NaN, minY = Double.NaN;
        double maxX = Double.NaN, maxY = Double.NaN;
        for (ElementView view : dragged) {
            Bounds vb = layout.getBounds(view.getNotifier());
            Rectangle2D fb = new Rectangle2D(vb.getX(), vb.getY(), vb.getWidth(), vb.getHeight());
            if (Double.isNaN(minX)) {
                minX = fb.getMinX(); minY = fb.getMinY();
                maxX = fb.getMaxX(); maxY = fb.getMaxY();
            } else {
                minX = Math.min(minX, fb.getMinX()); minY = Math.min(minY, fb.getMinY());
                maxX = Math.max(maxX, fb.getMaxX()); maxY = Math.max(maxY, fb.getMaxY());
            }
        }
        return DCFactory.eINSTANCE.createBounds(minX, minY, maxX - minX, maxY - minY);
    }

    // Offset from the given point to the nearest grid point
    private Vector gridOffset(Point point) {
        // Origin and cell size come from the grid's cell bounds, which are read again on each
        // call.
        Bounds grid = target.getGrid().getCellBounds();
        double originX = grid.getX();
        double originY = grid.getY();
        double cellWidth = grid.getWidth();
        double cellHeight = grid.getHeight();
        int nearestGridX = roundToNearest((point.getX() - originX) / cellWidth);
        int nearestGridY = roundToNearest((point.getY() - originY) / cellHeight);
        return NotationFactory.eINSTANCE.createVector(
            nearestGridX * cellWidth + originX - point.getX(),
            nearestGridY * cellHeight + originY - point.getY());
    }
    
    private static int roundToNearest(double value) {
        // Halves round toward zero: 2.5 gives 2, 2.6 gives 3, -2.5 gives -2 and -2.6 gives -3.
        int floor = (int) value; // truncates toward zero
        if (value > 0.0) {
            if (value - floor > 0.5) floor += 1; // round up only if fraction > 0.5
        } else {
            if (value - floor < -0.5) floor -= 1;
        }
        return floor;
    }

    @Override
    public boolean accepts(Set<Constraint> constraints) {
        Objects.requireNonNull(constraints, "constraints");
        // Any LockConstraint instance disables this handler; an empty set is accepted.
        return !constraints.stream().anyMatch(LockConstraint.class::isInstance);
    }

    @Override
    public DragResult.Placement snapY(Vector offset, Set<Constraint> constraints) {
        Objects.requireNonNull(offset, "vector");
        Objects.requireNonNull(constraints, "constraints");
        Vector snap = computeSnapOffset(offset);
        return new DragResult.Placement() {
            // Mirror of snapX that keeps only y.
            @Override public Vector getPosition() { return NotationFactory.eINSTANCE.createVector(0.0, snap.getY()); }
            @Override public DiagramNode getTarget() { return null; }
        };
    }

}
