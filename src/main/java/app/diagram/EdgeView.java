/*
 * Abstract view of a diagram edge that takes its line from the layout calculator's visible route
 * and delegates drawing and editing to a router picked by the edge's line-constraint type. update
 * rebuilds the router, requests layout and restyles. layoutChildren then pushes the route into the
 * router, builds jump arcs when the jump_line setting is on, and derives visibility from the
 * edge's ends. Jump lines are the other edges linked from the nearest Disposable ancestor; they
 * are added to the affected and style-affected sets. Several methods (getLayout, createFromPoints,
 * getPoints, getOutput) use the router directly and so need one to exist.
 */
package app.diagram;

import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import net.dalvavo.dd.dc.Point;
import net.dalvavo.dd.di.DiagramElement;
import net.dalvavo.emf.common.ecore.EcoreUtils;
import net.dalvavo.golf.geom2D.GPoint;
import net.dalvavo.notation.Curve;
import net.dalvavo.notation.DirectedRightAngleLine;
import net.dalvavo.notation.Edge;
import net.dalvavo.notation.Line;
import net.dalvavo.notation.LineConstraint;
import net.dalvavo.notation.RightAngleCurve;
import net.dalvavo.notation.RightAngleLine;
import net.dalvavo.notation.Shape;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class EdgeView<E extends Edge, T extends DiagramElement> extends ConnectableElement<E, T> implements EdgeNode {
	private static final Logger logger = LoggerFactory.getLogger(EdgeView.class);
	/**
	 * Assigned only by updateRouter, and null when there is no model or the edge has no line
	 * constraint.
	 */
	private EdgeViewBase router;

	public EdgeView(E model) {
		super(model);
	}

	@Override
	public void layoutChildren(LayoutCalculator layoutCalculator) {
		Edge model = (Edge) getNotifier();
		// A view with no model skips routing, but the superclass layout still runs.
		if (model != null) {
			List<Point> waypoints = getRoutePoints((E) model, layoutCalculator);
			if (waypoints != null && !waypoints.isEmpty()) {
				List<Point> old = model.getWaypoints();
				// Differing points cause dependent elements to be laid out again before the new
				// points are applied.
				boolean samePoints = EcoreUtils.samePoints(old, waypoints);
				if (!samePoints) {
					relayoutAffected();
				}

				applyPoints(waypoints);
				onRouted();
				updateVisibility();
			} else {
				// A null or empty route leaves the router's previous points, arcs and visibility
				// untouched.
				logger.warn("{} has no layout waypoints", model);
			}
		}
		super.layoutChildren(layoutCalculator);
	}

	@Override
	protected void update() {
		super.update();
		// The router is rebuilt before layout is requested, so the coming layoutChildren pushes
		// points into the router that matches the current constraint.
		updateRouter();
		requestLayout();
		restyleAffected();
	}

	@Override
	protected void checkNotStale() {
		super.checkNotStale();
		// The router refreshes from the model before it resets.
		refreshModel();
		resetModel();
	}

	protected void refreshModel() {
		if (router == null) {
			return;
		}
		router.refreshModel();
	}

	protected void resetModel() {
		if (router == null) {
			return;
		}
		router.resetModel();
	}

	@Override
	public void onChange(ModelChangeEvent event) {
		if (router == null) {
			return;
		}
		router.onChange(event);
	}

	protected void applyPoints(List<Point> waypoints) {
		// Listeners are notified of the new points even when there is no router to receive them.
		GPoint[] routePoints = GeometryUtil.toPoints(waypoints);
		if (router != null) {
			router.setPoints(routePoints);
		}
		firePointsChanged(waypoints);
	}

	@Override
	public void setIndex(int depth) {
		super.setIndex(depth);
		if (router == null) {
			return;
		}
		router.setIndex(depth);
	}

	protected List<Point> getRoutePoints(E model, LayoutCalculator layoutCalculator) {
		return layoutCalculator.getVisibleRoute(model);
	}

	@Deprecated
	protected EdgeViewBase createEdgeRouter() {
		if (getNotifier() == null) {
			return null;
		}

		EdgeViewBase oldRouter = getRouter();
		if (oldRouter != null && !oldRouter.isFreeLine((Edge) getNotifier())) {
			return oldRouter;
		}

		if (oldRouter != null) {
			removeFigures(oldRouter.getFigures());
		}

		if (((Edge) getNotifier()).getLineConstraint() == null) {
			return null;
		}

		EdgeViewBase newRouter = createRouter();
		addFigures(newRouter.getFigures());
		return newRouter;
	}

	public EdgeViewBase getRouter() {
		return router;
	}

	public EdgeViewBase createRouter() {
		// The constraint type picks the router class: Line, Curve, RightAngleLine,
		// DirectedRightAngleLine or RightAngleCurve.
		return new RouterSwitch(this)
				.doSwitch(((Edge) getNotifier()).getLineConstraint());
	}

	protected void updateRouter() {
		router = createEdgeRouter();
	}

	@Override
	public DiagramNode getLayout() {
		// The first LineView among the router's figures supplies the polyline; with none, the
		// superclass layout is used.
		Iterator<LineBase> it = getRouter().getFigures().iterator();
		while (it.hasNext()) {
			LineBase f = it.next();
			if (f instanceof LineView) {
				return createPolylineView(((LineView) f).getPoints());
			}
		}

		return super.getLayout();
	}

	@Override
	public DiagramNode createFromPoints(List<Point> waypoints) {
		if (waypoints == null || waypoints.isEmpty()) {
			return null;
		}
		// A null or empty route returns null without asking the router.
		return router.createLine(waypoints);
	}

	@Override
	public DiagramNode getPoints() {
		// A fresh calculator is used here rather than one from the caller.
		LayoutCalculator layoutCalculator = new LayoutCalculator();
		List<Point> waypoints = layoutCalculator.getVisibleRoute(getNotifier());
		
		LineBase feedbackLine = router.createLine(waypoints);
		// The instanceof test fails only when createLine returns null, which is then returned
		// without styling.
		if (feedbackLine instanceof LineBase) {
			feedbackLine.setCap((byte) 11);
			feedbackLine.setJoin((byte) 0);
		}
		return feedbackLine;
	}

	@Override
	public ElementView getParentElement() {
		return null;
	}

	@Override
	protected boolean isCurved(DiagramNode v) {
		if (v.getModel() instanceof Edge) {
			LineConstraint c = ((Edge) v.getModel()).getLineConstraint();
			// Only Curve and RightAngleCurve count as curved; such edges are neither routed for
			// jumps nor given line style on their first figure.
			return (c instanceof Curve || c instanceof RightAngleCurve);
		}
		return false;
	}

	@Override
	protected GPoint[] getPoints(DiagramNode v) {
		if (v instanceof EdgeView) {
			return ((EdgeView) v).getOutput().getPoints();
		}
		return null;
	}

	@Override
	protected List<? extends DiagramNode> getOtherLines() {
		// Candidates are the other edges linked from the nearest Disposable ancestor that sit at
		// this view's depth or deeper.
		return ElementUtil.findOfType(this, Disposable.class).getLinks().stream().filter(
				new Predicate<DiagramNode>() {
					@Override
					public boolean test(DiagramNode t) {
						return t.getModel() != getNotifier() && t.getModel() instanceof Edge && t.getDepth() >= getDepth();
					}
				}).collect(Collectors.toList());
	}

	@Override
	protected boolean shouldRoute(DiagramNode v) {
		return (v.isVisible() && !isCurved(v));
	}

	@Override
	protected LineModel getOutput() {
		return router.getFigure();
	}

	@Override
	protected boolean isExcluded(GPoint location, int level, List<?> lines) {
		// A location is excluded if it falls inside the bounds of a shape-backed line at or below
		// the given level that is filled either with no fill colour or with a fully opaque one
		// (alpha 255).
		for (LineBase fig : Iterables.filter(lines, LineBase.class)) {
			DiagramElement element = getDiagramElement(fig);
			if (element == null)
				continue;

			if (((Shape) element).getBounds() == null)
				continue;

			if (GeometryUtil.toRectangle(((Shape) element).getBounds()).contains(location)) {
				if (fig.getDepth() <= level) {
					if (fig.isFilled()) {
						if (fig.getFillColor() == null) {
							return true;
						} else if (fig.getFillColor().getAlpha() == 255) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	@Override
	protected List<?> getExclusions() {
		List<LineBase> others = new ArrayList<LineBase>();
		List<DiagramNode> siblings = getDiagram().getChildren();
		// Only siblings drawn before this view are scanned, as the loop stops on reaching itself,
		// and each shape contributes its first line child.
		for (DiagramNode v : siblings) {
			if (v == this) {
				break;
			}
			DiagramElement element = getDiagramElement(v);
			if (element instanceof Shape) {

				ElementStreams.ofType(v.getChildren(), LineBase.class).findFirst().ifPresent(others::add);
			}
		}

		return others;
	}

	@Override
	protected void prepareRouting() {
		LineModel output = getOutput();

		// Each arc keeps its own bounds and mirrors the output line's depth, style and visibility,
		// and is made read-only and unselectable.
		for (LabelView lv : arcs) {
			lv.setModel(output.getModel());
			lv.setIndex(output.getDepth());
			lv.setLineWidth(output.getLineWidth());
			ModelUpdater.applyFillColor(lv, lv.getModel(), (byte) 2);
			lv.setColor(output.getColor());
			lv.setFont(output.getFont());
			lv.setVisible(output.isVisible());
			lv.setEditable(false);
			lv.setSelectable(false);
			addChild(lv);
		}
	}

	private DiagramElement getDiagramElement(DiagramNode v) {
		return (v.getModel() instanceof DiagramElement) ? (DiagramElement) v.getModel()
				: null;
	}

	@Override
	public void onRouted() {
		// Old arcs are cleared first, so a curved, hidden or jump-disabled edge shows none.
		clearArcs();
		if (!shouldRoute(this)) {
			return;
		}

		if (!Settings.INSTANCE.getBoolean("diagram.editor.jump_line")) {
			return;
		}

		// The jumps are applied to the line before the arcs are built from them and added.
		Map jumps = computeJumps();
		applyJumps(jumps);
		createArcs(jumps);
		prepareRouting();
	}

	@Override
	protected Iterable<? extends DiagramElement> getAffectedElements(boolean includeRoute) {
		Iterable<? extends DiagramElement> elements = super.getAffectedElements(includeRoute);
		if (includeRoute && Settings.INSTANCE.getBoolean("diagram.editor.jump_line")) {
			// Unlike getOtherLines, this takes every other linked edge regardless of depth.
			return Iterables.concat(elements, collectJumpLines());
		}
		return elements;
	}

	@Override
	protected Iterable<? extends DiagramElement> getStyleAffectedElements() {
		Iterable<? extends DiagramElement> elements = super.getStyleAffectedElements();
		if (!Settings.INSTANCE.getBoolean("diagram.editor.jump_line")) {
			return elements;
		}
		return Iterables.concat(elements, collectJumpLines());
	}

	private Iterable<Edge> collectJumpLines() {
		return ElementUtil.findOfType(this, Disposable.class).getLinks().stream().filter(
				new Predicate<DiagramNode>() {
					@Override
					public boolean test(DiagramNode t) {
						return t.getModel() != getNotifier() && t.getModel() instanceof Edge;
					}
				}).map(
				new Function<DiagramNode, Edge>() {
					@Override
					public Edge apply(DiagramNode t) {
						return (Edge) t.getModel();
					}
				}).collect(Collectors.toList());
	}

	@Override
	protected void applyShapeStyle(LineBase figure) {
		// Every figure gets line style, except that a curved edge's first router figure is
		// skipped.
		if (!isCurved(this) || router == null || router.getFigures().isEmpty()
				|| figure != router.getFigures().get(0)) {
			applyLineStyle(figure);
		}
	}

	protected void updateVisibility() {
		Edge edge = (Edge) getNotifier();
		if (edge != null) {
			setVisible(isElementVisible(edge));
		}
	}

	protected boolean isElementVisible(DiagramElement element) {
		// An edge is visible only if both its ends are; the check recurses through edges ending on
		// edges, and any other element, including null, counts as visible.
		if (element instanceof Shape) {
			return ((Shape) element).isVisible();
		} else if (element instanceof Edge) {
			Edge edge = (Edge) element;
			return isElementVisible(edge.getSource()) && isElementVisible(edge.getTarget());
		} else {
			return true;
		}
	}

	/**
	 * Contract for per-constraint routers: each owns the figures drawn for an edge, takes route
	 * points, builds preview lines and makes the repointer used by DiagramView.
	 */
	public static abstract class EdgeViewBase {
		protected static final byte ANCHOR_KIND_A = 2;
		protected static final byte ANCHOR_KIND_B = 2;
		protected static final byte ANCHOR_KIND_C = 2;

		protected static final byte ROUTE_KIND_A = 7;
		protected static final byte ROUTE_KIND_B = 8;

		public abstract List<LineBase> getFigures();

		public abstract LineModel getFigure();

		public abstract LineBase createLine(List<Point> waypoints);

		public abstract void setPoints(GPoint[] points);

		public abstract void refreshModel();

		public abstract void resetModel();

		public abstract void refreshRoute();

		public abstract void setIndex(int order);

		@Deprecated
		public final void setFlag(byte anchorKindC, int pointIndex) {

		}

		public abstract void moveSegment(int position, int segment);

		public abstract int findSegmentIndex(int position);

		public abstract void onChange(ModelChangeEvent event);

		public abstract boolean isFreeLine(Edge edge);

		public abstract DiagramView.EdgeHandleBase createRepointer();

		protected void applyCurve(CurveFigure figure, GPoint[] points) {
			// Four or more points use the first two and last two as start, controls and end; with
			// points p0 to p4 the curve is p0, p1, p3, p4, and p2 is ignored. Three points use the
			// middle one as both controls, and fewer give a straight curve between the ends.
			int size = points.length;
			if (size >= 4) {
				figure.setCurve(points[0].x, points[0].y, points[1].x, points[1].y, points[(size - 2)].x,
						points[(size - 2)].y, points[(size - 1)].x, points[(size - 1)].y);
			} else if (points.length == 3) {
				figure.setCurve(points[0].x, points[0].y, points[1].x, points[1].y, points[1].x, points[1].y,
						points[(size - 1)].x, points[(size - 1)].y);
			} else {
				figure.setCurve(points[0].x, points[0].y, points[0].x, points[0].y, points[(size - 1)].x,
						points[(size - 1)].y, points[(size - 1)].x, points[(size - 1)].y);
			}
		}
	}

	protected static class RouterSwitch extends RouterVisitor<EdgeView.EdgeViewBase> {
		/**
		 * Each visit builds a router for this owner, passing the owner's model cast to Edge.
		 */
		protected EdgeView<?, ?> owner;

		public RouterSwitch(EdgeView<?, ?> owner) {
			this.owner = Objects.requireNonNull(owner, "owner");
		}

		@Override
		public EdgeView.EdgeViewBase visit(Line source) {
			return new PlainEdgeController((Edge) owner.getNotifier(), owner);
		}

		@Override
		public EdgeView.EdgeViewBase visit(Curve source) {
			return new CurvedEdgeEditPart((Edge) owner.getNotifier(), owner);
		}

		@Override
		public EdgeView.EdgeViewBase visit(RightAngleLine source) {
			return new EdgeLineAdapter((Edge) owner.getNotifier(), owner);
		}

		@Override
		public EdgeView.EdgeViewBase visit(DirectedRightAngleLine source) {
			return new ConnectionEditPart((Edge) owner.getNotifier(), owner);
		}

		@Override
		public EdgeView.EdgeViewBase visit(RightAngleCurve source) {
			return new CurvedEdgeController((Edge) owner.getNotifier(), owner);
		}
	}
}
