/*
 * Notation shape: a dd.di shape and a notation element, with a visibility flag.
 */
package net.dalvavo.notation;

public interface Shape extends net.dalvavo.dd.di.Shape, DiagramElement {

    boolean isVisible();
}
