package app.diagram;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.common.notify.Notifier;

/**
 * An element view that lays out a tree of child views, such as a whole diagram. Layout runs in
 * steps until no view is left dirty.
 */
public abstract class CompositeElementView<E extends Notifier, DE extends Notifier> extends ConnectableElement<E, DE> {

    /** Bit field of pending layout work; bit 0x10 asks for a new layer assignment. */
    protected int pendingLayoutWork;

    public CompositeElementView(E model) {
        super(model);
    }

    /** The model children, in model order. */
    public List<Notifier> getModelContents() {
        // A copy, so a caller can change the list without touching the model children.
        return new ArrayList<Notifier>(getModelChildren());
    }

    /**
     * One layout pass over the dirty views. Returns true while there was work; when none is
     * left, the layout state is cleared for the next round and false is returned.
     */
    protected boolean layoutStep(LayoutCalculator calculator) {
        // The caller repeats the step until it returns false; the state is cleared only once no
        // work is left.
        if (runPendingLayout(calculator)) {
            return true;
        }
        clearLayoutState();
        return false;
    }
}
