/*
 * Its presence in a constraint set makes AxisSnapHandler decline the drag.
 */
package app.diagram;

public class NoAxisSnapConstraint implements Constraint {
}
