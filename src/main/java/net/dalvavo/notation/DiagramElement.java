package net.dalvavo.notation;

/** A notation element: a dd.di element that also carries a style. */
public interface DiagramElement extends net.dalvavo.dd.di.DiagramElement {
}
