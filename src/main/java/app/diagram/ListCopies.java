package app.diagram;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Defensive copies of list values read from the model.
 */
public final class ListCopies {

    private ListCopies() {
    }

    /** A new mutable list with the elements of the given collection; null for null. */
    public static List<?> copy(Object list) {
        // Changes to the copy never reach the model's list. A non-null value that is not a
        // Collection throws ClassCastException.
        return list == null ? null : new ArrayList<>((Collection<?>) list);
    }
}
