/*
 * Snaps a resize of the target so that its width or height equals that of another element in the
 * same diagram layout, and builds red guide lines for the match. setTarget must be called first,
 * because it fills the candidate rectangles that both snap methods read. snapResizeX and
 * snapResizeY work the same way. Each computes the target's bounds after the proposed delta and
 * keeps candidates that overlap the layout's bounds. It then picks the nearest candidate size
 * within SNAP_TOLERANCE. It returns a SnapResult whose anchor is the corrected delta and whose
 * guide marks every candidate of that size plus the resized target.
 */
package app.diagram;

import java.util.AbstractMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import net.dalvavo.dd.dc.Bounds;
import net.dalvavo.golf.geom2D.GPoint;
import net.dalvavo.golf.geom2D.Rectangle2D;
import net.dalvavo.jomt.jutil.ViewFactory;
import net.dalvavo.notation.NotationFactory;
import net.dalvavo.notation.Vector;

import org.eclipse.core.runtime.Adapters;
import org.eclipse.emf.transaction.util.TransactionUtil;

public class AlignmentGuides implements ResizeSnapHandler{

	/**
	 * Gap between a rectangle's edge and its guide line: guides sit this far below the bottom edge
	 * for widths, or right of the right edge for heights.
	 */
	private static final double GUIDE_OFFSET = 10;
	/**
	 * Largest size difference that still snaps: a target width of 97 snaps to a candidate of 100
	 * (difference 3), but a width of 93 does not (difference 7).
	 */
	private static final double SNAP_TOLERANCE = 6.0;
	/**
	 * Tolerance for comparing candidate sizes as doubles to the snapped size when choosing which
	 * candidates get a guide.
	 */
	private static final double EPSILON = 1e-9;
	
	private LayoutOwner target;
	/**
	 * Rebuilt on every setTarget call, so it always reflects the current target's surroundings.
	 */
	private Set<Rectangle2D> candidates = new HashSet<>();
	
	@Override
	public boolean accepts(Set<Constraint> constraints) {
		// Any NoSnapConstraint in the set turns this handler off; an empty set accepts.
		return !constraints.stream().anyMatch(NoSnapConstraint.class::isInstance);
	}

	@Override
	public void setTarget(LayoutOwner target) {
		this.target = target;
		// Candidates depend on which elements form the target, so they are gathered again here
		// rather than once.
		collectCandidates();
	}
	
	private void collectCandidates() {
		candidates.clear();
		// With no target elements the set stays empty, and both snap methods then return null
		// through nearestWithin.
		if (target.getElements().isEmpty()) {
			return;
		}
		// Only the layout enclosing the first target element is searched.
		AbstractDiagramLayout<?, ?> layout = target.getElements().get(0).findEnclosing(AbstractDiagramLayout.class);
		layout.forEachOfType(e -> {
			// Skips the target's own elements, the layout itself and views whose notifier has no
			// EMF editing domain.
			if (!target.getElements().contains(e) && e != layout 
					&& TransactionUtil.getEditingDomain(e.getNotifier()) != null) {
				Handle.SnapOwner owner = Adapters.adapt(e, Handle.SnapOwner.class);
				// Only views that adapt to a SnapOwner whose owner answers isInstanceOf for this
				// class become candidates.
				if (owner != null && owner.owner().isInstanceOf(AlignmentGuides.class)) {
					candidates.add(toRect(boundsOf(e)));
				}
			}
		}, ElementView.class);
	}
	
	private Rectangle2D toRect(Bounds b) {
		return new Rectangle2D(b.getX(), b.getY(), b.getWidth(), b.getHeight());
	}

	private Bounds boundsOf(ElementView e) {
		// Creates a fresh LayoutCalculator on each call and measures the view's notifier.
		return new LayoutCalculator().getBounds(e.getNotifier());
	}

	@Override
	public Handle.SnapResult snapResizeX(Vector delta, Set<Constraint> additionalLayoutConstraints) {
		// Bounds the target would have after the delta is applied at its knob; with a BOTTOM_RIGHT
		// knob, width 80 and delta x 15, the width becomes 95.
		Rectangle2D targetRect = toRect(BoundsHelper.resizedBounds(BoundsHelper.boundsOf(target), delta, target.getKnob()));
		Rectangle2D layoutRect = toRect(target.getLayout().getBounds());
		List<Rectangle2D> intersectedCandidate = 
			candidates.stream().filter(r->layoutRect.intersects(r)).collect(Collectors.toList());
		
		// The TreeSet drops equal widths and sorts them, which nearestWithin needs for floor and
		// ceiling lookups.
		TreeSet<Double> distinctedList = new TreeSet<>();
		intersectedCandidate.stream().forEach(r->distinctedList.add(r.width));
		// Key is the signed gap from the target width to the nearest candidate width; value is
		// that candidate width.
		AbstractMap.SimpleEntry<Double, Double> distanceValueofNear = 
				nearestWithin(targetRect.width, distinctedList); 
		if (distanceValueofNear == null) {
			return null;
		}
		double distance = distanceValueofNear.getKey();
		// Corrects only the x part of the delta. For a width of 95 and a candidate of 100 the gap
		// is 5. A right corner's delta of 15 becomes 20, and a left corner's delta of 15 becomes
		// 10.
		Vector anchor = NotationFactory.eINSTANCE.createVector(knobAdjustX(delta.getX(), distance), 0);
		
		// Every overlapping candidate with the snapped width gets its own guide, not only the
		// first one found.
		List<Rectangle2D> finalList = intersectedCandidate.stream()
				.filter(f->Math.abs(f.width-distanceValueofNear.getValue()) < EPSILON).collect(Collectors.toList());
		
		return new Handle.SnapResult (){

			@Override
			public Vector anchor() {
				return anchor;
			}

			@Override
			public DiagramNode buildGuide(Vector anchor) {
				DiagramNode combinedLine = new DiagramNode();
				finalList.stream().forEach(f->combinedLine.addChild(guideBelow(f)));
				// The target's guide uses the anchor passed in here, so it follows whatever delta
				// the caller finally applies.
				combinedLine.addChild(guideBelow(toRect(BoundsHelper.movedBounds(target, anchor))));
				return combinedLine;
			}
			
		};
	}
	
	private double knobAdjustX(double delta, double distance) {
		// Only Corner knobs are supported; any other knob type throws IllegalArgumentException.
		if (target.getKnob() instanceof Corner) {
			return applyKnobX(delta, distance, (Corner)target.getKnob());
		} else {
			throw new IllegalArgumentException("doesn't support knob");
		}
	}

	private double applyKnobX(double delta, double distance, Corner corner) {
		// Left corners move the left edge, so the width grows as delta x falls, and the gap is
		// subtracted; right corners add it.
		switch(corner) {
		case TOP_LEFT:
		case BOTTOM_LEFT:
			return delta - distance;
		default:
			return delta + distance;
		}
	}

	private DiagramNode guideBelow(Rectangle2D rect) {
		// Horizontal line spanning the rectangle's width, GUIDE_OFFSET below its bottom edge.
		return newLine( new GPoint[] {
				new GPoint(rect.x, rect.getMaxY()+GUIDE_OFFSET), 
				new GPoint(rect.getMaxX(), rect.getMaxY()+GUIDE_OFFSET) } );
	}

	/**
	 * With {90, 100} and x 96, candidateA is 90 and candidateB is 100. 100 is nearer (4 against
	 * 6), and 4 is within tolerance, so it returns (4, 100). Ties favour the lower value. The
	 * result is null for an empty set or a gap over SNAP_TOLERANCE.
	 */
	private AbstractMap.SimpleEntry<Double, Double> nearestWithin(double x, TreeSet<Double> treeSet) {
		if (treeSet.isEmpty()) { return null; }
		double candidateA = 
				treeSet.first() < x ? treeSet.floor(x) : treeSet.first(); // at or below x, if there is one
		double candidateB = 
				treeSet.last() > x ? treeSet.ceiling(x) : treeSet.last(); // at or above x, if there is one
		double nearest = Math.abs(candidateA - x) <= Math.abs(candidateB - x) ? candidateA : candidateB;
		if (Math.abs(nearest - x) <= SNAP_TOLERANCE) {
			return new AbstractMap.SimpleEntry<Double, Double>(nearest - x, nearest);
		}
		return null;
	}

	@Override
	public Handle.SnapResult snapResizeY(Vector delta, Set<Constraint> additionalLayoutConstraints) {
		Rectangle2D targetRect = toRect(BoundsHelper.resizedBounds(BoundsHelper.boundsOf(target), delta, target.getKnob()));
		Rectangle2D layoutRect = toRect(target.getLayout().getBounds());
		List<Rectangle2D> intersectedCandidate = candidates.stream().filter(r->layoutRect.intersects(r)).collect(Collectors.toList());
		
		TreeSet<Double> distinctedList = new TreeSet<>();
		intersectedCandidate.stream().forEach(r->distinctedList.add(r.height));
		AbstractMap.SimpleEntry<Double, Double> distanceValueofNear = nearestWithin(targetRect.height, distinctedList); 
		if (distanceValueofNear == null) {
			return null;
		}
		double distance = distanceValueofNear.getKey();
		// Mirrors the width case on heights; only the y part of the delta is corrected.
		Vector anchor = NotationFactory.eINSTANCE.createVector(0, knobAdjustY(delta.getY(), distance));
		
		// Every overlapping candidate with the snapped height gets its own vertical guide.
		List<Rectangle2D> finalList = intersectedCandidate.stream()
				.filter(f->Math.abs(f.height-distanceValueofNear.getValue()) < EPSILON).collect(Collectors.toList());
		
		return new Handle.SnapResult (){

			@Override
			public Vector anchor() {
				return anchor;
			}

			@Override
			public DiagramNode buildGuide(Vector anchor) {
				DiagramNode combinedLine = new DiagramNode();
				finalList.stream().forEach(f->combinedLine.addChild(guideRight(f)));
				combinedLine.addChild(guideRight(toRect(BoundsHelper.movedBounds(target, anchor))));
				return combinedLine;
			}
			
		};
	}

	private double knobAdjustY(double delta, double distance) {
		if (target.getKnob() instanceof Corner) {
			return applyKnobY(delta, distance, (Corner)target.getKnob());
		} else {
			throw new IllegalArgumentException("doesn't support knob");
		}
	}

	private double applyKnobY(double delta, double distance, Corner corner) {
		// Top corners move the top edge, so the height grows as delta y falls; bottom corners add
		// the gap.
		switch(corner) {
		case TOP_LEFT:
		case TOP_RIGHT:
			return delta - distance;
		default:
			return delta + distance;
		}
	}

	/**
	 * Vertical line spanning the rectangle's height, GUIDE_OFFSET right of its right edge.
	 */
	private DiagramNode guideRight(Rectangle2D rect) {
		return newLine( new GPoint[] {
				new GPoint(rect.getMaxX()+GUIDE_OFFSET, rect.y), 
				new GPoint(rect.getMaxX()+GUIDE_OFFSET, rect.getMaxY()) } );
	}

	/**
	 * Builds a red LineView through the given points; the other style codes are passed on
	 * unchanged.
	 */
	private DiagramNode newLine(GPoint[] ps) {
		LineView l = new LineView();
		l.setColor(
		ViewFactory.getInstance().createRgbColor(255, 20, 20));
		l.setLineStyle((byte) 0);
		l.setLinePattern((byte) 0);
		l.setDrawMode(2);
		l.setArrowType(0, 16);
		l.setArrowType(1, 16);
		l.setPoints(ps);
		return l;
	}

}
