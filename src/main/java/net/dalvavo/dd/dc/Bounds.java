package net.dalvavo.dd.dc;

import org.eclipse.emf.ecore.EObject;

/** A rectangle: (x, y) is the top-left corner, y grows downward. */
public interface Bounds extends EObject {

    double getX();

    double getY();

    /**
     * Width and height are not checked, so negative or NaN sizes can reach readers.
     */
    double getWidth();

    double getHeight();
}
