package app.diagram;

import java.util.Set;

import net.dalvavo.notation.Vector;

/**
 * Snaps resize handles of a LayoutOwner on each axis on its own, rather than moving the whole
 * selection.
 */
public interface ResizeSnapHandler
	extends ConstrainedHandler<LayoutOwner> {

	/**
	 * Snaps the specified position of the resize handle being dragged,
	 * horizontally.
	 *
	 * @param position
	 *            Position of the resize handle
	 * @param constraints
	 *            {@link Constraint}s which are in place
	 * @return {@code null} if not snapped, or {@link Handle.SnapResult}
	 *         instance otherwise
	 */
	Handle.SnapResult snapResizeX(Vector position, Set<Constraint> constraints);

	/**
	 * Snaps the specified position of the resize handle being dragged,
	 * vertically.
	 *
	 * @param position
	 *            Position of the resize handle
	 * @param constraints
	 *            {@link Constraint}s which are in place
	 * @return {@code null} if not snapped, or {@link Handle.SnapResult}
	 *         instance otherwise
	 */
	Handle.SnapResult snapResizeY(Vector position, Set<Constraint> constraints);
}
