package net.dalvavo.notation;

/** Orthogonal segments. */
public interface RightAngleLine extends LineConstraint {
}
