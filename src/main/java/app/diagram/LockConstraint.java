package app.diagram;

/** Marker constraint: when present on a drag, snapping is suppressed. */
public class LockConstraint implements Constraint {
}
