/*
 * Snaps a dragged group of diagram elements so its spacing to neighbouring elements becomes equal,
 * and builds guide lines that show the matched gaps. setTarget records the drag and collects the
 * bounds of the other qualifying views in the same layout. snapX and snapY then move the group's
 * bounding box by the proposed vector. They keep the objects that share its horizontal or vertical
 * strip and first try to centre the box in a gap between one object on each side; otherwise they
 * try to repeat a gap already found between two objects on one side. nearbyX and nearbyY are
 * written by the snap call and read by the spacing helpers it invokes.
 */
package app.diagram;

import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import net.dalvavo.dd.dc.Bounds;
import net.dalvavo.dd.dc.DCFactory;
import net.dalvavo.golf.geom2D.GPoint;
import net.dalvavo.golf.geom2D.Rectangle2D;
import net.dalvavo.jomt.jutil.ViewFactory;
import net.dalvavo.notation.NotationFactory;
import net.dalvavo.notation.Vector;

import org.eclipse.core.runtime.Adapters;
import org.eclipse.emf.transaction.util.TransactionUtil;

public class SpacingSnapper implements SnapHandler {
	/**
	 * Largest distance that nearestWithin will snap across, in the bounds' own coordinates: a
	 * candidate 6 away still snaps, one 6.5 away does not.
	 */
	private static final double snapTolerance = 6D;
	private DragTarget context;
	/**
	 * Candidate neighbour rectangles, rebuilt by every setTarget call and read by both snap
	 * methods.
	 */
	private Set<Rectangle2D> objectBounds = new HashSet<>();
	/**
	 * Set at the start of each snapX call and read by spacingDeltaX, so the X helpers only work
	 * inside a snapX call.
	 */
	private List<Rectangle2D> nearbyX;
	private List<Rectangle2D> nearbyY;

	/**
	 * Refuses the drag when any constraint is a FixedConstraint; an empty set is accepted.
	 */
	@Override
	public boolean accepts(Set<Constraint> constraints) {
		return !constraints.stream().anyMatch(FixedConstraint.class::isInstance);
	}

	/**
	 * Must run before snapX or snapY, which read context and objectBounds.
	 */
	@Override
	public void setTarget(DragTarget context) {
		this.context = context;
		rebuildObjectBounds();
	}

	/**
	 * Leaves objectBounds empty when nothing is dragged; otherwise walks every ElementView under
	 * the layout that encloses the first dragged element.
	 */
	private void rebuildObjectBounds() {
		objectBounds.clear();
		if (context.getElements().isEmpty()) {
			return;
		}
		ElementView v = context.getElements().get(0);
		AbstractDiagramLayout<?, ?> layout = v.findEnclosing(AbstractDiagramLayout.class);
		layout.forEachOfType(x -> {
			// Dragged elements and the layout itself are excluded so the group never measures
			// spacing against itself or its container.
			if (!context.getElements().contains(x) && x != layout) {
				if (TransactionUtil.getEditingDomain(x.getNotifier()) == null) {
					// Skip views whose notifier has no editing domain.
					return;
				}
				// A view only counts when it adapts to a DragResult.Factory whose created result
				// reports SpacingSnapper; views without a factory or with a null result are
				// skipped.
				DragResult.Factory f = Adapters.adapt(x, DragResult.Factory.class);
				if (f != null) {
					DragResult result = f.create();
					if (result != null
							&& result.isInstanceOf(SpacingSnapper.class)) {
						objectBounds.add(toRect(boundsOf(x)));
					}
				}
			}
		}, ElementView.class);
	}

	/**
	 * Uses a new LayoutCalculator on every call.
	 */
	private Bounds boundsOf(ElementView v) {
		return new LayoutCalculator().getBounds(v.getNotifier());
	}

	/**
	 * Returns the bounding box of all given views; the NaN seeds mark "no view yet", so an empty
	 * list yields NaN bounds. Example: x ranges 0..10 and 20..40 give x 0, width 40.
	 */
	private Bounds unionBounds(List<ElementView> views) {
		double minX = Double.NaN, minY = Double.NaN, maxX = Double.NaN, maxY = Double.NaN;
		for (ElementView x : views) {
			Rectangle2D r = toRect(boundsOf(x));
			if (Double.isNaN(minX)) {
				minX = r.getMinX();
				minY = r.getMinY();
				maxX = r.getMaxX();
				maxY = r.getMaxY();
			} else {
				minX = Math.min(minX, r.getMinX());
				minY = Math.min(minY, r.getMinY());
				maxX = Math.max(maxX, r.getMaxX());
				maxY = Math.max(maxY, r.getMaxY());
			}
		}
		return DCFactory.eINSTANCE.createBounds(minX, minY, maxX - minX, maxY - minY);
	}

	/**
	 * Returns a horizontal placement whose y is always 0, or null when fewer than two neighbours
	 * share the moved box's row or no candidate lies within snapTolerance.
	 */
	@Override
	public DragResult.Placement snapX(Vector vector, Set<Constraint> constraints) {
		Objects.requireNonNull(vector, "vector");
		Objects.requireNonNull(constraints, "constraints");

		Bounds bounds = unionBounds(context.getElements());
		Rectangle2D movedBounds = new Rectangle2D(bounds.getX() + vector.getX(), bounds.getY()
				+ vector.getY(), bounds.getWidth(), bounds.getHeight());
		// The strip spans the layout's full width at the box's height, so only objects beside the
		// box in the same row count as neighbours.
		Rectangle2D extended = spanX(movedBounds);
		nearbyX = objectBounds.stream().filter(extended::intersects).collect(
				Collectors.toList());
		if (nearbyX.size() < 2) {
			return null;
		}
		// Objects that overlap the box horizontally fall into neither list.
		List<Rectangle2D> leftObjects = nearbyX.stream().filter(o -> o.getMaxX() < movedBounds.getMinX()).collect(
				Collectors.toList());
		List<Rectangle2D> rightObjects = nearbyX.stream().filter(o -> movedBounds.getMaxX() < o.getMinX()).collect(
				Collectors.toList());
		SimpleEntry<Double, List<Supplier<DiagramNode>>> best = null;

		// Centring between a left and a right object wins whenever it finds a candidate, even if a
		// gap match would need a smaller move.
		best = alignCentersX(movedBounds, leftObjects, rightObjects);
		if (best != null) {
			Vector p = NotationFactory.eINSTANCE.createVector(vector.getX() + best.getKey(), 0D);
			return toSnapResult(p, best.getValue());
		}
		List<SimpleEntry<Double, List<Supplier<DiagramNode>>>> list = new ArrayList<>();
		list.add(alignLeftGap(movedBounds, leftObjects));
		list.add(alignRightGap(movedBounds, rightObjects));
		list = list.stream().filter(x -> x != null).collect(Collectors.toList());

		// Keeps the offset with the smallest magnitude; on a tie the first seen, the left gap, is
		// kept.
		double min = Double.NaN;
		for (SimpleEntry<Double, List<Supplier<DiagramNode>>> pair : list) {
			double dx = pair.getKey();
			if (Double.isNaN(min) || Math.abs(min) > Math.abs(dx)) {
				min = dx;
			}
		}
		if (Double.isNaN(min)) {
			return null;
		}
		final double dx = min;
		Vector p = NotationFactory.eINSTANCE.createVector(vector.getX() + dx, 0D);
		// Exact equality collects guides from both sides when the left and right offsets are
		// identical.
		return toSnapResult(
				p,
				list.stream().filter(pair -> pair.getKey() == dx).map(SimpleEntry::getValue).flatMap(
						l -> l.stream()).collect(Collectors.toList()));
	}

	/**
	 * getTarget builds a fresh DiagramNode and runs every supplier again on each call, so guide
	 * geometry is only computed when asked for.
	 */
	private DragResult.Placement toSnapResult(final Vector p, List<Supplier<DiagramNode>> refs) {
		return new DragResult.Placement() {
			@Override
			public Vector getPosition() {
				return p;
			}

			@Override
			public DiagramNode getTarget() {
				DiagramNode node = new DiagramNode();
				refs.stream().forEach(ref -> {
					node.addChild(ref.get());
				});
				return node;
			}
		};
	}

	/**
	 * Each ordered pair of left objects with a usable gap proposes a left edge for the box that
	 * repeats that gap after p. Example: q at x 0..30, p at 50..80 give gap 20 and candidate 100;
	 * a box whose left edge is at 103 snaps by -3.
	 */
	private SimpleEntry<Double, List<Supplier<DiagramNode>>> alignLeftGap(Rectangle2D bounds, List<Rectangle2D> leftObjects) {
		TreeSet<Double> set = new TreeSet<>();
		for (Rectangle2D p : leftObjects) {
			for (Rectangle2D q : leftObjects) {
				double dx = spacingDeltaX(p, q);
				if (!Double.isNaN(dx)) {
					set.add(p.getMaxX() + dx);
				}
			}
		}
		SimpleEntry<Double, Double> pair = nearestWithin(bounds.getMinX(),
				set);
		if (pair == null) {
			return null;
		}
		Rectangle2D shifted = new Rectangle2D(bounds.x + pair.getKey(),
				bounds.y, bounds.width, bounds.height);
		return new SimpleEntry<>(pair.getKey(),
				alignEdgesX(shifted, leftObjects));
	}

	/**
	 * Returns the clear horizontal gap from a to b, or NaN when they touch or overlap, when b lies
	 * outside a's row strip, or when a nearby object intersects the region between them.
	 */
	private double spacingDeltaX(Rectangle2D a, Rectangle2D b) {
		double dx = gapX(a, b);
		if (dx <= 0) {
			return Double.NaN;
		}
		Rectangle2D extended = spanX(a);
		if (!extended.intersects(b)) {
			return Double.NaN;
		}
		Rectangle2D q = intersectionRect(a, b);
		if (nearbyX.stream().anyMatch(q::intersects)) {
			return Double.NaN;
		}
		return dx;
	}

	/**
	 * Among the objects spaced from bounds by a gap that some object in the list also has from t,
	 * picks the smallest gap and gathers the chain of matches for it. If none qualifies, min stays
	 * NaN and, as NaN never equals anything, the result is empty.
	 */
	private List<Supplier<DiagramNode>> alignEdgesX(Rectangle2D bounds, List<Rectangle2D> list) {
		double min = Double.NaN;
		for (Rectangle2D t : list) {
			double dx = spacingDeltaX(bounds, t);
			if (Double.isNaN(dx)) {
				continue;
			}
			if (!hasMatchX(dx, t, list)) {
				continue;
			}
			if (Double.isNaN(min) || Math.abs(dx) < Math.abs(min)) {
				min = dx;
			}
		}
		return collectMatches(bounds, list, min);
	}

	/**
	 * For each object exactly dx away, adds a guide supplier and recurses from that object over
	 * the rest of the list, following a chain of equal gaps; the list shrinks by one per level, so
	 * recursion ends.
	 */
	private List<Supplier<DiagramNode>> collectMatches(Rectangle2D bounds, List<Rectangle2D> list,
			final double dx) {
		ArrayList<Supplier<DiagramNode>> result = new ArrayList<>();
		list.stream().filter(t -> spacingDeltaX(bounds, t) == dx).forEach(
				t -> {
					result.add(() -> buildXGuides(bounds, t));
					List<Rectangle2D> rest = list.stream().filter(q -> q != t).collect(
							Collectors.toList());
					result.addAll(collectMatches(t, rest, dx));
				});
		return result;
	}

	/**
	 * The list may contain bounds itself; its self gap is minus its width, which never equals a
	 * positive dx.
	 */
	private boolean hasMatchX(double dx, Rectangle2D bounds, List<Rectangle2D> list) {
		return list.stream().anyMatch(t -> dx == gapX(bounds, t));
	}

	/**
	 * Mirror of alignLeftGap: each gap proposes a right edge at p.getMinX() - dx, compared with
	 * the box's right edge.
	 */
	private SimpleEntry<Double, List<Supplier<DiagramNode>>> alignRightGap(Rectangle2D bounds, List<Rectangle2D> rightObjects) {
		TreeSet<Double> set = new TreeSet<>();
		for (Rectangle2D p : rightObjects) {
			for (Rectangle2D q : rightObjects) {
				double dx = spacingDeltaX(p, q);
				if (!Double.isNaN(dx)) {
					set.add(p.getMinX() - dx);
				}
			}
		}
		SimpleEntry<Double, Double> pair = nearestWithin(bounds.getMaxX(),
				set);
		if (pair == null) {
			return null;
		}
		Rectangle2D shifted = new Rectangle2D(bounds.x + pair.getKey(),
				bounds.y, bounds.width, bounds.height);
		return new SimpleEntry<>(pair.getKey(),
				alignEdgesX(shifted, rightObjects));
	}

	/**
	 * Each left and right pair proposes the midpoint of the space between them. Example: left
	 * 0..40 and right 100..140 give 70; a box of width 20 centred at 73 shifts by -3 to 60..80,
	 * leaving 20 on each side.
	 */
	private SimpleEntry<Double, List<Supplier<DiagramNode>>> alignCentersX(Rectangle2D bounds, List<Rectangle2D> leftObjects, List<Rectangle2D> rightObjects) {
		TreeSet<Double> set = new TreeSet<>();
		for (Rectangle2D p : leftObjects) {
			for (Rectangle2D n : rightObjects) {
				set.add(overlapCenterX(p, n));
			}
		}
		SimpleEntry<Double, Double> pair = nearestWithin(bounds.getCenterX(),
				set);
		if (pair == null) {
			return null;
		}
		double min = Double.NaN;
		Rectangle2D shifted = new Rectangle2D(bounds.x + pair.getKey(),
				bounds.y, bounds.width, bounds.height);
		// Every pair whose midpoint equals the chosen one is matched, so min is set at least once;
		// the smallest gap to a left object is the spacing the guides look for.
		for (Rectangle2D p : leftObjects) {
			for (Rectangle2D n : rightObjects) {
				if (pair.getValue().equals(overlapCenterX(p, n))) {
					double dx = gapX(p, shifted);
					if (Double.isNaN(min) || Math.abs(dx) < Math.abs(min)) {
						min = dx;
					}
				}
			}
		}
		List<Supplier<DiagramNode>> list = new ArrayList<>();
		list.addAll(collectMatches(shifted, leftObjects, min));
		list.addAll(collectMatches(shifted, rightObjects, min));
		return new SimpleEntry<>(pair.getKey(), list);
	}

	/**
	 * Guides span the space between the two rectangles: an arrowed line across it at mid-height
	 * and a vertical line at each end.
	 */
	private DiagramNode buildXGuides(Rectangle2D bounds, Rectangle2D other) {
		DiagramNode node = new DiagramNode();
		Rectangle2D intersection = intersectionRect(bounds, other);
		node.addChild(buildLine(intersection.getMinX(), intersection.getCenterY(), intersection.getMaxX(), intersection.getCenterY()));
		node.addChild(buildGuideLine(intersection.getMinX(), intersection.getMinY(), intersection.getMinX(), intersection.getMaxY()));
		node.addChild(buildGuideLine(intersection.getMaxX(), intersection.getMinY(), intersection.getMaxX(), intersection.getMaxY()));
		return node;
	}

	/**
	 * Arrowed measurement line; both ends get arrow type 17.
	 */
	private LineView buildLine(double x1, double y1, double x2, double y2) {
		GPoint[] result = new GPoint[] { new GPoint(x1, y1), new GPoint(x2, y2) };
		LineView l = new LineView();
		l.setColor(ViewFactory.getInstance().createRgbColor(255, 20, 20));
		l.setRoutingStyle((byte) 0);
		l.setBendpointStyle((byte) 1);
		l.setLineWidth(2);
		l.setArrowType(0, 17);
		l.setArrowType(1, 17);
		l.setPoints(result);
		return l;
	}

	/**
	 * Plain line without arrow settings, used for the end markers.
	 */
	private LineModel buildGuideLine(double x1, double y1, double x2, double y2) {
		GPoint[] result = new GPoint[] { new GPoint(x1, y1), new GPoint(x2, y2) };
		LineModel l = new LineModel();
		l.setColor(ViewFactory.getInstance().createRgbColor(128, 128, 105));
		l.setRoutingStyle((byte) 0);
		l.setBendpointStyle((byte) 1);
		l.setLineWidth(2);
		l.setPoints(result);
		return l;
	}

	/**
	 * For a left p and right n this is the midpoint of the space between them, since the larger
	 * minX is n's left edge and the smaller maxX is p's right edge.
	 */
	private Double overlapCenterX(Rectangle2D p, Rectangle2D n) {
		double left = Math.max(p.getMinX(), n.getMinX());
		return (Math.min(p.getMaxX(), n.getMaxX()) + left) / 2D;
	}

	private Double overlapCenterY(Rectangle2D p, Rectangle2D n) {
		double top = Math.max(p.getMinY(), n.getMinY());
		return (Math.min(p.getMaxY(), n.getMaxY()) + top) / 2D;
	}

	// Returns the offset to the nearest value within the snap tolerance, paired with that value.
	private SimpleEntry<Double, Double> nearestWithin(double value,
			TreeSet<Double> set) {
		if (set.isEmpty()) {
			return null;
		}
		// floor and ceiling give the neighbours below and above value; when value lies outside the
		// set the end element is used. A tie picks the lower one.
		double min = set.first() < value ? set.floor(value) : set.first();
		double max = set.last() > value ? set.ceiling(value) : set.last();
		double nearest = Math.abs(min - value) <= Math.abs(max - value)
				? min
				: max;
		if (Math.abs(nearest - value) <= snapTolerance) {
			return new SimpleEntry<>(nearest - value, nearest);
		}
		return null;
	}

	/**
	 * Algebraically the larger minX minus the smaller maxX: the clear gap when the rectangles are
	 * apart, negative when they overlap. Example: 0..30 and 50..80 give 20.
	 */
	private double gapX(Rectangle2D p, Rectangle2D n) {
		return (Math.max(p.getMinX(), n.getMinX()) - overlapCenterX(p, n)) * 2D;
	}

	private Rectangle2D toRect(Bounds bounds) {
		return new Rectangle2D(bounds.getX(), bounds.getY(),
				bounds.getWidth(), bounds.getHeight());
	}

	/**
	 * Uses the layout's x and width with the given rectangle's y and height.
	 */
	private Rectangle2D spanX(Rectangle2D bounds) {
		Bounds r = context.getLayout().getBounds();
		return new Rectangle2D(r.getX(), bounds.y, r.getWidth(), bounds.height);
	}

	/**
	 * Vertical counterpart of snapX; the returned x is always 0 and nearbyY is set here for
	 * spacingDeltaY.
	 */
	@Override
	public DragResult.Placement snapY(Vector vector, Set<Constraint> constraints) {
		Objects.requireNonNull(vector, "vector");
		Objects.requireNonNull(constraints, "constraints");

		Bounds bounds = unionBounds(context.getElements());
		Rectangle2D movedBounds = new Rectangle2D(bounds.getX() + vector.getX(), bounds.getY()
				+ vector.getY(), bounds.getWidth(), bounds.getHeight());
		Rectangle2D extended = spanY(movedBounds);
		nearbyY = objectBounds.stream().filter(extended::intersects).collect(
				Collectors.toList());
		if (nearbyY.size() < 2) {
			return null;
		}
		List<Rectangle2D> upperObjects = nearbyY.stream().filter(o -> o.getMaxY() < movedBounds.getMinY()).collect(
				Collectors.toList());
		List<Rectangle2D> lowerObjects = nearbyY.stream().filter(o -> movedBounds.getMaxY() < o.getMinY()).collect(
				Collectors.toList());
		SimpleEntry<Double, List<Supplier<DiagramNode>>> best = null;

		// As in snapX, centring between an upper and a lower object takes priority over gap
		// matching.
		best = alignCentersY(movedBounds, upperObjects, lowerObjects);
		if (best != null) {
			Vector p = NotationFactory.eINSTANCE.createVector(0D,
					vector.getY() + best.getKey());
			return toSnapResult(p, best.getValue());
		}
		List<SimpleEntry<Double, List<Supplier<DiagramNode>>>> list = new ArrayList<>();
		list.add(distributeTop(movedBounds, upperObjects));
		list.add(distributeBottom(movedBounds, lowerObjects));
		list = list.stream().filter(x -> x != null).collect(Collectors.toList());

		double min = Double.NaN;
		for (SimpleEntry<Double, List<Supplier<DiagramNode>>> pair : list) {
			double dp = pair.getKey();
			if (Double.isNaN(min) || Math.abs(min) > Math.abs(dp)) {
				min = dp;
			}
		}
		if (Double.isNaN(min)) {
			return null;
		}
		final double dy = min;
		Vector p = NotationFactory.eINSTANCE.createVector(0D,
				vector.getY() + dy);
		return toSnapResult(
				p,
				list.stream().filter(pair -> pair.getKey() == dy).map(SimpleEntry::getValue).flatMap(
						l -> l.stream()).collect(Collectors.toList()));
	}

	/**
	 * Vertical counterpart of alignCentersX, shifting the box along y.
	 */
	private SimpleEntry<Double, List<Supplier<DiagramNode>>> alignCentersY(Rectangle2D bounds, List<Rectangle2D> upperObjects, List<Rectangle2D> lowerObjects) {
		TreeSet<Double> set = new TreeSet<>();
		for (Rectangle2D p : upperObjects) {
			for (Rectangle2D n : lowerObjects) {
				set.add(overlapCenterY(p, n));
			}
		}
		SimpleEntry<Double, Double> pair = nearestWithin(bounds.getCenterY(),
				set);
		if (pair == null) {
			return null;
		}
		double min = Double.NaN;
		Rectangle2D shifted = new Rectangle2D(bounds.x, bounds.y
				+ pair.getKey(), bounds.width, bounds.height);
		for (Rectangle2D p : upperObjects) {
			for (Rectangle2D n : lowerObjects) {
				if (pair.getValue().equals(overlapCenterY(p, n))) {
					double dy = gapY(p, shifted);
					if (Double.isNaN(min) || Math.abs(dy) < Math.abs(min)) {
						min = dy;
					}
				}
			}
		}
		List<Supplier<DiagramNode>> list = new ArrayList<>();
		list.addAll(collectMatchesY(shifted, upperObjects, min));
		list.addAll(collectMatchesY(shifted, lowerObjects, min));
		return new SimpleEntry<>(pair.getKey(), list);
	}

	/**
	 * Each usable vertical gap proposes a top edge at p.getMaxY() + dy, compared with the box's
	 * top edge.
	 */
	private SimpleEntry<Double, List<Supplier<DiagramNode>>> distributeTop(Rectangle2D bounds, List<Rectangle2D> list) {
		TreeSet<Double> set = new TreeSet<>();
		for (Rectangle2D p : list) {
			for (Rectangle2D q : list) {
				double dy = spacingDeltaY(p, q);
				if (!Double.isNaN(dy)) {
					set.add(p.getMaxY() + dy);
				}
			}
		}
		SimpleEntry<Double, Double> pair = nearestWithin(bounds.getMinY(),
				set);
		if (pair == null) {
			return null;
		}
		Rectangle2D shifted = new Rectangle2D(bounds.x, bounds.y
				+ pair.getKey(), bounds.width, bounds.height);
		return new SimpleEntry<>(pair.getKey(), alignEdgesY(shifted, list));
	}

	/**
	 * Vertical counterpart of alignEdgesX; returns an empty list when no gap qualifies.
	 */
	private List<Supplier<DiagramNode>> alignEdgesY(Rectangle2D bounds, List<Rectangle2D> list) {
		double min = Double.NaN;
		for (Rectangle2D t : list) {
			double dy = spacingDeltaY(bounds, t);
			if (Double.isNaN(dy)) {
				continue;
			}
			if (!hasMatchY(dy, t, list)) {
				continue;
			}
			if (Double.isNaN(min) || Math.abs(dy) < Math.abs(min)) {
				min = dy;
			}
		}
		return collectMatchesY(bounds, list, min);
	}

	/**
	 * Vertical counterpart of collectMatches, recursing over the list minus the matched object.
	 */
	private List<Supplier<DiagramNode>> collectMatchesY(Rectangle2D bounds, List<Rectangle2D> list,
			final double dy) {
		ArrayList<Supplier<DiagramNode>> result = new ArrayList<>();
		list.stream().filter(t -> spacingDeltaY(bounds, t) == dy).forEach(
				t -> {
					result.add(() -> buildYGuides(bounds, t));
					List<Rectangle2D> rest = list.stream().filter(q -> q != t).collect(
							Collectors.toList());
					result.addAll(collectMatchesY(t, rest, dy));
				});
		return result;
	}

	private boolean hasMatchY(double dy, Rectangle2D bounds, List<Rectangle2D> list) {
		return list.stream().anyMatch(t -> dy == gapY(bounds, t));
	}

	/**
	 * Arrowed line down the middle of the vertical space between the rectangles, with a horizontal
	 * line at its top and bottom.
	 */
	private DiagramNode buildYGuides(Rectangle2D bounds, Rectangle2D other) {
		DiagramNode node = new DiagramNode();
		Rectangle2D intersection = intersectionRect(bounds, other);
		node.addChild(
				buildLine(intersection.getCenterX(), intersection.getMinY(), intersection.getCenterX(), intersection.getMaxY()));
		node.addChild(
				buildGuideLine(intersection.getMinX(), intersection.getMinY(), intersection.getMaxX(), intersection.getMinY()));
		node.addChild(
				buildGuideLine(intersection.getMinX(), intersection.getMaxY(), intersection.getMaxX(), intersection.getMaxY()));
		return node;
	}

	/**
	 * Vertical counterpart of spacingDeltaX, using the layout-height column and nearbyY.
	 */
	private double spacingDeltaY(Rectangle2D a, Rectangle2D b) {
		double dy = gapY(a, b);
		if (dy <= 0) {
			return Double.NaN;
		}
		Rectangle2D extended = spanY(a);
		if (!extended.intersects(b)) {
			return Double.NaN;
		}
		Rectangle2D q = intersectionRect(a, b);
		if (nearbyY.stream().anyMatch(q::intersects)) {
			return Double.NaN;
		}
		return dy;
	}

	/**
	 * Overlapping rectangles give their overlap; separated ones give the space between them, with
	 * min and abs keeping width and height non-negative. Example: x ranges 0..30 and 50..80 give x
	 * 30, width 20.
	 */
	private Rectangle2D intersectionRect(Rectangle2D a, Rectangle2D b) {
		double maxX = Math.max(a.getMinX(), b.getMinX());
		double minX = Math.min(a.getMaxX(), b.getMaxX());
		double maxY = Math.max(a.getMinY(), b.getMinY());
		double minY = Math.min(a.getMaxY(), b.getMaxY());
		return new Rectangle2D(Math.min(maxX, minX), Math.min(maxY,
				minY), Math.abs(minX - maxX), Math.abs(minY - maxY));
	}

	private double gapY(Rectangle2D a, Rectangle2D b) {
		return (Math.max(a.getMinY(), b.getMinY()) - overlapCenterY(a, b)) * 2D;
	}

	/**
	 * Each usable vertical gap proposes a bottom edge at p.getMinY() - dy, compared with the box's
	 * bottom edge.
	 */
	private SimpleEntry<Double, List<Supplier<DiagramNode>>> distributeBottom(
			Rectangle2D bounds, List<Rectangle2D> list) {
		TreeSet<Double> set = new TreeSet<>();
		for (Rectangle2D p : list) {
			for (Rectangle2D q : list) {
				double dy = spacingDeltaY(p, q);
				if (!Double.isNaN(dy)) {
					set.add(p.getMinY() - dy);
				}
			}
		}
		SimpleEntry<Double, Double> pair = nearestWithin(bounds.getMaxY(),
				set);
		if (pair == null) {
			return null;
		}
		Rectangle2D shifted = new Rectangle2D(bounds.x, bounds.y
				+ pair.getKey(), bounds.width, bounds.height);
		return new SimpleEntry<>(pair.getKey(), alignEdgesY(shifted, list));
	}

	/**
	 * Column spanning the layout's full height at the rectangle's x and width.
	 */
	private Rectangle2D spanY(Rectangle2D bounds) {
		Bounds r = context.getLayout().getBounds();
		return new Rectangle2D(bounds.x, r.getY(), bounds.width,
				r.getHeight());
	}

}
