/*
 * Receives a selection target; the defaults report clean and match by the handler's own type.
 */
package app.diagram;

public interface Handler<T extends Selection> {

	void setTarget(T target);

	default boolean isDirty() {
		return false;
	}

	default boolean isInstanceOf(Class<?> type) {
		return type.isInstance(this);
	}

}
