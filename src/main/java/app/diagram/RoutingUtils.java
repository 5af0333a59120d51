package app.diagram;

import net.dalvavo.golf.geom2D.GVector;
import net.dalvavo.golf.geom2D.Rectangle2D;
import net.dalvavo.golf.geom2D.GPoint;

/**
 * Resize arithmetic for a shape dragged by one of its corner handles. The handle index is a
 * {@link Corner} ordinal (0 TOP_LEFT, 1 BOTTOM_LEFT, 2 BOTTOM_RIGHT, 3 TOP_RIGHT); any other index
 * is treated like BOTTOM_RIGHT, as in {@link BoundsHelper#resizedBounds(net.dalvavo.dd.dc.Bounds,
 * net.dalvavo.notation.Vector, Corner)}. The dragged corner moves and the opposite corner stays.
 */
public final class RoutingUtils {

    private RoutingUtils() {
    }

    /**
     * New size (x = width, y = height) after the handle at index is dragged by dest. For example,
     * bounds (10,10,100,50) dragged at TOP_LEFT by (5,-5) give (95,55); at BOTTOM_RIGHT, (105,45).
     */
    public static GPoint newSize(LineBase shape, Rectangle2D bounds, int index, GVector dest) {
        // Any index other than 0 to 3 acts as BOTTOM_RIGHT, per the class comment.
        Corner corner = Corner.fromOrdinal(index);
        // Dragging a left handle to the right shrinks the width, so the x delta is negated for
        // left corners, and the y delta for top corners.
        double dw = isLeft(corner) ? -dest.x : dest.x;
        double dh = isTop(corner) ? -dest.y : dest.y;
        // The size has no lower bound: a drag past the opposite corner gives a negative width or
        // height.
        return new GPoint(bounds.width + dw, bounds.height + dh);
    }

    /**
     * New bounds of the given size with the corner opposite the handle at index kept in place.
     * For example, bounds (10,10,100,50) with size (95,55) at TOP_LEFT give (15,5,95,55), since
     * the bottom-right corner stays at (110,60).
     */
    public static Rectangle2D newBounds(LineBase shape, Rectangle2D bounds, int index, GPoint size) {
        Corner corner = Corner.fromOrdinal(index);
        // Left handles keep the right edge fixed, so x is the old max X minus the new width. Top
        // handles do the same with y and the bottom edge.
        double x = isLeft(corner) ? bounds.getMaxX() - size.x : bounds.x;
        double y = isTop(corner) ? bounds.getMaxY() - size.y : bounds.y;
        return new Rectangle2D(x, y, size.x, size.y);
    }

    private static boolean isLeft(Corner corner) {
        return corner == Corner.TOP_LEFT || corner == Corner.BOTTOM_LEFT;
    }

    private static boolean isTop(Corner corner) {
        return corner == Corner.TOP_LEFT || corner == Corner.TOP_RIGHT;
    }
}
