package app.diagram;

import java.util.Collection;
import java.util.stream.Stream;

/**
 * Type-filtered streams over element and figure collections.
 */
public final class ElementStreams {

    private ElementStreams() {
    }

    /** The elements of the collection that are instances of type, in order. */
    public static <T> Stream<T> ofType(Collection<?> elements, Class<T> type) {
        return filterByType(elements.stream(), type);
    }

    /** The elements of the stream that are instances of type (nulls are dropped). */
    public static <T> Stream<T> filterByType(Stream<?> elements, Class<T> type) {
        // isInstance is false for null, so nulls never reach the cast. Nothing runs until the
        // stream is consumed.
        return elements.filter(type::isInstance).map(type::cast);
    }
}
