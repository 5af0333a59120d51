package app.diagram;

/**
 * Creates presentation nodes for model elements; TypeSwitchAdapter answers as this adapter type.
 */
public interface ElementLayouter {

    /**
     * @param modelElement
     *            The model element to create the presentation for.
     * @param owner
     *            The owner of the presentation for the given model element.
     * @return Created presentation or {@code null} if not supported.
     */
    DiagramNode layoutElement(Object modelElement, ElementView owner);
}
