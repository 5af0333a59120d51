/*
 * A graphic of connected segments through its contained points, in order.
 */
package net.dalvavo.dd.dg;

import net.dalvavo.dd.dc.Point;

import org.eclipse.emf.common.util.EList;

public interface Polyline extends GraphicalElement {

    EList<Point> getPoints();
}
