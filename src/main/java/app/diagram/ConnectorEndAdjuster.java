/*
 * Edge handle that re-anchors a connector's end on its node side when the user drags the first or
 * last segment. The two reconnect methods read the hit state and route inherited from
 * EdgeHandleLayout. They build new SideAnchor values with createAnchorAt and computeRatio, and
 * return EMF commands. When the drag is not on the matching end segment, or no point is selected,
 * they return IdentityCommand, so the model is unchanged. adjustConstraint separately recentres
 * side anchors.
 */
package app.diagram;

import com.google.common.collect.Iterables;

import net.dalvavo.dd.dc.Point;
import net.dalvavo.golf.geom2D.GPoint;
import net.dalvavo.golf.geom2D.Rectangle2D;
import net.dalvavo.notation.AnchorConstraint;
import net.dalvavo.notation.Edge;
import net.dalvavo.notation.NotationFactory;
import net.dalvavo.notation.SideAnchor;
import net.dalvavo.notation.SideKind;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.IdentityCommand;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.util.TransactionUtil;

@SuppressWarnings("restriction")
public class ConnectorEndAdjuster extends EdgeHandleLayout {

	@Override
	protected AnchorConstraint adjustConstraint(AnchorConstraint beginCons) {
		// Only side anchors are recentred: the new anchor keeps the old side with ratio 0.5; any
		// other constraint goes to the superclass.
		if (beginCons instanceof SideAnchor) {
			SideAnchor sideAnchor = NotationFactory.eINSTANCE.createSideAnchor();
			sideAnchor.setSide(((SideAnchor) beginCons).getSide());
			sideAnchor.setRatio(0.5);
			return sideAnchor;
		}
		return super.adjustConstraint(beginCons);
	}

	@Override
	protected Command reconnectSourceCommand(Edge connector,
			LayoutCalculator calculator,
			Rectangle2D sourceBounds, Rectangle2D targetBounds) {

		GPoint selectedPoint = Iterables.getFirst(route.getSelectedPoints(), null);
		// Only a hit on line segment 0 or on knob 1 moves the source end.
		if (!isFirstSegmentLine() || selectedPoint == null) {
			return IdentityCommand.INSTANCE;
		}

		TransactionalEditingDomain editingDomain = TransactionUtil.getEditingDomain(connector);
		// createAnchorAt casts the current source anchor to SideAnchor, so the source end must
		// already use a side anchor.
		SideAnchor beginAnchor = createAnchorAt(connector.getSourceAnchor(), sourceBounds, selectedPoint);
		Command srcCmd = setStartConstraint(editingDomain, connector, beginAnchor, calculator);
		EList<Point> bendPoints = connector.getWaypoints();
		// 直線のみ、または直交経路の場合は終点側のアンカーも合わせる
		if (bendPoints.size() == 2 || PointChecks.isOrthogonal(GeometryUtil.toPoints(bendPoints))) {
			// Places the target anchor at the coordinate where the new source anchor lands, taken
			// along the target's side.
			Point endPt = calculator.getOffset(connector.getSource());
			Point anchorPt = calculator.getAnchorLocation(connector.getSource(), beginAnchor, endPt);
			Command targetCmd = setEndConstraint(editingDomain, connector,
					createAnchorAt(connector.getTargetAnchor(), targetBounds, GeometryUtil.toGeomPoint(anchorPt)), calculator);

			// The chained command applies the source change first, then the target change, as one
			// command.
			return srcCmd.chain(targetCmd);
		}
		return srcCmd;
	}

	@Override
	protected Command reconnectTargetCommand(Edge connector,
			LayoutCalculator calculator,
			Rectangle2D sourceBounds, Rectangle2D targetBounds) {
		// Lays out the current route only to count its points, which gives the index of the last
		// segment.
		Point offset = calculator.getOffset(connector);
		Point[] points = calculator.layoutEdge(connector, offset);
		GPoint[] epoints = GeometryUtil.toPoints(points);

		// With no selected point getLast gives null, like getFirst above.
		GPoint selectedPoint = Iterables.getLast(route.getSelectedPoints(), null);
		// With n route points the last segment has index n - 2; for example, 4 points give
		// segments 0 to 2, so a hit on line or knob 2 qualifies.
		if (!isLastSegmentLine(epoints) || selectedPoint == null) {
			return IdentityCommand.INSTANCE;
		}

		return setEndConstraint(TransactionUtil.getEditingDomain(connector),
				connector, createAnchorAt(connector.getTargetAnchor(), targetBounds, selectedPoint), calculator);
	}

	private SideAnchor createAnchorAt(AnchorConstraint cons, Rectangle2D bounds, GPoint selectedPoint) {
		SideAnchor beginSideAnchor = (SideAnchor) cons;
		SideKind sideKind = beginSideAnchor.getSide();
		double ratio = computeRatio(sideKind, selectedPoint, bounds);
		SideAnchor sideAnchor = NotationFactory.eINSTANCE.createSideAnchor();
		sideAnchor.setSide(sideKind);
		sideAnchor.setRatio(ratio);
		return sideAnchor;
	}

	/**
	 * Ratio of the point along the side's extent: for example, bounds x 100 and width 200 with
	 * point x 150 give 0.25.
	 */
	private double computeRatio(SideKind side, GPoint ep, Rectangle2D bounds) {
		double alongValue = 0;
		// kSv and kSw sides measure along x against the width; every other side measures along y
		// against the height.
		if (side == SideKind.kSv || side == SideKind.kSw) {
			alongValue = (ep.getX() - bounds.getX()) / bounds.getWidth();
		} else {
			alongValue = (ep.getY() - bounds.getY()) / bounds.getHeight();
		}
		// Clamps to 0.01..0.99 so the anchor stays inside the side; a point at x 90 in the example
		// above gives -0.05, stored as 0.01.
		return Math.min(0.99, Math.max(alongValue, 0.01));
	}

	private boolean isFirstSegmentLine() {
		return (isLine() && hitLineIndex == 0) ||
				(isKnob() && hitKnobIndex == 1);
	}

	private boolean isLastSegmentLine(final GPoint[] epoints) {
		// Uses the same index n - 2 for both line and knob hits.
		return (isLine() && hitLineIndex == epoints.length - 2) ||
				(isKnob() && hitKnobIndex == epoints.length - 2);
	}

	private boolean isKnob() {
		return handle == HandleType.VERTICAL_KNOB || handle == HandleType.HORIZONTAL_KNOB;
	}

	private boolean isLine() {
		return handle == HandleType.VERTICAL_LINE || handle == HandleType.HORIZONTAL_LINE;
	}
}
