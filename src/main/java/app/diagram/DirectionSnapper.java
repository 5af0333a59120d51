/*
 * Moves a point to the neighbouring grid line in a given Direction: getAnchor takes the centre of
 * the first dragged element and passes it to one of four snap methods, each of which changes only
 * x or only y. setTarget must be called before getAnchor, and the target's element list must not
 * be empty.
 */
package app.diagram;

import java.util.Objects;

import net.dalvavo.dd.dc.Bounds;
import net.dalvavo.dd.dc.DCFactory;
import net.dalvavo.dd.dc.Point;
import net.dalvavo.golf.geom2D.Rectangle2D;

/**
 * PointLocator that finds the next grid point in any of 4 directions,
 * starting from the center of the first dragged view.
 */
public class DirectionSnapper implements PointLocator {
    private DragTarget target;

    @Override
    public void setTarget(DragTarget target) {
        this.target = Objects.requireNonNull(target, "target");
    }

    @Override
    public Point getAnchor(Direction direction) {
        Objects.requireNonNull(direction, "direction");
        // Only element 0 is used, and its centre is the start point: bounds (10,10,40,20) give
        // (30,20).
        Rectangle2D nodeBounds = GeometryUtil.toRectangle(new LayoutCalculator().getBounds(target.getElements().get(0).getNotifier()));
        return nextPointIn(DCFactory.eINSTANCE.createPoint(nodeBounds.getCenterX(), nodeBounds.getCenterY()), direction);
    }

    private Point nextPointIn(Point point, Direction direction) {
        switch (direction) {
            case UP: return snapUp(point);
            case DOWN: return snapDown(point);
            case LEFT: return snapLeft(point);
            case RIGHT: return snapRight(point);
            // Any other Direction constant yields null.
            default: return null;
        }
    }

    private Point snapUp(Point point) {
        Bounds grid = target.getGrid().getCellBounds();
        double originY = grid.getY();
        double cellHeight = grid.getHeight();
        double cellsFromOrigin = (point.getY() - originY) / cellHeight;
        int gridIndex = (int) cellsFromOrigin;
        // Truncation moves negatives toward zero, so this steps back one: -1.5 truncates to -1 and
        // then becomes -2.
        if (cellsFromOrigin < 0) gridIndex -= 1;
        if (cellsFromOrigin - gridIndex < 0.1) gridIndex -= 1;
        double snappedY = originY + gridIndex * cellHeight;
        return DCFactory.eINSTANCE.createPoint(point.getX(), snappedY);
    }

    private Point snapDown(Point point) {
        Bounds grid = target.getGrid().getCellBounds();
        double originY = grid.getY();
        double cellHeight = grid.getHeight();
        double cellsFromOrigin = (point.getY() - originY) / cellHeight;
        int gridIndex = (int) cellsFromOrigin;
        if (cellsFromOrigin > 0) gridIndex += 1;
        if (cellsFromOrigin - gridIndex > -0.1) gridIndex += 1;
        double snappedY = originY + gridIndex * cellHeight;
        return DCFactory.eINSTANCE.createPoint(point.getX(), snappedY);
    }

    /**
     * Same rule as snapUp, applied to x.
     */
    private Point snapLeft(Point point) {
        Bounds grid = target.getGrid().getCellBounds();
        double originX = grid.getX();
        double cellWidth = grid.getWidth();
        double cellsFromOrigin = (point.getX() - originX) / cellWidth;
        int gridIndex = (int) cellsFromOrigin;
        if (cellsFromOrigin < 0) gridIndex -= 1;
        if (cellsFromOrigin - gridIndex < 0.1) gridIndex -= 1;
        double snappedX = originX + gridIndex * cellWidth;
        return DCFactory.eINSTANCE.createPoint(snappedX, point.getY());
    }

    /**
     * Same rule as snapDown, applied to x.
     */
    private Point snapRight(Point point) {
        Bounds grid = target.getGrid().getCellBounds();
        double originX = grid.getX();
        double cellWidth = grid.getWidth();
        double cellsFromOrigin = (point.getX() - originX) / cellWidth;
        int gridIndex = (int) cellsFromOrigin;
        if (cellsFromOrigin > 0) gridIndex += 1;
        if (cellsFromOrigin - gridIndex > -0.1) gridIndex += 1;
        double snappedX = originX + gridIndex * cellWidth;
        return DCFactory.eINSTANCE.createPoint(snappedX, point.getY());
    }
}
