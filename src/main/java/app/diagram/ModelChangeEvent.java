package app.diagram;

import java.util.EventObject;

/**
 * A change of a figure, sent to its owner and adapters: the new value that changed (points, a
 * visibility or selection flag) and the figure's enabled and selected state after the change.
 */
public class ModelChangeEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final Object newValue;
    private final boolean enabled;
    private final boolean selected;

    public ModelChangeEvent(Object source, Object newValue, boolean enabled, boolean selected) {
        // EventObject rejects a null source with IllegalArgumentException.
        super(source);
        this.newValue = newValue;
        // Enabled and selected are a snapshot taken when the event is built; later changes to the
        // figure do not alter them.
        this.enabled = enabled;
        this.selected = selected;
    }

    public Object getNewValue() {
        return newValue;
    }

    /** Whether the source figure is shown and enabled. */
    public boolean isEnabled() {
        return enabled;
    }

    public boolean isSelected() {
        return selected;
    }
}
