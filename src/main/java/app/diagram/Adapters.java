package app.diagram;

import java.util.stream.Stream;

import org.eclipse.emf.common.notify.Notifier;

/**
 * Adapter lookup on view-side elements: besides what AdapterFactories finds, the element views
 * recorded on a notifier by ElementAdapter and its other EMF adapters count as its adapters.
 */
public final class Adapters {

    private Adapters() {
    }

    /** The first adapter of the type, or null. */
    public static <T> T findAdapter(Object element, Class<T> type) {
        return streamAdapters(element, type).findFirst().orElse(null);
    }

    /** Every distinct adapter of the type, the AdapterFactories result first. */
    public static <T> Stream<T> streamAdapters(Object element, Class<T> type) {
        // The AdapterFactories result goes first, so findAdapter prefers it over element views and
        // raw adapters.
        Stream<?> candidates = Stream.of(AdapterFactories.adapt(element, type));
        if (element instanceof Notifier) {
            Notifier notifier = (Notifier) element;
            candidates = Stream.concat(candidates,
                    Stream.concat(ElementAdapter.getElements(notifier).stream(), notifier.eAdapters().stream()));
        }
        // distinct drops an adapter found by more than one source, such as one returned by
        // AdapterFactories that also sits in eAdapters.
        return ElementStreams.filterByType(candidates, type).distinct();
    }
}
