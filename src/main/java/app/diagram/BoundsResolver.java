/*
 * Works out the extent of dd.dg graphics. A group's extent is the union of its members' extents,
 * found by recursion. A line or polyline gets the box around its non-null points. Any other
 * element gives whatever its feature named "bounds" holds. union treats null as "no extent yet",
 * so each fold can start from null.
 */
package app.diagram;

import java.util.ArrayList;
import java.util.List;

import net.dalvavo.dd.dc.Bounds;
import net.dalvavo.dd.dc.DCFactory;
import net.dalvavo.dd.dc.Point;
import net.dalvavo.dd.dg.GraphicalElement;
import net.dalvavo.dd.dg.Group;
import net.dalvavo.dd.dg.Line;
import net.dalvavo.dd.dg.Polyline;

import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * The bounds of dd.dg graphics: a graphic's own bounds, the box around a line's or polyline's
 * points, or the union of a group's members.
 */
public class BoundsResolver {

    public static final BoundsResolver INSTANCE = new BoundsResolver();

    /** The bounds of the element; null when it has no extent (e.g. an empty group). */
    public Bounds resolve(GraphicalElement element) {
        // Members with no extent come back null and union skips them, so a group whose members are
        // all empty is itself null.
        if (element instanceof Group) {
            Bounds union = null;
            for (GraphicalElement member : ((Group) element).getMembers()) {
                union = union(union, resolve(member));
            }
            return union;
        }
        List<Point> points = new ArrayList<>();
        if (element instanceof Line) {
            points.add(((Line) element).getStart());
            points.add(((Line) element).getEnd());
        } else if (element instanceof Polyline) {
            points.addAll(((Polyline) element).getPoints());
        } else {
            // The feature is looked up by name, so an element whose class has no such feature
            // gives null.
            EStructuralFeature feature = element.eClass().getEStructuralFeature("bounds");
            return feature != null ? (Bounds) element.eGet(feature) : null;
        }
        Bounds box = null;
        for (Point p : points) {
            if (p != null) {
                // Each point counts as a zero-size box. For example, (2,5) and (10,1) fold to x 2,
                // y 1, width 8, height 4.
                box = union(box, DCFactory.eINSTANCE.createBounds(p.getX(), p.getY(), 0, 0));
            }
        }
        return box;
    }

    private static Bounds union(Bounds a, Bounds b) {
        // A null side leaves the other one unchanged, so union(null, null) stays null.
        if (a == null || b == null) {
            return a == null ? b : a;
        }
        double x = Math.min(a.getX(), b.getX());
        double y = Math.min(a.getY(), b.getY());
        double right = Math.max(a.getX() + a.getWidth(), b.getX() + b.getWidth());
        double bottom = Math.max(a.getY() + a.getHeight(), b.getY() + b.getHeight());
        return DCFactory.eINSTANCE.createBounds(x, y, right - x, bottom - y);
    }
}
