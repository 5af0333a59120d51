package app.diagram;

import java.util.Set;

/**
 * Handlers which reflect some conditions related to constraints.
 *
 * @param <T>
 *            Type of the drag target object
 */
public interface ConstrainedHandler<T extends Selection>
	extends Handler<T> {

	/**
	 * Checks if the given set of constraints are accepted by the handler.
	 */
	boolean accepts(Set<Constraint> constraints);
}
