/*
 * Edge edit part that hands its edge and parent view to EdgeLineAdapter and re-points ends through
 * a ConnectorEndAdjuster.
 */
package app.diagram;

import net.dalvavo.notation.Edge;

public class ConnectionEditPart extends EdgeLineAdapter {

	@SuppressWarnings("restriction")
	public ConnectionEditPart(final Edge edge, final EdgeView<?, ?> parent) {
		super(edge, parent);
	}

	@SuppressWarnings("restriction")
	@Override
	public DiagramView.EdgeHandleBase createRepointer() {
		return new ConnectorEndAdjuster();
	}
}
