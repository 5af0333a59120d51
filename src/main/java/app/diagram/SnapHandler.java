package app.diagram;

import java.util.Set;

import net.dalvavo.notation.Vector;

/**
 * Snaps a DragTarget while it is being dragged; each axis is handled on its own.
 */
public interface SnapHandler extends ConstrainedHandler<DragTarget> {

	/**
	 * Snaps the specified position (which is the position of selection to be
	 * moved) for horizontal movement. Returns {@link DragResult.Placement}
	 * instance to move selection to the position, or {@code null} if not
	 * snapped.
	 *
	 * @param position
	 *            Position of the selection for horizontal movement
	 * @param constraints
	 *            Set of the constraints which are in place
	 * @return {@code null} if not snapped, or a {@link DragResult.Placement}
	 *         instance otherwise
	 */
	DragResult.Placement snapX(Vector position, Set<Constraint> constraints);

	/**
	 * Snaps the specified position (which is the position of selection to be
	 * moved) for vertical movement. Returns {@link DragResult.Placement}
	 * instance to move selection to the position, or {@code null} if not
	 * snapped.
	 *
	 * @param position
	 *            Position of the selection for vertical movement
	 * @param constraints
	 *            Set of the constraints which are in place
	 * @return {@code null} if not snapped, or a {@link DragResult.Placement}
	 *         instance otherwise
	 */
	DragResult.Placement snapY(Vector position, Set<Constraint> constraints);

}
