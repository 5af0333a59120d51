/*
 * Tracks a drag on an edge in two steps. createRoute tests the press point against the edge's
 * visible route, records what was hit in hitType, segmentIndex and lineIndex, and builds a
 * RoutePath whose first selected point follows the pointer. createRepointCommand then reads that
 * state together with the inherited route and turns it into EMF commands: reconnecting the start
 * or end to another element, replacing waypoints, or updating bounds. clear resets the state, so
 * createRoute must run before a command is built.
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

/**
 * A {@link DiagramView.EdgeHandleBase} implementation for dragging knobs, lines and curves of an
 * edge.
 */
public class EdgeKnobTracker extends DiagramView.EdgeHandleBase {

    /**
     * Clicked point type.
     * 
     */
    private enum HitType {
        NONE, START_KNOB, MIDDLE_KNOB, END_KNOB, LINE, CONTROL_LINE, CURVE;
    }

    // Clicked point type.
    private HitType hitType = HitType.NONE;

    // Hit tolerance passed to the hit tests
    private static final int KNOB_SIZE = 10;

    // Index of the selected point
    private int segmentIndex = -1;
    // Index of the selected line segment
    private int lineIndex = -1;

    /**
     * Returns a flag.<br>
     * The flag determines whether anchors are enabled.
     * 
     * @return returns true if anchor is enabled.
     */
    @Override
    protected boolean isAnchorEnabled() {
        // Anchors apply only while dragging the start or end knob; middle knobs, lines and curves
        // never use them.
        return hitType == HitType.START_KNOB || hitType == HitType.END_KNOB;
    }

    @Override
    protected void clear() {
        super.clear();
        // After a reset, createRepointCommand returns UnexecutableCommand until createRoute
        // records a new hit.
        hitType = HitType.NONE;
        segmentIndex = -1;
        lineIndex = -1;
    }

    /**
     * Creates and returns a route path.<br>
     * 
     * @param edge
     *            the shape edge.
     * @param absStart
     *            a start point.
     * @param absEnd
     *            the pointer location the dragged point moves to.
     * @return new route path.
     */
    @Override
    protected RoutePath createRoute(final Edge edge, final GPoint absStart, final GPoint absEnd) {
        // A fresh calculator supplies the offset and both routes for this edge.
        LayoutCalculator layoutCalculator = new LayoutCalculator();
        Point offset = layoutCalculator.getOffset(edge);

        // Hit tests use the visible route in origin, and the resulting indices are then used to
        // index the full route in points.
        GPoint[] origin = GeometryUtil.toPoints(layoutCalculator.getVisibleRoute(edge, offset));
        GPoint[] points = GeometryUtil.toPoints(layoutCalculator.getRoute(edge, offset));

        // Checks run in priority order: a knob beats a line segment, and a line segment beats the
        // curve.
        segmentIndex = findNearestPoint(absStart, origin, KNOB_SIZE);
        lineIndex = findIntersectingSegment(absStart, origin, KNOB_SIZE);
        // Yields -1, 1 or origin.length - 2, never 0, so segmentIndex - 1 below is never negative.
        // Fewer than three points give -1.
        int curveIndex = nearestSegment(absStart, origin, KNOB_SIZE);

        RoutePath result = null;
        if (segmentIndex != -1) {
            if (segmentIndex == 0) {
                // First point
                hitType = HitType.START_KNOB;
                result = new RoutePath(points, 0, 2, 0, 1);
            } else if (segmentIndex == points.length - 1) {
                // Last point
                hitType = HitType.END_KNOB;
                segmentIndex = points.length - 1;
                result = new RoutePath(points, segmentIndex - 1, 2, segmentIndex, 1);
            } else {
                // Middle point
                hitType = HitType.MIDDLE_KNOB;
                // For example, in a four-point route a press near point 2 gives MIDDLE_KNOB with
                // segmentIndex 2, and the path is built from index 1.
                result = new RoutePath(points, segmentIndex - 1, 3, segmentIndex, 1);
            }
        } else if (lineIndex != -1) {
            // On the line
            hitType = HitType.LINE;
            // For a LINE hit, the point halfway between the segment's two ends is inserted at
            // position 1; for example, ends at (0,0) and (10,20) give (5,10).
            result = new RoutePath(points, lineIndex, 2, lineIndex + 1, 0);
            // Add middle point to the result path
            result.insertPoint(1, new GPoint((points[lineIndex].x + points[lineIndex + 1].x) / 2,
                    (points[lineIndex].y + points[lineIndex + 1].y) / 2));
        } else if (curveIndex != -1) {
            // On the curve
            hitType = HitType.CURVE;
            // The curve index is stored in segmentIndex so that createRepointCommand handles CURVE
            // the same way as MIDDLE_KNOB.
            segmentIndex = curveIndex;
            result = new RoutePath(points, segmentIndex - 1, 3, segmentIndex, 1);
        } else {
            result = null;
        }
        // The first selected point moves to absEnd, the pointer's location.
        if (result != null) {
            result.getSelectedPoints().get(0).setLocation(absEnd);
        }
        return result;
    }

    /**
     * Create a re-point {@link Command} and return it.
     * 
     * @param newEdge
     *            a new edge.
     * @param retarget
     *            a edge target.
     * @param allowDirect
     *            true is allow direct point.
     * @param provider
     *            a layout provider.
     * @return it's the re-point command.
     * 
     */
    @Override
    protected Command createRepointCommand(final Edge newEdge,
            final DiagramElement retarget, final boolean allowDirect,
            final LayoutCalculator provider) {
        // A null edge or calculator throws NullPointerException with the given message.
        Objects.requireNonNull(newEdge, "targetEdge");
        Objects.requireNonNull(provider, "layoutCalculator");
        if (hitType == HitType.NONE) {
            return UnexecutableCommand.INSTANCE;
        }
        CompoundCommand compoundCommand = new CompoundCommand();
        Edge edge = newEdge;

        EditingDomain domain = AdapterFactoryEditingDomain.getEditingDomainFor(edge);

        // In the MIDDLE_KNOB, CURVE and LINE cases below, this list may have points removed.
        List<Point> innerPoints = route.getInnerPoints();

        GPoint[] allPoints = route.toMiddleArray();

        switch (hitType) {
        case START_KNOB:
            // Start knob
            if (retarget != null && retarget != edge) {
                // The new anchor sits at the first point of the dragged route.
                AnchorConstraint newConstraint = AnchorConstraintFactory.create(retarget,
                        GeometryUtil.toPoint(allPoints[0]));
                // Attaching to another edge always uses an anchor constraint.
                if (retarget instanceof Edge) {
                    compoundCommand.append(setStartConstraint(domain, edge, newConstraint,
                            provider));

                } else {
                    // When direct connection is allowed and the start moves to a different
                    // element, the constraint is removed; otherwise the anchor constraint is set.
                    if (allowDirect && retarget != edge.getSource()) {
                        compoundCommand.append(unsetStartConstraint(domain, edge, provider));
                    } else {
                        compoundCommand.append(setStartConstraint(domain, edge,
                                newConstraint, provider));
                    }
                }
                // The source element is changed only when the drop target differs from the current
                // source.
                if (retarget != edge.getSource()) {
                    compoundCommand.append(setStartElement(domain, edge, retarget, provider));

                }
            }
            break;
        case MIDDLE_KNOB: // fall through
        case CURVE:
            // Middle knob
            // Curve

            List<Point> pointList;
            if (edge.getSource() == retarget) {
                // Dropping on the source keeps inner points from segmentIndex onward, and dropping
                // on the target keeps points before segmentIndex - 1; for example, with five inner
                // points and segmentIndex 3, the source case keeps indices 3 and 4 and the target
                // case keeps 0 and 1.
                pointList = innerPoints.subList(segmentIndex, innerPoints.size());
            } else if (edge.getTarget() == retarget) {
                pointList = innerPoints.subList(0, segmentIndex - 1);
            } else {
                if (PointChecks.isCollinear(allPoints)) {
                    // If the whole route has become a straight line, the dragged point is removed.
                    innerPoints.remove(segmentIndex - 1);
                }
                pointList = innerPoints;
            }
            // When every kept point lies inside the source and target, the command updates bounds
            // instead of storing waypoints.
            if (allPointsInside(edge.getSource(), edge.getTarget(), pointList, provider)) {
                compoundCommand.append(createBoundsCommand(edge, edge.getSource(), provider));
            } else {
                compoundCommand.append(setWaypoints(domain, edge, pointList, provider));
            }
            break;
        case END_KNOB:
            // End knob
            if (retarget != null && retarget != edge) {
                // Mirrors the start knob case, using the last route point and the edge's target.
                AnchorConstraint newConstraint = AnchorConstraintFactory.create(retarget,
                        GeometryUtil.toPoint(allPoints[allPoints.length - 1]));
                if (retarget instanceof Edge) {
                    compoundCommand.append(setEndConstraint(domain, edge, newConstraint,
                            provider));
                } else {
                    if (allowDirect && retarget != edge.getTarget()) {
                        compoundCommand.append(unsetEndConstraint(domain, edge, provider));
                    } else {
                        compoundCommand.append(setEndConstraint(domain, edge,
                                newConstraint, provider));
                    }
                }
                if (retarget != edge.getTarget()) {
                    compoundCommand.append(setEndElement(domain, edge, retarget, provider));
                }
            }
            break;
        case LINE:
            List<Point> freePoints;
            if (edge.getSource() == retarget) {
                // Dropping on the source keeps inner points from lineIndex on, and dropping on the
                // target keeps those before lineIndex.
                freePoints = innerPoints.subList(lineIndex, innerPoints.size());
            } else if (edge.getTarget() == retarget) {
                freePoints = innerPoints.subList(0, lineIndex);
            } else {
                if (PointChecks.isCollinear(allPoints)) {
                    // An edge dragged into a straight line produces an executable command that
                    // changes nothing.
                    return IdentityCommand.INSTANCE;
                }

                if (innerPoints.size() > 2) {
                    // Keeps only the first and last inner points; for example, with five points
                    // the loop removes indices 3, 2 and 1 and leaves 0 and 4. Removing from the
                    // end first keeps the remaining indices valid.
                    for (int i = innerPoints.size() - 2; i >= 1; i--) {
                        innerPoints.remove(i);
                    }
                }
                freePoints = innerPoints;
            }
            if (allPointsInside(edge.getSource(), edge.getTarget(), freePoints, provider)) {
                compoundCommand.append(createBoundsCommand(edge, edge.getSource(), provider));
            } else {
                compoundCommand.append(setWaypoints(domain, edge, freePoints, provider));
            }
            break;
        default:
            // Covers every other hit type, including CONTROL_LINE.
            return UnexecutableCommand.INSTANCE;
        }
        return compoundCommand;
    }

    private int nearestSegment(final GPoint loc, final GPoint[] origin, final int size) {
        // With four or more points, returns whichever of the second and second-to-last points is
        // closer to loc, with ties going to the second-to-last; five points give 1 or 3. Three
        // points always give 1.
        if (origin.length >= 4) {
            if (loc.distance(origin[1]) < loc.distance(origin[origin.length - 2])) {
                return 1;
            } else {
                return origin.length - 2;
            }
        } else if (origin.length == 3) {
            return 1;
        } else {
            return -1;
        }
    }

}
