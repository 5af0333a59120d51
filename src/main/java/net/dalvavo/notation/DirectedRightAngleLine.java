package net.dalvavo.notation;

/** Orthogonal segments leaving and entering along the anchors' sides. */
public interface DirectedRightAngleLine extends LineConstraint {
}
