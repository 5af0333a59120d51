package net.dalvavo.notation;

import net.dalvavo.dd.dc.Bounds;
import net.dalvavo.dd.dc.Point;

import org.eclipse.emf.ecore.EFactory;

/**
 * Each create method returns a new object. createAnchorConstraint always gives a PointAnchor.
 */
public interface NotationFactory extends EFactory {

    /**
     * This is taken from NotationPackage.eINSTANCE, so first use of either interface builds the
     * package together with its factory.
     */
    NotationFactory eINSTANCE = (NotationFactory) NotationPackage.eINSTANCE.getEFactoryInstance();

    /** A new, mutable vector. */
    Vector createVector(double x, double y);

    /** A point anchor at {@code point} on an element with bounds {@code bounds} (null: absolute). */
    AnchorConstraint createAnchorConstraint(Bounds bounds, Point point);

    /** A new side anchor (top side, ratio 0.5). */
    SideAnchor createSideAnchor();

    Shape createShape();

    GraphicalShape createGraphicalShape();

    Edge createEdge();

    Line createLine();

    Curve createCurve();

    RightAngleLine createRightAngleLine();

    DirectedRightAngleLine createDirectedRightAngleLine();

    RightAngleCurve createRightAngleCurve();
}
