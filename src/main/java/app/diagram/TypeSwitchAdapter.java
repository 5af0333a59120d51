package app.diagram;

import java.util.Objects;

import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.Switch;

/**
 * An adapter that uses EMF {@link Switch} to create a child figure for a specified model element.
 */
public final class TypeSwitchAdapter extends AdapterImpl implements ElementLayouter {
    private final Switch<DiagramNode> modelSwitch;

    public TypeSwitchAdapter(Switch<DiagramNode> createSwitch) {
        this.modelSwitch = Objects.requireNonNull(createSwitch, "createSwitch");

    }

    /**
     * Answers only for ElementLayouter, so EMF adapter lookups for that type find this instance.
     */
    @Override
    public boolean isAdapterForType(Object type) {
        return type == ElementLayouter.class;
    }

    /**
     * Only EObjects can go through the EMF Switch. Other targets yield null, and parent is never
     * used.
     */
    @Override
    public DiagramNode layoutElement(Object target, ElementView parent) {
        if (target instanceof EObject) {
            return modelSwitch.doSwitch((EObject) target);
        }

        return null;
    }

}
