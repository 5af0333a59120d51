package net.dalvavo.jmodel;

/** A presentation of a model element. */
public interface Presentation {

    Object getModelElement();
}
