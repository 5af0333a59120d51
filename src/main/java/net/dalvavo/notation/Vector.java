/*
 * Mutable; its values live in the EMF attributes x and y, not in fields.
 */
package net.dalvavo.notation;

import org.eclipse.emf.ecore.EObject;

/** A displacement (dx, dy). */
public interface Vector extends EObject {

    double getX();

    void setX(double x);

    double getY();

    void setY(double y);
}
