/*
 * A constraint with no members, meaningful only by its type within a constraint set.
 */
package app.diagram;

public class MarkerConstraint implements Constraint {
}
