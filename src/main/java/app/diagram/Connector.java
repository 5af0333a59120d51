/*
 * Declares a view that creates a DiagramNode from given Bounds.
 */
package app.diagram;

import net.dalvavo.dd.dc.Bounds;

public interface Connector extends ElementView {
    public DiagramNode createFromBounds(Bounds bounds);
}
