/*
 * Its presence makes ProportionalResizeHandler decline to snap a resize.
 */
package app.diagram;

public class NoResizeSnapConstraint implements Constraint {
}
