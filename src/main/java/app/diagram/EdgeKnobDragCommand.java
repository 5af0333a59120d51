/*
 * Turns a drag on an edge's knobs or segments into an EMF command. createRoute classifies the
 * press against the visible route as the start knob, the end knob, an inner knob or a segment. It
 * stores the kind and hit indices in fields and builds a RoutePath over the full route whose
 * selected point follows the pointer. createRepointCommand then reads those fields and the
 * inherited route, so it must run after createRoute on the same instance; clear returns the fields
 * to NONE and -1.
 */
package app.diagram;

import java.util.List;
import java.util.Objects;

import net.dalvavo.dd.dc.Point;
import net.dalvavo.dd.di.DiagramElement;
import net.dalvavo.golf.geom2D.GPoint;
import net.dalvavo.notation.AnchorConstraint;
import net.dalvavo.notation.Edge;
import net.dalvavo.notation.provider.AnchorConstraintFactory;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.CompoundCommand;
import org.eclipse.emf.common.command.IdentityCommand;
import org.eclipse.emf.common.command.UnexecutableCommand;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.domain.EditingDomain;

public class EdgeKnobDragCommand extends DiagramView.EdgeHandleBase {
    /**
     * LINE marks a press on a segment rather than on a knob.
     */
    private enum KnobKind {
        NONE, START_KNOB, MIDDLE_KNOB, END_KNOB, LINE
    }

    /**
     * Tolerance used both for the knob search and for the segment hit square.
     */
    private static final int HIT_TOLERANCE = 10;

    private KnobKind kind = KnobKind.NONE;
    /**
     * Indices into the visible route, set by createRoute; -1 means nothing was hit.
     */
    private int hitKnobIndex = -1;
    private int hitLineIndex = -1;

    /**
     * Only drags of the start and end knobs can attach the edge to another element.
     */
    @Override
    public boolean isAnchorEnabled() {
        return kind == KnobKind.START_KNOB || kind == KnobKind.END_KNOB;
    }

    @Override
    protected void clear() {
        super.clear();

        kind = KnobKind.NONE;
        hitKnobIndex = -1;
        hitLineIndex = -1;
    }

    @Override
    protected RoutePath createRoute(Edge model, GPoint startLocation, GPoint endLocation) {
        RoutePath res = null;

        LayoutCalculator layoutCalculator = new LayoutCalculator();

        Point offset = layoutCalculator.getOffset(model);
        // Hits are tested against the visible route, but the returned path covers the full route;
        // both use the same offset.
        GPoint[] start = GeometryUtil.toPoints(layoutCalculator.getVisibleRoute(model, offset));
        GPoint[] end = GeometryUtil.toPoints(layoutCalculator.getRoute(model, offset));

        // Both lookups always run, and a knob hit takes priority over a segment hit.
        hitKnobIndex = findNearestPoint(startLocation, start, HIT_TOLERANCE);
        hitLineIndex = findIntersectingSegment(startLocation, start, HIT_TOLERANCE);

        if (hitKnobIndex != -1) {
            if (hitKnobIndex == 0) {
                kind = KnobKind.START_KNOB;
                res = new RoutePath(end, 0, 2, 0, 1);
            } else if (hitKnobIndex == end.length - 1) {
                kind = KnobKind.END_KNOB;
                res = new RoutePath(end, end.length - 2, 2, end.length - 1, 1);
            } else {
                kind = KnobKind.MIDDLE_KNOB;
                res = new RoutePath(end, hitKnobIndex - 1, 3, hitKnobIndex, 1);
            }
        } else if (hitLineIndex != -1) {
            res = new RoutePath(end, hitLineIndex, 2, hitLineIndex + 1, 0);
            // A segment drag adds a new point at the segment's midpoint, inserted at position 1:
            // segment (0,0)-(10,4) gets (5,2).
            res.insertPoint(1, new GPoint((end[hitLineIndex].x + end[hitLineIndex + 1].x) / 2.0, (end[hitLineIndex].y + end[hitLineIndex + 1].y) / 2.0));
            kind = KnobKind.LINE;
        }

        // If neither a knob nor a segment was hit, null is returned and kind is not changed.
        if (res != null) {
            res.getSelectedPoints().get(0).moveTo(endLocation);
        }

        return res;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Command createRepointCommand(Edge targetEdge, DiagramElement target, boolean allowDirect, LayoutCalculator layoutCalculator) {
        Objects.requireNonNull(targetEdge, "targetEdge");
        Objects.requireNonNull(layoutCalculator, "layoutCalculator");

        // A drag that createRoute never classified yields a command that cannot execute.
        if (kind == KnobKind.NONE) {
            return UnexecutableCommand.INSTANCE;
        }

        final CompoundCommand result = new CompoundCommand();
        EditingDomain domain = AdapterFactoryEditingDomain.getEditingDomainFor(targetEdge);
        // Both values come from the route built by createRoute, and the MIDDLE_KNOB case may
        // remove from inner in place.
        List<Point> inner = route.getInnerPoints();
        GPoint[] middle = route.toMiddleArray();

        switch (kind) {
        case START_KNOB:
            // Dropping on nothing or on the edge itself leaves the compound empty. This case edits
            // the start-side constraint and element through the setStart and unsetStart calls.
            if (target != null && target != targetEdge) {
                // The anchor is created from middle[0], converted back to a model point.
                AnchorConstraint part = AnchorConstraintFactory.create(target, GeometryUtil.toPoint(middle[0]));

                // An Edge target always gets a constraint. Any other target gets one unless
                // direct attachment is allowed and the target is not getSource(); then an existing
                // constraint is removed.
                if (target instanceof Edge) {
                    result.append(setStartConstraint(domain, targetEdge, part, layoutCalculator));
                } else if (!allowDirect || target == targetEdge.getSource()) {
                    result.append(setStartConstraint(domain, targetEdge, part, layoutCalculator));
                } else if (targetEdge.getSourceAnchor() != null) {
                    result.append(unsetStartConstraint(domain, targetEdge, layoutCalculator));
                }

                // The element reference is replaced only when the target differs from getSource().
                if (target != targetEdge.getSource()) {
                    result.append(setStartElement(domain, targetEdge, target, layoutCalculator));
                }
            }
            break;

        case MIDDLE_KNOB:
            List<Point> subPoints = null;

            // If target is getSource(), the points from hitKnobIndex on are kept. If target is getTarget(), the
            // points before hitKnobIndex - 1 are kept. Otherwise all points are kept, minus the
            // knob's point when the middle is degenerate.
            if (targetEdge.getSource() == target) {
                // With hitKnobIndex 2 and five inner points, a source drop keeps points 2 to 4 and
                // a target drop keeps only point 0. At hitKnobIndex 1, a target drop keeps no
                // points.
                subPoints = inner.subList(hitKnobIndex, inner.size());
            } else if (targetEdge.getTarget() == target) {
                subPoints = inner.subList(0, hitKnobIndex - 1);
            } else {
                if (PointChecks.isCollinear(middle)) {
                    inner.remove(hitKnobIndex - 1);
                }
                subPoints = inner;
            }

            // When allPointsInside holds for the kept points, the edge's bounds are rebuilt from
            // its source instead of those points being stored as waypoints.
            if (allPointsInside(targetEdge.getSource(), targetEdge.getTarget(), subPoints, layoutCalculator)) {
                result.append(createBoundsCommand(targetEdge, targetEdge.getSource(), layoutCalculator));
            } else {
                result.append(setWaypoints(domain, targetEdge, subPoints, layoutCalculator));
            }
            break;

        case END_KNOB:
            if (target != null && target != targetEdge) {
                // Mirrors START_KNOB on the end side. A non-Edge target that does not match
                // always unsets the end constraint, with no null check.
                AnchorConstraint part = AnchorConstraintFactory.create(target, GeometryUtil.toPoint(middle[middle.length - 1]));

                if (target instanceof Edge) {
                    result.append(setEndConstraint(domain, targetEdge, part, layoutCalculator));
                } else if (!allowDirect || target == targetEdge.getTarget()) {
                    result.append(setEndConstraint(domain, targetEdge, part, layoutCalculator));
                } else {
                    result.append(unsetEndConstraint(domain, targetEdge, layoutCalculator));
                }

                if (target != targetEdge.getTarget()) {
                    result.append(setEndElement(domain, targetEdge, target, layoutCalculator));
                }
            }
            break;

        case LINE:
            subPoints = null;

            // The segment index is used directly. With hitLineIndex 1, a source drop keeps inner
            // points from 1 on, and a target drop keeps only point 0.
            if (targetEdge.getSource() == target) {
                subPoints = inner.subList(hitLineIndex, inner.size());
            } else if (targetEdge.getTarget() == target) {
                subPoints = inner.subList(0, hitLineIndex);
            } else {
                // A collinear middle returns IdentityCommand, which changes nothing, in place of
                // the compound.
                if (PointChecks.isCollinear(middle)) {
                    return IdentityCommand.INSTANCE;
                }
                subPoints = inner;
            }

            if (allPointsInside(targetEdge.getSource(), targetEdge.getTarget(), subPoints, layoutCalculator)) {
                result.append(createBoundsCommand(targetEdge, targetEdge.getSource(), layoutCalculator));
            } else {
                result.append(setWaypoints(domain, targetEdge, subPoints, layoutCalculator));
            }
            break;
        default:
            return UnexecutableCommand.INSTANCE;
        }

        return result;
    }
}
