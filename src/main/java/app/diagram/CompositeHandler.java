/*
 * Passes one target to a list of handlers. setTarget hands it to each member, and a handler added
 * later gets the current target at once. The dirty and type checks succeed when any member
 * matches.
 */
package app.diagram;

import java.util.ArrayList;
import java.util.List;

/**
 * Aggregates the collection of handlers.
 *
 */
public abstract class CompositeHandler<T extends Selection, U extends CompositeHandler<T, U, V>, V extends ConstrainedHandler<T>>
	implements Handler<T> {

	protected T target = null;
	protected List<V> handlers = new ArrayList<>();

	@Override
	public void setTarget(T target) {
		this.target = target;
		handlers.stream().forEach(handler -> handler.setTarget(target));
	}

	@SuppressWarnings("unchecked")
	public U addHandler(V handler) {
		handlers.add(handler);
		if (target != null) {
			handler.setTarget(target);
		}
		// Returns the concrete subtype so that additions can be chained.
		return (U) this;
	}

	@Override
	public boolean isDirty() {
		return handlers.stream().anyMatch(Handler::isDirty);
	}

	@Override
	public boolean isInstanceOf(Class<?> type) {
		return handlers.stream().anyMatch(handler -> type.isInstance(handler));
	}
}
