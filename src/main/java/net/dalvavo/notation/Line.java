package net.dalvavo.notation;

/** Straight segments. */
public interface Line extends LineConstraint {
}
