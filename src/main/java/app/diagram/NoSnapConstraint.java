package app.diagram;

/**
 * Marker constraint that switches off size snapping to other shapes.
 */
public class NoSnapConstraint implements Constraint {
}
