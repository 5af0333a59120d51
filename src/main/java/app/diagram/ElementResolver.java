package app.diagram;

/**
 * Adapter that creates the view node for a model element; ElementUtil.resolve adapts model
 * elements to this type to create child views.
 */
public interface ElementResolver {

    /**
     * @return the new view node for the model element, or null if the element has no view
     */
    DiagramNode resolve(Object model, ElementView owner);
}
