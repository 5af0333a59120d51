package net.dalvavo.jmodel;

import net.dalvavo.golf.geom2D.GPoint;

/**
 * Orientation tests for the segment between two route points.
 */
public final class SegmentOrientation {

    /** Allowed floating-point error when comparing coordinates. */
    private static final double EPSILON = 1e-6;

    private SegmentOrientation() {
    }

    /**
     * Horizontal: both points have the same y, e.g. (0,5) and (20,5).
     */
    public static boolean isHorizontal(GPoint a, GPoint b) {
        // Inclusive tolerance: a y difference of exactly 1e-6 still counts. Two coincident points
        // are both horizontal and vertical.
        return Math.abs(a.y - b.y) <= EPSILON;
    }

    /**
     * Vertical: both points have the same x, e.g. (5,0) and (5,20).
     */
    public static boolean isVertical(GPoint a, GPoint b) {
        // Inclusive tolerance, as for isHorizontal.
        return Math.abs(a.x - b.x) <= EPSILON;
    }
}
