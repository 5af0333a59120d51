package net.dalvavo.jmodel;

/** A model element paired with the presentation that shows it, used as a widget model. */
public class PresentationRef implements Presentation {

    private final Object modelElement;
    private final Presentation presentation;

    /**
     * Both values are kept as given. getModelElement returns the first argument, not the model
     * element of the presentation.
     */
    public PresentationRef(Object modelElement, Presentation presentation) {
        this.modelElement = modelElement;
        this.presentation = presentation;
    }

    @Override
    public Object getModelElement() {
        return modelElement;
    }

    public Presentation getPresentation() {
        return presentation;
    }
}
