/*
 * Empty marker constraint; SpacingSnapper declines any drag whose constraints include one.
 */
package app.diagram;

public class FixedConstraint implements Constraint {
}
