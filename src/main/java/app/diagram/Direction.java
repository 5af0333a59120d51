/*
 * Four directions toward which an anchor point can be offset.
 */
package app.diagram;

public enum Direction {
  UP,
  DOWN,
  LEFT,
  RIGHT;
}
