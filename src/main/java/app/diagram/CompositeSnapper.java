/*
 * Combines several ResizeSnapHandlers into one snap for a resize delta. Handlers that accept the
 * constraints are split into dirty and clean ones. On each axis the first dirty handler that
 * returns a result fixes an intermediate delta. Clean handlers are then queried with that
 * intermediate delta, and on each axis the smallest correction wins, with equal corrections
 * sharing their guides. The returned anchor is the intermediate delta plus the winning
 * corrections. Its guide joins every chosen guide, drawn against that anchor.
 */
package app.diagram;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.dalvavo.notation.NotationFactory;
import net.dalvavo.notation.Vector;

public class CompositeSnapper extends CompositeHandler<LayoutOwner, CompositeSnapper, ResizeSnapHandler> implements Handle{

	@Override
	public Handle.SnapResult snap(Vector delta, Set<Constraint> additionalLayoutConstraints) {
		// Handlers declining the constraints are dropped before either pass.
		List<ResizeSnapHandler> filteredHandler = handlers.stream()
				.filter(h->h.accepts(additionalLayoutConstraints))
				.collect(Collectors.toList());
		// Only the first non-null dirty result counts; the x and y results are searched separately
		// and may come from different handlers.
		SnapResult snapX = filteredHandler.stream().filter(h-> h.isDirty())
				.map(h->h.snapResizeX(delta, additionalLayoutConstraints))
				.filter(result->result!=null).findFirst().orElse(null);
		SnapResult snapY = filteredHandler.stream().filter(h-> h.isDirty())
				.map(h->h.snapResizeY(delta, additionalLayoutConstraints))
				.filter(result->result!=null).findFirst().orElse(null);
		// A snapped axis takes the dirty result's anchor; an unsnapped axis keeps the raw delta.
		final Vector intermediateDelta = NotationFactory.eINSTANCE.createVector(
				snapX!=null ? snapX.anchor().getX() : delta.getX(),
				snapY!=null ? snapY.anchor().getY() : delta.getY());
		
		List<Handle.SnapResult> resultsXList = filteredHandler.stream().filter(h-> !h.isDirty())
		.map(h->h.snapResizeX(intermediateDelta, additionalLayoutConstraints))
		.filter(result->result!=null)
		.collect(Collectors.toList());
		
		// NaN means no snap on this axis yet. A dirty snap sets it to 0, so afterwards only a
		// clean correction of exactly 0 can add a guide.
		double snapDeltaX = Double.NaN;
		List<Function<Vector, DiagramNode>> snapFuncsX = new ArrayList<Function<Vector, DiagramNode>>(); 
		if (snapX != null) {
			snapDeltaX = 0; 
			snapFuncsX.add(snapX::buildGuide);
		}
		for (Handle.SnapResult r: resultsXList) {
			double d = r.anchor().getX() - intermediateDelta.getX();
			// Keeps the smallest absolute correction. For corrections 3, -2, -2 in turn, 3 is
			// taken, then -2 replaces it, then the second -2 is added, ending at -2 with two
			// guides.
			if (Double.isNaN(snapDeltaX) || snapDeltaX == d || Math.abs(snapDeltaX) > Math.abs(d)) {
				// The list is cleared only when the value changes, so equal corrections
				// accumulate.
				if (snapDeltaX != d) {
					snapFuncsX.clear();
				}
				snapDeltaX = d;
				snapFuncsX.add(r::buildGuide);
			}
		}
		
		List<Handle.SnapResult> resultsYList = filteredHandler.stream().filter(h-> !h.isDirty())
				.map(h->h.snapResizeY(intermediateDelta, additionalLayoutConstraints))
				.filter(result->result!=null)
				.collect(Collectors.toList());
		double snapDeltaY = Double.NaN;
		List<Function<Vector, DiagramNode>> snapFuncsY = new ArrayList<Function<Vector, DiagramNode>>(); 
		if (snapY != null) {
			snapDeltaY = 0; 
			snapFuncsY.add(snapY::buildGuide);
		}
		for (Handle.SnapResult r: resultsYList) {
			double d = r.anchor().getY() - intermediateDelta.getY();
			// Same selection as for x, applied to the y corrections.
			if (Double.isNaN(snapDeltaY) || snapDeltaY == d || Math.abs(snapDeltaY) > Math.abs(d)) {
				if (snapDeltaY != d) {
					snapFuncsY.clear();
				}
				snapDeltaY = d;
				snapFuncsY.add(r::buildGuide);
			}
		}
		
		// When neither axis snapped, no dirty result existed either, so the raw delta is returned
		// unchanged and no guide is built.
		if (Double.isNaN(snapDeltaX) && Double.isNaN(snapDeltaY)) {
			return new SnapResult() {
				@Override
				public DiagramNode buildGuide(Vector moveDelta) {
					return null;
				}
				@Override
				public Vector anchor() {
					return delta;
				}
			};
		}
		// An axis without a snap gets no correction.
		double deltaX = Double.isNaN(snapDeltaX) ? 0 : snapDeltaX;
		double deltaY = Double.isNaN(snapDeltaY) ? 0 : snapDeltaY;
		final Vector finalDelta = 
				NotationFactory.eINSTANCE.createVector(intermediateDelta.getX() + deltaX, intermediateDelta.getY() + deltaY);
		
		return new SnapResult() {
			@Override
			public DiagramNode buildGuide(Vector moveDelta) {
				DiagramNode combined = new DiagramNode();
				// The moveDelta argument is ignored: every guide is built against the final
				// anchor, and null guides are skipped.
				Stream.of(snapFuncsX, snapFuncsY)
				.flatMap(List::stream)
				.map(f->f.apply(anchor()))
				.filter(n->n!=null)
				.forEach(n->combined.addChild(n));
				
				return combined;
			}
			
			@Override
			public Vector anchor() {
				return finalDelta;
			}
		};
	}

	@Override
	public boolean isDirty() {
		// The composite itself always reports as not dirty.
		return false;
	}
}
