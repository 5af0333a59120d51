/*
 * Declares forward and backward Node conversion and a getItems list of Nodes.
 */
package app.diagram;

import java.util.List;

public interface NodeConverter {

	Node convertForward(Node node);
	Node convertBackward(Node node);

	List<Node> getItems();
}
