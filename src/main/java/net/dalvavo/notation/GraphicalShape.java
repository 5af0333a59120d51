package net.dalvavo.notation;

import net.dalvavo.dd.dg.GraphicalElement;

/** A shape drawn with dd.dg graphics. */
public interface GraphicalShape extends Shape {

    /** The contained graphic (often a Group), or null. */
    GraphicalElement getGraphicalElement();
}
