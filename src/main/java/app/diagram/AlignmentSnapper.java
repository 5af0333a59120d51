/*
 * Snaps a dragged selection so one of its vertical lines (left, center, right) or horizontal lines
 * (top, center, bottom) lands on the matching line of another element in the same layout.
 * setTarget must run first. It stores the selection and fills six sorted sets with the lines of
 * the other elements whose drag result claims Alignable. snapX and snapY shift each selected
 * element's bounds by the drag vector and find the nearest stored line within tolerance. They
 * return a placement that moves by the smallest correction, plus guide lines at every coordinate
 * matched by that correction.
 */
package app.diagram;

import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import net.dalvavo.dd.dc.Bounds;
import net.dalvavo.golf.geom2D.GPoint;
import net.dalvavo.jomt.jutil.ColorProvider;
import net.dalvavo.notation.NotationFactory;
import net.dalvavo.notation.Vector;

import org.eclipse.core.runtime.Adapters;
import org.eclipse.emf.transaction.util.TransactionUtil;

public class AlignmentSnapper implements SnapHandler, Alignable {

	/**
	 * Largest gap, in layout units, between a moved line and a stored line that still snaps; a gap
	 * of exactly 6 snaps.
	 */
	private static final double SNAP_TOLERANCE = 6.;
	private DragTarget target;
	/**
	 * Each set holds one kind of line from the other elements, sorted so floor and ceiling find
	 * neighbours; equal coordinates from several elements collapse into one entry.
	 */
	private TreeSet<Double> leftEdges = new TreeSet<>();
	private TreeSet<Double> centerXs = new TreeSet<>();
	private TreeSet<Double> rightEdges = new TreeSet<>();
	private TreeSet<Double> topEdges = new TreeSet<>();
	private TreeSet<Double> centerYs = new TreeSet<>();
	private TreeSet<Double> bottomEdges = new TreeSet<>();

	@Override
	public void setTarget(DragTarget target) {
		this.target = target;
		// Snap lines are gathered once on setTarget; elements that move later are not seen until
		// the next setTarget.
		collectSnapLines();
	}

	private void collectSnapLines() {
		if (target.getElements().isEmpty()) {
			return;
		}
		// The first selected element locates the layout whose elements serve as snap sources.
		ElementView reference = target.getElements().get(0);
		AbstractDiagramLayout<?, ?> layout = reference.findEnclosing(AbstractDiagramLayout.class);
		leftEdges.clear();
		centerXs.clear();
		rightEdges.clear();
		topEdges.clear();
		centerYs.clear();
		bottomEdges.clear();
		layout.forEachOfType(element -> {
			// skip the selected elements, the root container.
			if (target.getElements().contains(element)
					|| element == layout
					|| TransactionUtil.getEditingDomain(element.getNotifier()) == null) {
				return;
			}

			// Elements with no drag factory, or whose drag result is not Alignable, contribute no
			// lines.
			DragResult.Factory factory = Adapters.adapt(element, DragResult.Factory.class);
			if (factory == null) {
				return;
			}
			DragResult dragResult = factory.create();
			if (dragResult == null || !dragResult.isInstanceOf(Alignable.class)) {
				return;
			}

			Bounds bounds = boundsOf(element);
			leftEdges.add(leftEdge(bounds));
			centerXs.add(centerX(bounds));
			rightEdges.add(rightEdge(bounds));
			topEdges.add(topEdge(bounds));
			centerYs.add(centerY(bounds));
			bottomEdges.add(bottomEdge(bounds));
		}, ElementView.class);
	}

	private double bottomEdge(Bounds bounds) {
		return bounds.getY() + bounds.getHeight();
	}

	private double centerY(Bounds bounds) {
		return bounds.getY() + (bounds.getHeight() / 2.);
	}

	private double topEdge(Bounds bounds) {
		return bounds.getY();
	}

	private double rightEdge(Bounds bounds) {
		return bounds.getX() + bounds.getWidth();
	}

	private double centerX(Bounds bounds) {
		return bounds.getX() + (bounds.getWidth() / 2.);
	}

	private double leftEdge(Bounds bounds) {
		return bounds.getX();
	}

	@Override
	public DragResult.Placement snapX(Vector vector, Set<Constraint> constraints) {
		Objects.requireNonNull(vector, "vector");
		Objects.requireNonNull(constraints, "constraints");

		// Each selected element adds three candidates shifted by the drag's x component; a null
		// candidate means no line of that kind lies within tolerance.
		List<SimpleEntry<Double, Double>> snaps = new ArrayList<>();
		for (ElementView element : target.getElements()) {
			Bounds bounds = boundsOf(element);
			snaps.add(findNearest(centerX(bounds) + vector.getX(), centerXs));
			snaps.add(findNearest(leftEdge(bounds) + vector.getX(), leftEdges));
			snaps.add(findNearest(rightEdge(bounds) + vector.getX(), rightEdges));
		}
		List<SimpleEntry<Double, Double>> nearests = snaps.stream()
				.filter(snap -> snap != null)
				.collect(Collectors.toList());

		// NaN means no candidate yet. The strict comparison keeps the earlier of two deltas with
		// equal magnitude, so with 3 found before -3 the result is 3.
		double nearest = Double.NaN;
		for (SimpleEntry<Double, Double> entry : nearests) {
			double delta = entry.getKey();
			if (Double.isNaN(nearest) || Math.abs(nearest) > Math.abs(delta)) {
				nearest = delta;
			}
		}
		if (Double.isNaN(nearest)) {
			return null;
		}

		double snapX = nearest;
		// The placement moves only horizontally: a drag of 40 with a delta of -4 gives the
		// position (36, 0).
		Vector position = NotationFactory.eINSTANCE.createVector(vector.getX() + snapX, 0.);
		// Every candidate with exactly the chosen delta gets a guide, so two edges aligning at
		// once show two lines.
		List<Double> matches = nearests.stream()
				.filter(entry -> entry.getKey() == snapX)
				.map(SimpleEntry::getValue)
				.collect(Collectors.toList());
		return new DragResult.Placement() {

			@Override
			public Vector getPosition() {
				return position;
			}

			@Override
			public DiagramNode getTarget() {
				DiagramNode guides = new DiagramNode();
				for (Double x : matches) {
					// Guides span the full height of the target's layout bounds.
					double top = target.getLayout().getBounds().getY();
					double height = target.getLayout().getBounds().getHeight();
					guides.addChild(createGuide(x, top, x, top + height));
				}
				return guides;
			}
		};
	}

	private LineModel createGuide(double left, double top, double right, double bottom) {
		LineModel model = new LineModel(new GPoint[] { new GPoint(left, top), new GPoint(right, bottom) });
		model.setColor(ColorProvider.getInstance().getColor(124, 252, 0));
		model.setLineStyle((byte) 0);
		model.setArrowType((byte) 1);
		model.setLineWidth(2);
		return model;
	}

	/**
	 * Returns (line minus value, line) for the stored line nearest to value, or null when the set
	 * is empty or the gap exceeds the tolerance. Values outside the set's range use its first or
	 * last entry. With lines {10, 50} and value 14, floor gives 10 and ceiling 50; 10 is 4 away,
	 * so the result is (-4, 10). On equal distances the lower line wins.
	 */
	private SimpleEntry<Double, Double> findNearest(double value, TreeSet<Double> set) {
		if (set.isEmpty()) {
			return null;
		}
		double left = set.first() < value ? set.floor(value) : set.first();
		double right = set.last() > value ? set.ceiling(value) : set.last();
		double nearest = Math.abs(left - value) > Math.abs(right - value) ? right : left;
		if (Math.abs(nearest - value) <= SNAP_TOLERANCE) {
			return new SimpleEntry<>(nearest - value, nearest);
		}
		return null;
	}

	private Bounds boundsOf(ElementView element) {
		LayoutCalculator calc = new LayoutCalculator();
		return calc.getBounds(element.getNotifier());
	}

	@Override
	public DragResult.Placement snapY(Vector vector, Set<Constraint> constraints) {
		Objects.requireNonNull(vector, "vector");
		Objects.requireNonNull(constraints, "constraints");

		// Mirrors snapX on the vertical axis, using center, top and bottom lines and the drag's y
		// component.
		List<SimpleEntry<Double, Double>> snaps = new ArrayList<>();
		for (ElementView element : target.getElements()) {
			Bounds bounds = boundsOf(element);
			snaps.add(findNearest(centerY(bounds) + vector.getY(), centerYs));
			snaps.add(findNearest(topEdge(bounds) + vector.getY(), topEdges));
			snaps.add(findNearest(bottomEdge(bounds) + vector.getY(), bottomEdges));
		}
		List<SimpleEntry<Double, Double>> nearests = snaps.stream()
				.filter(snap -> snap != null)
				.collect(Collectors.toList());

		double nearest = Double.NaN;
		for (SimpleEntry<Double, Double> entry : nearests) {
			double delta = entry.getKey();
			if (Double.isNaN(nearest) || Math.abs(nearest) > Math.abs(delta)) {
				nearest = delta;
			}
		}
		if (Double.isNaN(nearest)) {
			return null;
		}

		double snapY = nearest;
		// Only the vertical part is set; x stays 0.
		Vector position = NotationFactory.eINSTANCE.createVector(0., vector.getY() + snapY);
		List<Double> matches = nearests.stream()
				.filter(entry -> entry.getKey() == snapY)
				.map(SimpleEntry::getValue)
				.collect(Collectors.toList());
		return new DragResult.Placement() {

			@Override
			public Vector getPosition() {
				return position;
			}

			@Override
			public DiagramNode getTarget() {
				DiagramNode guides = new DiagramNode();
				for (Double y : matches) {
					// Horizontal guides run across the full width of the target's layout bounds.
					double left = target.getLayout().getBounds().getX();
					double width = target.getLayout().getBounds().getWidth();
					guides.addChild(createGuide(left, y, left + width, y));
				}
				return guides;
			}
		};
	}

	@Override
	public boolean accepts(Set<Constraint> constraints) {
		Objects.requireNonNull(constraints, "constraints");
		// A single SnapBlocker disables snapping; an empty set is accepted.
		return !constraints.stream().anyMatch(SnapBlocker.class::isInstance);
	}
}
