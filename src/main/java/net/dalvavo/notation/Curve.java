package net.dalvavo.notation;

/** A curve. */
public interface Curve extends LineConstraint {
}
