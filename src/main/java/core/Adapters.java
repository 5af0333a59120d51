package core;

import app.diagram.AdapterFactories;

/** Adapter lookup on model objects, the same lookup the style code uses. */
public final class Adapters {

    private Adapters() {
    }

    public static Object getAdapter(Object model, Class<?> type) {
        // Delegates unchanged, so core code sees the same result as the style code for a given
        // model and type.
        return AdapterFactories.adapt(model, type);
    }
}
