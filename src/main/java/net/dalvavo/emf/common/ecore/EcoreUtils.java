package net.dalvavo.emf.common.ecore;

import java.util.List;

import net.dalvavo.dd.dc.Bounds;
import net.dalvavo.dd.dc.Point;

/** Value comparisons of diagram geometry. */
public final class EcoreUtils {

    private EcoreUtils() {
    }

    /** True when both are null or have the same x, y, width and height. */
    public static boolean isEqual(Bounds a, Bounds b) {
        // Two nulls count as equal; one null against a non-null is unequal.
        if (a == null || b == null) {
            return a == b;
        }
        // Exact == comparison with no tolerance, so a difference in the last bit makes the bounds
        // unequal.
        return a.getX() == b.getX() && a.getY() == b.getY()
                && a.getWidth() == b.getWidth() && a.getHeight() == b.getHeight();
    }

    /** True when both lists hold points with the same coordinates in the same order. */
    public static boolean samePoints(List<? extends Point> a, List<? extends Point> b) {
        // Lists of different length never match. Neither list may be null, unlike the Bounds
        // overload; size() on null throws.
        if (a.size() != b.size()) {
            return false;
        }
        for (int i = 0; i < a.size(); i++) {
            if (a.get(i).getX() != b.get(i).getX() || a.get(i).getY() != b.get(i).getY()) {
                return false;
            }
        }
        return true;
    }
}
