package app.diagram;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.dalvavo.dd.dc.Bounds;
import net.dalvavo.dd.dc.DCFactory;
import net.dalvavo.dd.dc.Point;
import net.dalvavo.dd.dg.Ellipse;
import net.dalvavo.dd.di.DIPackage;
import net.dalvavo.dd.di.DiagramElement;
import net.dalvavo.dd.di.Edge;
import net.dalvavo.dd.di.Shape;
import net.dalvavo.emf.common.ecore.EcoreUtils;
import net.dalvavo.golf.geom2D.GPoint;
import net.dalvavo.notation.AnchorConstraint;
import net.dalvavo.notation.DirectedRightAngleLine;
import net.dalvavo.notation.GraphicalShape;
import net.dalvavo.notation.PointAnchor;
import net.dalvavo.notation.RightAngleCurve;
import net.dalvavo.notation.RightAngleLine;
import net.dalvavo.notation.provider.AnchorConstraints;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.CompoundCommand;
import org.eclipse.emf.common.command.IdentityCommand;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.transaction.TransactionalEditingDomain;

/**
 * Computes the layout of diagram elements from the model: the bounds of shapes, the routes of
 * edges between the anchor points on the outlines of their ends, and the offsets of the nested
 * coordinate frames.
 * <p>
 * A shape's bounds and an edge's waypoints are stored relative to the shape that contains the
 * element (the "frame" of the element); the offset of a frame is the diagram position of its
 * origin. Methods taking an offset add it to their result, so passing {@link #getOffset} of the
 * element gives diagram coordinates and null gives the element's frame.
 * <p>
 * An edge's route runs from the anchor point on its source (the anchor's location, or the centre
 * of the source) through its bends (its waypoints without the two end points) to the anchor point
 * on its target; right-angle styles make it orthogonal. The visible route is that route cut at the
 * outlines of the source and target, without the parts hidden inside them; it is the route that is
 * drawn and stored as the edge's waypoints.
 * <p>
 * Values pending in the {@link EditKey} (recorded by commands built with a context holding it) are
 * read in place of the model's. The command provider writes the bounds and routes computed by a
 * layout pass back to the model.
 */
public class LayoutCalculator {
    /** Distance of a self-loop's bends from its shape, and of a directed route's first bend. */
    private static final double LOOP = 20;

    /** Turns the results of a layout pass into one command. */
    public interface CommandProvider {
        /**
         * Sets the computed bounds and routes that differ from the model's; never null
         * ({@link IdentityCommand#INSTANCE} when nothing differs).
         */
        Command createCommand(TransactionalEditingDomain domain, LayoutCalculator calculator);
    }

    private static final CommandProvider WRITER = (domain, calculator) -> calculator.createLayoutCommand(domain);

    private final EditKey editKey;
    private LayoutCalculator initialLayout;
    /** The shapes and edges laid out, in order, for the command provider. */
    private final Set<Object> laidOut = new LinkedHashSet<>();
    /** Full and visible route of each edge, in diagram coordinates. */
    private final Map<Object, List<GPoint>[]> routes = new IdentityHashMap<>();
    /**
     * Edges whose routes are being computed, by identity, to break cycles through edges anchored
     * on edges.
     */
    private final Set<Object> routing = Collections.newSetFromMap(new IdentityHashMap<>());
    private int seenEdits;

    public LayoutCalculator() {
        this(new EditKey());
    }

    LayoutCalculator(EditKey editKey) {
        this.editKey = editKey;
    }

    public EditKey getEditKey() {
        return editKey;
    }

    /**
     * The layout before the pending edits: a calculator on the same model with an empty edit key.
     */
    public LayoutCalculator getInitialLayout() {
        // Created lazily, with its own empty edit key and its own caches.
        if (initialLayout == null) {
            initialLayout = new LayoutCalculator();
        }
        return initialLayout;
    }

    /**
     * A calculator with a copy of the pending edits, so that edits recorded in it leave this one
     * unchanged.
     */
    public LayoutCalculator copy() {
        return new LayoutCalculator(editKey.copy());
    }

    public CommandProvider getCommandProvider() {
        return WRITER;
    }

    // --- bounds ---

    /**
     * The bounds of a shape, or of an edge's visible route, in the element's frame; null when the
     * element has none.
     */
    public Bounds getBounds(Object element) {
        return getBounds(element, null);
    }

    public Bounds getBounds(Object element, Point offset) {
        double[] r = frameBounds(element);
        if (element instanceof Shape) {
            // Only shapes are recorded here; edges are recorded when their route is computed.
            laidOut.add(element);
        }
        return r == null ? null : bounds(r, offset);
    }

    /**
     * The union of the elements' bounds in diagram coordinates, with the elements they contain
     * when {@code deep}; null when none of them has bounds.
     */
    public Bounds unionBounds(Collection<? extends Notifier> elements, boolean deep) {
        double[] u = null;
        for (Notifier n : elements) {
            u = union(u, n, deep);
        }
        return u == null ? null : bounds(u, null);
    }

    private double[] union(double[] u, Object element, boolean deep) {
        double[] r = diagramBounds(element);
        if (r != null) {
            if (u == null) {
                u = r;
            } else {
                double x = Math.min(u[0], r[0]), y = Math.min(u[1], r[1]);
                // Example: {0, 0, 10, 10} and {5, 5, 10, 10} give {0, 0, 15, 15}.
                u = new double[] {x, y, Math.max(u[0] + u[2], r[0] + r[2]) - x, Math.max(u[1] + u[3], r[1] + r[3]) - y};
            }
        }
        if (deep && element instanceof DiagramElement) {
            for (DiagramElement child : ((DiagramElement) element).getOwnedElements()) {
                u = union(u, child, true);
            }
        }
        return u;
    }

    /** The bounds of the edge's source in the edge's frame, plus the offset. */
    public Bounds getSourceBounds(Edge edge, Point offset) {
        return endBounds(edge, getSource(edge), offset);
    }

    /** The bounds of the edge's target in the edge's frame, plus the offset. */
    public Bounds getTargetBounds(Edge edge, Point offset) {
        return endBounds(edge, getTarget(edge), offset);
    }

    private Bounds endBounds(Edge edge, DiagramElement end, Point offset) {
        double[] r = diagramBounds(end);
        if (r == null) {
            return null;
        }
        GPoint o = origin(edge);
        // The end's diagram bounds minus the edge's origin put the end in the edge's frame.
        return bounds(new double[] {r[0] - o.x, r[1] - o.y, r[2], r[3]}, offset);
    }

    /** x, y, width, height in the element's frame, or null. */
    private double[] frameBounds(Object element) {
        if (element instanceof Shape) {
            Bounds b = (Bounds) editKey.valueOf((Shape) element, DIPackage.Literals.SHAPE__BOUNDS);
            return b == null ? null : new double[] {b.getX(), b.getY(), b.getWidth(), b.getHeight()};
        }
        double[] r = diagramBounds(element);
        if (r != null) {
            // diagramBounds returns a fresh array, so shifting it in place changes nothing stored.
            GPoint o = origin(element);
            r[0] -= o.x;
            r[1] -= o.y;
        }
        return r;
    }

    /** x, y, width, height in diagram coordinates, or null. */
    private double[] diagramBounds(Object element) {
        if (element instanceof Shape) {
            double[] r = frameBounds(element);
            if (r != null) {
                GPoint o = origin(element);
                r[0] += o.x;
                r[1] += o.y;
            }
            return r;
        } else if (element instanceof Edge) {
            List<GPoint> points = route(element)[1];
            if (points.isEmpty()) {
                return null;
            }
            double x0 = Double.MAX_VALUE, y0 = Double.MAX_VALUE, x1 = -Double.MAX_VALUE, y1 = -Double.MAX_VALUE;
            for (GPoint p : points) {
                x0 = Math.min(x0, p.x);
                y0 = Math.min(y0, p.y);
                x1 = Math.max(x1, p.x);
                y1 = Math.max(y1, p.y);
            }
            return new double[] {x0, y0, x1 - x0, y1 - y0};
        }
        return null;
    }

    // --- offsets ---

    /**
     * The diagram position of the origin of the element's frame: the sum of the positions of the
     * shapes that contain it, its pending parent taken into account.
     */
    public Point getOffset(Object element) {
        GPoint o = origin(element);
        return DCFactory.eINSTANCE.createPoint(o.x, o.y);
    }

    /**
     * The offset of the frame a shape gets inside the container, given the container's own offset.
     */
    public Point convertOffset(Object container, Object shape, Point offset) {
        double[] r = container instanceof Shape ? frameBounds(container) : null;
        // A shape's frame origin is its container's position. For example, offset (100, 50) and a
        // container at (10, 20) give (110, 70).
        return DCFactory.eINSTANCE.createPoint(offset.getX() + (r == null ? 0 : r[0]), offset.getY() + (r == null ? 0 : r[1]));
    }

    private GPoint origin(Object element) {
        GPoint o = new GPoint(0, 0);
        Set<Object> seen = Collections.newSetFromMap(new IdentityHashMap<>());
        // The seen set and the element check stop the walk when pending parents form a cycle, so
        // each shape's position is added at most once.
        for (Object p = parent(element); p != null && seen.add(p) && p != element; p = parent(p)) {
            double[] r = p instanceof Shape ? frameBounds(p) : null;
            if (r != null) {
                o.x += r[0];
                o.y += r[1];
            }
        }
        return o;
    }

    private Object parent(Object element) {
        // The contains check tells a pending parent of null (detached) from no pending parent at
        // all; either way the edit key wins over the model's container.
        if (editKey.contains(element, DIPackage.Literals.DIAGRAM_ELEMENT__PARENT)) {
            return editKey.get(element, DIPackage.Literals.DIAGRAM_ELEMENT__PARENT);
        }
        return element instanceof EObject ? ((EObject) element).eContainer() : null;
    }

    // --- edge ends and anchors ---

    /** The element at the edge's source, its pending reconnection taken into account. */
    public DiagramElement getSource(Object edge) {
        return (DiagramElement) editKey.valueOf((Edge) edge, DIPackage.Literals.EDGE__SOURCE);
    }

    /** The element at the edge's target, its pending reconnection taken into account. */
    public DiagramElement getTarget(Object edge) {
        return (DiagramElement) editKey.valueOf((Edge) edge, DIPackage.Literals.EDGE__TARGET);
    }

    /**
     * The location of the anchor on the element, in the element's frame plus the offset: on a
     * shape where {@link AnchorConstraints#locate} puts it (the centre with no anchor); on an edge
     * the route point nearest a point anchor, or the middle of the route.
     */
    public Point getAnchorLocation(Object element, AnchorConstraint anchor, Point offset) {
        GPoint p = anchorPoint(element, anchor);
        GPoint o = origin(element);
        return point(p.x - o.x, p.y - o.y, offset);
    }

    private AnchorConstraint anchor(Edge edge, boolean source) {
        if (!(edge instanceof net.dalvavo.notation.Edge)) {
            return null;
        }
        // Only edges of the notation model carry anchor constraints; any other edge has free ends.
        return (AnchorConstraint) editKey.valueOf(edge, source ? EdgeReconnectCommandFactory.START_CONSTRAINT : EdgeReconnectCommandFactory.END_CONSTRAINT);
    }

    /** The anchor point in diagram coordinates. */
    private GPoint anchorPoint(Object element, AnchorConstraint anchor) {
        if (element instanceof Edge) {
            List<GPoint> route = route(element)[1];
            // An edge without a visible route, or an element without bounds, anchors at the
            // diagram origin.
            if (route.isEmpty()) {
                return new GPoint(0, 0);
            }
            if (anchor instanceof PointAnchor) {
                GPoint o = origin(element);
                // A point anchor on an edge is kept in the edge's frame, so the origin is added
                // before searching the route.
                return nearest(route, new GPoint(((PointAnchor) anchor).getX() + o.x, ((PointAnchor) anchor).getY() + o.y));
            }
            return middle(route);
        }
        double[] r = diagramBounds(element);
        if (r == null) {
            return new GPoint(0, 0);
        }
        Point p = AnchorConstraints.locate(anchor, bounds(r, null));
        return new GPoint(p.getX(), p.getY());
    }

    /** The point halfway along the polyline. */
    private static GPoint middle(List<GPoint> route) {
        double length = 0;
        for (int i = 1; i < route.size(); i++) {
            length += route.get(i - 1).distance(route.get(i));
        }
        double rest = length / 2;
        for (int i = 1; i < route.size(); i++) {
            GPoint a = route.get(i - 1), b = route.get(i);
            double d = a.distance(b);
            if (d > 0 && rest <= d) {
                // Walks along until half the total length is used up; zero-length segments are
                // skipped. For example, (0,0), (10,0), (10,10) has length 20 and gives (10,0).
                return new GPoint(a.x + (b.x - a.x) * rest / d, a.y + (b.y - a.y) * rest / d);
            }
            rest -= d;
        }
        // Reached when the route has a total length of zero.
        return route.get(0).clone();
    }

    /** The point of the polyline nearest to p. */
    private static GPoint nearest(List<GPoint> route, GPoint p) {
        GPoint best = route.get(0).clone();
        for (int i = 1; i < route.size(); i++) {
            GPoint a = route.get(i - 1), b = route.get(i);
            double dx = b.x - a.x, dy = b.y - a.y, l = dx * dx + dy * dy;
            // Projection of p onto the segment, clamped to its ends; a zero-length segment gives t
            // = 0.
            double t = l == 0 ? 0 : Math.max(0, Math.min(1, ((p.x - a.x) * dx + (p.y - a.y) * dy) / l));
            GPoint q = new GPoint(a.x + t * dx, a.y + t * dy);
            if (q.distanceSq(p) < best.distanceSq(p)) {
                best = q;
            }
        }
        return best;
    }

    // --- routes ---

    /** The visible route of the edge in its frame: the route that is drawn and stored. */
    public List<Point> getVisibleRoute(Object edge) {
        return getVisibleRoute(edge, null);
    }

    /** The visible route of the edge in its frame plus the offset. */
    public List<Point> getVisibleRoute(Object edge, Point offset) {
        return toFrame(edge, route(edge)[1], offset);
    }

    /**
     * The full route of the edge in its frame plus the offset: from the anchor point on its source
     * to the one on its target, the parts inside them included.
     */
    public List<Point> getRoute(Object edge, Point offset) {
        return toFrame(edge, route(edge)[0], offset);
    }

    /** {@link #getVisibleRoute(Object, Point)} as an array. */
    public Point[] layoutEdge(Object edge, Point offset) {
        return getVisibleRoute(edge, offset).toArray(new Point[0]);
    }

    /**
     * Fits a route given in diagram coordinates to the frame at the origin (null: none): the
     * points are moved by minus the origin, and repeated points are dropped.
     */
    public static List<Point> fitPath(List<Point> points, Point origin) {
        double dx = origin == null ? 0 : origin.getX(), dy = origin == null ? 0 : origin.getY();
        List<Point> fitted = new ArrayList<>(points.size());
        Point last = null;
        for (Point p : points) {
            // Compares with the previous input point. For example, (5,5), (5,5), (8,5) with origin
            // (1,1) give (4,4), (7,4).
            if (last == null || last.getX() != p.getX() || last.getY() != p.getY()) {
                fitted.add(DCFactory.eINSTANCE.createPoint(p.getX() - dx, p.getY() - dy));
            }
            last = p;
        }
        return fitted;
    }

    private List<Point> toFrame(Object edge, List<GPoint> points, Point offset) {
        GPoint o = origin(edge);
        List<Point> result = new ArrayList<>(points.size());
        for (GPoint p : points) {
            result.add(point(p.x - o.x, p.y - o.y, offset));
        }
        return result;
    }

    /** The full and the visible route of an edge in diagram coordinates (empty for others). */
    @SuppressWarnings("unchecked")
    private List<GPoint>[] route(Object element) {
        // Any recorded edit can move a shape or reconnect an edge, so the whole route cache is
        // dropped as soon as the edit key's count changes, not just the entry for the edited
        // element.
        if (seenEdits != editKey.getModCount()) {
            seenEdits = editKey.getModCount();
            routes.clear();
        }
        List<GPoint>[] r = routes.get(element);
        if (r != null) {
            return r;
        }
        if (!(element instanceof Edge)) {
            // Non-edges get fresh empty lists, which are not cached.
            return new List[] {Collections.emptyList(), Collections.emptyList()};
        }
        Edge edge = (Edge) element;
        // The add fails only when this edge's route is already being computed further up the
        // stack, when an end's anchor point needs the route of an edge that leads back here.
        if (!routing.add(edge)) {
            // An edge anchored, through others, on itself: its stored route stands in.
            List<GPoint> stored = toDiagram(edge, waypoints(edge));
            return new List[] {stored, stored};
        }
        try {
            r = computeRoute(edge);
        } finally {
            routing.remove(edge);
        }
        routes.put(edge, r);
        laidOut.add(edge);
        return r;
    }

    @SuppressWarnings("unchecked")
    private List<GPoint>[] computeRoute(Edge edge) {
        DiagramElement source = getSource(edge);
        DiagramElement target = getTarget(edge);
        double[] s = outline(source);
        double[] t = outline(target);
        // A pending fitted route replaces the computed one; it is only converted and clipped, and
        // bends, anchors and style are not applied to it.
        Object fitted = editKey.get(edge, List.class);
        if (fitted != null) {
            List<GPoint> full = toDiagram(edge, (List<Point>) fitted);
            return new List[] {full, clip(full, s, t)};
        }
        List<GPoint> stored = toDiagram(edge, waypoints(edge));
        // With an end missing, the stored waypoints are both the full and the visible route and
        // are not clipped.
        if (source == null || target == null) {
            return new List[] {stored, stored};
        }
        AnchorConstraint sourceAnchor = anchor(edge, true);
        AnchorConstraint targetAnchor = anchor(edge, false);
        GPoint a = anchorPoint(source, sourceAnchor);
        GPoint b = anchorPoint(target, targetAnchor);
        // A view on the fresh list from toDiagram; the stored end points are left out because the
        // anchors replace them.
        List<GPoint> bends = stored.size() > 2 ? stored.subList(1, stored.size() - 1) : new ArrayList<>();
        // A self-loop without bends of its own is routed around its shape's top-right corner,
        // since a straight route from the shape to itself would have no length.
        if (bends.isEmpty() && source == target && s != null) {
            bends = loop(s);
        }
        Object style = edge instanceof net.dalvavo.notation.Edge ? ((net.dalvavo.notation.Edge) edge).getLineConstraint() : null;
        List<GPoint> full;
        if (style instanceof RightAngleLine || style instanceof DirectedRightAngleLine || style instanceof RightAngleCurve) {
            boolean directed = style instanceof DirectedRightAngleLine;
            full = orthogonal(a, s, side(s, a, sourceAnchor), bends, b, t, side(t, b, targetAnchor), directed);
        } else {
            full = new ArrayList<>();
            full.add(a);
            full.addAll(bends);
            full.add(b);
        }
        return new List[] {full, clip(full, s, t)};
    }

    @SuppressWarnings("unchecked")
    private List<Point> waypoints(Edge edge) {
        return (List<Point>) editKey.valueOf(edge, DIPackage.Literals.EDGE__WAYPOINTS);
    }

    private List<GPoint> toDiagram(Object edge, List<Point> points) {
        GPoint o = origin(edge);
        List<GPoint> result = new ArrayList<>(points.size());
        for (Point p : points) {
            result.add(new GPoint(p.getX() + o.x, p.getY() + o.y));
        }
        return result;
    }

    /** Bends of a loop around the top-right corner of a shape. */
    private static List<GPoint> loop(double[] s) {
        List<GPoint> bends = new ArrayList<>();
        // For example, s = {0, 0, 100, 40} gives (50, -20), (120, -20), (120, 20).
        bends.add(new GPoint(s[0] + s[2] / 2, s[1] - LOOP));
        bends.add(new GPoint(s[0] + s[2] + LOOP, s[1] - LOOP));
        bends.add(new GPoint(s[0] + s[2] + LOOP, s[1] + s[3] / 2));
        return bends;
    }

    /**
     * The outward direction of an anchored end: (dx, dy) of the side the anchor point lies on;
     * null when the end has no anchor or no outline.
     */
    private static GPoint side(double[] r, GPoint p, AnchorConstraint anchor) {
        if (r == null || anchor == null) {
            return null;
        }
        // Distances to the left, right, top and bottom sides, in that order; on a tie the earlier
        // side wins. For example, r = {0, 0, 100, 50} and p = (100, 20) give {100, 0, 20, 30}, so
        // the right side (1, 0).
        double[] d = {p.x - r[0], r[0] + r[2] - p.x, p.y - r[1], r[1] + r[3] - p.y};
        int min = 0;
        for (int i = 1; i < 4; i++) {
            if (Math.abs(d[i]) < Math.abs(d[min])) {
                min = i;
            }
        }
        return new GPoint(min == 0 ? -1 : min == 1 ? 1 : 0, min == 2 ? -1 : min == 3 ? 1 : 0);
    }

    /**
     * An orthogonal route from a to b through the bends. A free end (no anchor) moves along the
     * outline of its element so that the first segment is straight where it can; an anchored end
     * leaves its side at right angles, and when {@code directed} first goes LOOP straight out of
     * the side, then on at right angles to it.
     */
    private static List<GPoint> orthogonal(GPoint a, double[] s, GPoint sideA, List<GPoint> bends, GPoint b, double[] t, GPoint sideB, boolean directed) {
        List<GPoint> points = new ArrayList<>(bends);
        GPoint stubA = directed && sideA != null ? new GPoint(a.x + sideA.x * LOOP, a.y + sideA.y * LOOP) : null;
        GPoint stubB = directed && sideB != null ? new GPoint(b.x + sideB.x * LOOP, b.y + sideB.y * LOOP) : null;
        // Only when both ends are free, there are no bends and both ends have an outline.
        if (points.isEmpty() && sideA == null && sideB == null && s != null && t != null) {
            // Facing ends get one straight segment, in the middle of their common range.
            double lo = Math.max(s[0], t[0]), hi = Math.min(s[0] + s[2], t[0] + t[2]);
            if (lo <= hi) {
                // The shared x-range gives a vertical segment at the midpoint clamped into the
                // range. For example, x-ranges 0..100 and 50..150 with a.x = 50 and b.x = 100 give
                // x = 75.
                double x = Math.max(lo, Math.min(hi, (a.x + b.x) / 2));
                return new ArrayList<>(List.of(new GPoint(x, a.y), new GPoint(x, b.y)));
            }
            lo = Math.max(s[1], t[1]);
            hi = Math.min(s[1] + s[3], t[1] + t[3]);
            if (lo <= hi) {
                double y = Math.max(lo, Math.min(hi, (a.y + b.y) / 2));
                return new ArrayList<>(List.of(new GPoint(a.x, y), new GPoint(b.x, y)));
            }
        }
        // Stubs exist only for directed anchored ends, which bring their own bend, so no S-shape
        // is added for them.
        if (points.isEmpty() && stubA == null && stubB == null && a.x != b.x && a.y != b.y) {
            // An S-shaped route along the larger distance, unless an anchor fixes the direction.
            boolean horizontal = sideA != null ? sideA.x != 0 : sideB != null ? sideB.x != 0 : Math.abs(b.x - a.x) >= Math.abs(b.y - a.y);
            double mx = (a.x + b.x) / 2, my = (a.y + b.y) / 2;
            if (sideA != null && sideB != null && (sideA.x != 0) != (sideB.x != 0)) {
                // Anchored on sides at right angles: one corner, so each end meets its side square.
                points.add(horizontal ? new GPoint(b.x, a.y) : new GPoint(a.x, b.y));
            } else {
                points.add(horizontal ? new GPoint(mx, a.y) : new GPoint(a.x, my));
                points.add(horizontal ? new GPoint(mx, b.y) : new GPoint(b.x, my));
            }
        }
        List<GPoint> route = new ArrayList<>();
        if (stubA != null) {
            route.add(a);
            route.add(stubA);
        } else {
            route.addAll(end(a, s, sideA, !points.isEmpty() ? points.get(0) : stubB != null ? stubB : b));
        }
        // After a stub the route turns at right angles to the side.
        boolean verticalFirst = stubA != null && sideA.x != 0;
        for (GPoint p : points) {
            corner(route, p, verticalFirst);
            verticalFirst = false;
        }
        if (stubB != null) {
            // Entering stubB, the last segment runs at right angles to the target's side, the same
            // way the stub leaves the source side.
            corner(route, stubB, stubA != null && points.isEmpty() ? verticalFirst : sideB.y != 0);
            append(route, b);
        } else {
            // Built from the target toward the route's last point, then reversed, so the target
            // end gets the same treatment as the source end.
            List<GPoint> last = end(b, t, sideB, route.get(route.size() - 1));
            Collections.reverse(last);
            for (GPoint p : last) {
                corner(route, p, false);
            }
        }
        return route;
    }

    /** The first points of an orthogonal route from the end at p toward next. */
    private static List<GPoint> end(GPoint p, double[] r, GPoint side, GPoint next) {
        List<GPoint> points = new ArrayList<>();
        // A free end slides along its outline to line up with the next point when that point lies
        // within the outline's x- or y-range, so the first segment is straight.
        if (side == null && r != null && p.x != next.x && p.y != next.y) {
            if (next.x >= r[0] && next.x <= r[0] + r[2]) {
                points.add(new GPoint(next.x, p.y));
                return points;
            } else if (next.y >= r[1] && next.y <= r[1] + r[3]) {
                points.add(new GPoint(p.x, next.y));
                return points;
            }
        }
        points.add(p);
        // An anchored end that is not in line with the next point leaves horizontally from a left
        // or right side and vertically from a top or bottom side.
        if (side != null && p.x != next.x && p.y != next.y) {
            // Leave along the side's normal first.
            points.add(side.x != 0 ? new GPoint(next.x, p.y) : new GPoint(p.x, next.y));
        }
        return points;
    }

    /** Appends p, with a corner first when it is not in line with the last point. */
    private static void corner(List<GPoint> route, GPoint p, boolean verticalFirst) {
        GPoint last = route.get(route.size() - 1);
        // Without a corner the segment would be diagonal.
        if (last.x != p.x && last.y != p.y) {
            append(route, verticalFirst ? new GPoint(last.x, p.y) : new GPoint(p.x, last.y));
        }
        append(route, p);
    }

    /** Appends p unless it repeats the last point, which is dropped when p goes straight on. */
    private static void append(List<GPoint> route, GPoint p) {
        int n = route.size();
        GPoint last = route.get(n - 1);
        if (last.x == p.x && last.y == p.y) {
            return;
        }
        if (n > 1) {
            GPoint before = route.get(n - 2);
            // A middle point lying in line between its neighbours and heading the same way is
            // removed. For example, (0,0), (0,5) followed by (0,10) leaves (0,0), (0,10); a
            // reversal keeps the point.
            if ((before.x == last.x && last.x == p.x && (last.y - before.y) * (p.y - last.y) >= 0)
                    || (before.y == last.y && last.y == p.y && (last.x - before.x) * (p.x - last.x) >= 0)) {
                route.remove(n - 1);
            }
        }
        route.add(p);
    }

    /** x, y, width, height and (as a fifth value, 1) an oval flag of the element's outline. */
    private double[] outline(Object element) {
        if (!(element instanceof Shape)) {
            return null;
        }
        double[] r = diagramBounds(element);
        if (r == null) {
            return null;
        }
        boolean oval = element instanceof GraphicalShape && ((GraphicalShape) element).getGraphicalElement() instanceof Ellipse;
        // The fifth value selects the ellipse tests in inside and exit.
        return new double[] {r[0], r[1], r[2], r[3], oval ? 1 : 0};
    }

    /**
     * The route without the points hidden inside its end elements, its first and last segments cut
     * where they cross the outlines.
     */
    private static List<GPoint> clip(List<GPoint> full, double[] s, double[] t) {
        int first = 0, last = full.size() - 1;
        // Leading points strictly inside the source are dropped, but at least two points always
        // remain, so the first segment can still be cut at the outline.
        while (first < last - 1 && inside(s, full.get(first + 1))) {
            first++;
        }
        while (last > first + 1 && inside(t, full.get(last - 1))) {
            last--;
        }
        List<GPoint> visible = new ArrayList<>();
        for (int i = first; i <= last; i++) {
            // Copies, so the full and the visible route do not share point objects.
            visible.add(full.get(i).clone());
        }
        int n = visible.size();
        // Cuts the first segment only when it actually crosses the outline, that is, when its
        // first point is inside and its second outside.
        if (n >= 2 && inside(s, visible.get(0)) && !inside(s, visible.get(1))) {
            visible.set(0, exit(s, visible.get(0), visible.get(1)));
        }
        if (n >= 2 && inside(t, visible.get(n - 1)) && !inside(t, visible.get(n - 2))) {
            visible.set(n - 1, exit(t, visible.get(n - 1), visible.get(n - 2)));
        }
        return visible;
    }

    /** Whether p lies strictly inside the outline (a point on it is outside). */
    private static boolean inside(double[] r, GPoint p) {
        if (r == null) {
            return false;
        }
        if (r[4] != 0) {
            double rx = r[2] / 2, ry = r[3] / 2, dx = (p.x - r[0] - rx) / rx, dy = (p.y - r[1] - ry) / ry;
            // The tolerance makes a point lying on the ellipse, up to rounding, count as outside,
            // matching the rectangle test.
            return dx * dx + dy * dy < 1 - 1e-9;
        }
        return p.x > r[0] && p.x < r[0] + r[2] && p.y > r[1] && p.y < r[1] + r[3];
    }

    /** Where the segment from p (inside) to q (outside) crosses the outline. */
    private static GPoint exit(double[] r, GPoint p, GPoint q) {
        double dx = q.x - p.x, dy = q.y - p.y, t;
        if (r[4] != 0) {
            // Largest root of |((p + t d) - c) / radii| = 1.
            double rx = r[2] / 2, ry = r[3] / 2, px = (p.x - r[0] - rx) / rx, py = (p.y - r[1] - ry) / ry;
            double ux = dx / rx, uy = dy / ry, qa = ux * ux + uy * uy, qb = 2 * (px * ux + py * uy), qc = px * px + py * py - 1;
            // With p inside, qc is negative, so the roots have opposite signs and the larger one
            // is the crossing ahead of p toward q.
            t = (-qb + Math.sqrt(qb * qb - 4 * qa * qc)) / (2 * qa);
        } else {
            // A direction component of zero never reaches that pair of sides, so MAX_VALUE leaves
            // the other axis to decide. For example, r = {0, 0, 10, 10}, p = (5, 5), q = (15, 5)
            // gives tx = 0.5 and the exit (10, 5).
            double tx = dx > 0 ? (r[0] + r[2] - p.x) / dx : dx < 0 ? (r[0] - p.x) / dx : Double.MAX_VALUE;
            double ty = dy > 0 ? (r[1] + r[3] - p.y) / dy : dy < 0 ? (r[1] - p.y) / dy : Double.MAX_VALUE;
            t = Math.min(tx, ty);
        }
        // Clamping keeps the result on the segment from p to q.
        t = Math.max(0, Math.min(1, t));
        return new GPoint(p.x + t * dx, p.y + t * dy);
    }

    // --- write-back ---

    private Command createLayoutCommand(TransactionalEditingDomain domain) {
        CompoundCommand command = new CompoundCommand();
        // Iterates over a copy because getBounds and getVisibleRoute add to laidOut while the loop
        // runs.
        for (Object element : new ArrayList<>(laidOut)) {
            if (element instanceof Shape) {
                Bounds b = getBounds(element);
                if (b != null && !EcoreUtils.isEqual(b, ((Shape) element).getBounds())) {
                    command.append(CommandFactory.createSetCommand(domain, (Shape) element, DIPackage.Literals.SHAPE__BOUNDS, b));
                }
            } else if (element instanceof Edge) {
                List<Point> route = getVisibleRoute(element);
                // Empty routes and routes equal to the stored waypoints produce no command.
                if (!route.isEmpty() && !EcoreUtils.samePoints(route, ((Edge) element).getWaypoints())) {
                    command.append(CommandFactory.createSetCommand(domain, (Edge) element, DIPackage.Literals.EDGE__WAYPOINTS, route));
                }
            }
        }
        // Never null, so callers can always execute the result.
        return command.isEmpty() ? IdentityCommand.INSTANCE : command.unwrap();
    }

    private static Bounds bounds(double[] r, Point offset) {
        double dx = offset == null ? 0 : offset.getX(), dy = offset == null ? 0 : offset.getY();
        return DCFactory.eINSTANCE.createBounds(r[0] + dx, r[1] + dy, r[2], r[3]);
    }

    private static Point point(double x, double y, Point offset) {
        return DCFactory.eINSTANCE.createPoint(x + (offset == null ? 0 : offset.getX()), y + (offset == null ? 0 : offset.getY()));
    }
}
