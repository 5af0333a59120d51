package app.diagram;

/**
 * Marker interface for constraints.
 */
public interface Constraint {

}
