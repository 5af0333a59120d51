package net.dalvavo.notation;

/** An orthogonal route with rounded bends. */
public interface RightAngleCurve extends LineConstraint {
}
