/*
 * A selection that also gives access to a grid node.
 */
package app.diagram;

public interface DragTarget extends Selection {

	GridNode getGrid();
}
