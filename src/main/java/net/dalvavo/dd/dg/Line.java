/*
 * A straight segment graphic that contains its start and end points.
 */
package net.dalvavo.dd.dg;

import net.dalvavo.dd.dc.Point;

public interface Line extends GraphicalElement {

    Point getStart();

    Point getEnd();
}
