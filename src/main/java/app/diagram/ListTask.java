package app.diagram;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A batch of queued items: offer adds one, drainTo hands the whole batch over at once.
 */
public class ListTask<T> implements Serializable {
    private static final long serialVersionUID = 1L;

    private final List<T> items = new ArrayList<>();

    /**
     * Queues the item; returns true when the batch was empty, i.e. when no run is pending yet.
     */
    public synchronized boolean offer(T item) {
        items.add(item);
        // A size of 1 after adding means this is the first item since the last drain. Only that
        // caller should schedule a run; later offers join the same batch.
        return items.size() == 1;
    }

    /**
     * Moves every queued item into the target and returns how many were moved.
     */
    public synchronized int drainTo(Collection<? super T> target) {
        int n = items.size();
        target.addAll(items);
        // Copying and clearing happen under one lock, so an item offered meanwhile is neither lost
        // nor handed over twice.
        items.clear();
        return n;
    }
}
