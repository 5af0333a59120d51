package app.diagram;

import net.dalvavo.dd.dc.Bounds;

/**
 * Capable of returning bounds.
 *
 */
public interface ShapeBounds {

	Bounds getBounds();

	/**
	 * A second, outer box alongside getBounds, for callers that need the wider extent.
	 */
	Bounds getOuterBounds();
}
