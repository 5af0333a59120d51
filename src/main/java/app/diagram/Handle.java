/*
 * A handle snaps a delta under layout constraints. Its SnapResult carries the adjusted delta and
 * builds guide nodes, and SnapOwner links an adapted element to its handle.
 */
package app.diagram;

import java.util.Set;

import net.dalvavo.notation.Vector;

public interface Handle extends Handler <LayoutOwner> {
	public SnapResult snap(Vector delta, Set<Constraint> additionalLayoutConstraints);
	public static interface SnapResult{
		public Vector anchor();
		public default DiagramNode buildDefaultGuide() {
			// Passes null as the anchor, so the implementation must handle a missing anchor.
			return buildGuide(null);
		};
		public DiagramNode buildGuide(Vector anchor);
	}

	public static interface SnapOwner {
		public Handle owner(); 
	}
}
