package app.diagram;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * The pending, not yet executed edits of one layout calculation: per model object, values keyed
 * by a feature (or by a class, such as {@code List.class} for a fitted route). The calculator that
 * owns the key reads these values in place of the model's.
 */
public class EditKey {
    /**
     * Owners are compared by identity, so two equal model objects keep separate edits. Keys within
     * an owner use equals and keep insertion order.
     */
    private final Map<Object, Map<Object, Object>> values = new IdentityHashMap<>();
    private int modCount;

    /**
     * Records a pending value of the owner under the key.
     */
    public void put(Object owner, Object key, Object value) {
        values.computeIfAbsent(owner, o -> new LinkedHashMap<>()).put(key, value);
        // Every put counts, even one that stores the same value again.
        modCount++;
    }

    public boolean contains(Object owner, Object key) {
        Map<Object, Object> v = values.get(owner);
        // containsKey tells a recorded null apart from no entry, which get cannot do.
        return v != null && v.containsKey(key);
    }

    /**
     * The pending value, or null when none is recorded.
     */
    public Object get(Object owner, Object key) {
        Map<Object, Object> v = values.get(owner);
        return v == null ? null : v.get(key);
    }

    /**
     * The pending value of the feature when one is recorded, otherwise the owner's current value.
     */
    public Object valueOf(EObject owner, EStructuralFeature feature) {
        // A recorded null therefore overrides the model's value.
        return contains(owner, feature) ? get(owner, feature) : owner.eGet(feature);
    }

    /**
     * Counts the edits, so that a calculator can tell its cached results are stale.
     */
    int getModCount() {
        return modCount;
    }

    EditKey copy() {
        EditKey copy = new EditKey();
        // Inner maps are copied, so later puts on either key do not affect the other; the values
        // themselves are shared. Keeping modCount lets the copy compare against the same staleness
        // counts.
        values.forEach((owner, v) -> copy.values.put(owner, new LinkedHashMap<>(v)));
        copy.modCount = modCount;
        return copy;
    }
}
