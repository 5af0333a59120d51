package net.dalvavo.dd.di;

import net.dalvavo.dd.dc.Point;

import org.eclipse.emf.common.util.EList;

public interface Edge extends DiagramElement {

    /**
     * Setting source also adds this edge to that element's sourceEdges, and clearing it removes
     * the edge again.
     */
    DiagramElement getSource();

    DiagramElement getTarget();

    /** The contained route points, both end points included. */
    EList<Point> getWaypoints();
}
