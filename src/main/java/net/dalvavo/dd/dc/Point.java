/*
 * A mutable point; unlike Bounds, its coordinates have setters.
 */
package net.dalvavo.dd.dc;

import org.eclipse.emf.ecore.EObject;

public interface Point extends EObject {

    double getX();

    void setX(double x);

    double getY();

    void setY(double y);
}
