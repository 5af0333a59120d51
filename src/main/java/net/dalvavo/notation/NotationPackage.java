/*
 * Declares the notation package singleton and, in Literals, typed handles to its classes and
 * features, each found by name in eINSTANCE. eINSTANCE is built when this interface is first
 * initialized, and Literals only when it is first touched, so Literals must not be read while the
 * NotationPackageImpl constructor is still running. Each name must equal one registered in that
 * constructor; a wrong class name gives null, and the lookup then fails on getEStructuralFeature.
 */
package net.dalvavo.notation;

import net.dalvavo.notation.impl.NotationPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

public interface NotationPackage extends EPackage {

    String eNS_URI = "http://www.dalvavo.net/notation";

    NotationPackage eINSTANCE = new NotationPackageImpl();

    interface Literals {
        EClass STYLED_ELEMENT = (EClass) eINSTANCE.getEClassifier("StyledElement");
        EReference STYLED_ELEMENT__STYLE = (EReference) STYLED_ELEMENT.getEStructuralFeature("style");
        EClass DIAGRAM_ELEMENT = (EClass) eINSTANCE.getEClassifier("DiagramElement");
        /**
         * Node has no Java interface, so these handles are the only typed access to its features.
         */
        EClass NODE = (EClass) eINSTANCE.getEClassifier("Node");
        /** A node's children are its dd.di children (the same feature). */
        EReference NODE__CHILDREN = (EReference) NODE.getEStructuralFeature("children");
        /**
         * The labels of a node, typed to the notation Shape.
         */
        EReference NODE__LABELS = (EReference) NODE.getEStructuralFeature("labels");
        EClass COMPARTMENT = (EClass) eINSTANCE.getEClassifier("Compartment");
        EReference COMPARTMENT__ITEMS = (EReference) COMPARTMENT.getEStructuralFeature("items");
        /**
         * visible defaults to true; collapsed has no default string.
         */
        EAttribute COMPARTMENT__VISIBLE = (EAttribute) COMPARTMENT.getEStructuralFeature("visible");
        EAttribute COMPARTMENT__COLLAPSED = (EAttribute) COMPARTMENT.getEStructuralFeature("collapsed");
        EClass SHAPE = (EClass) eINSTANCE.getEClassifier("Shape");
        EAttribute SHAPE__VISIBLE = (EAttribute) SHAPE.getEStructuralFeature("visible");
        EClass GRAPHICAL_SHAPE = (EClass) eINSTANCE.getEClassifier("GraphicalShape");
        /**
         * Typed to the dd.dg GraphicalElement, not to a notation class.
         */
        EReference GRAPHICAL_SHAPE__GRAPHICAL_ELEMENT = (EReference) GRAPHICAL_SHAPE.getEStructuralFeature("graphicalElement");
        EClass EDGE = (EClass) eINSTANCE.getEClassifier("Edge");
        /**
         * An edge holds at most one routing style and one anchor for each end.
         */
        EReference EDGE__LINE_CONSTRAINT = (EReference) EDGE.getEStructuralFeature("lineConstraint");
        EReference EDGE__SOURCE_ANCHOR = (EReference) EDGE.getEStructuralFeature("sourceAnchor");
        EReference EDGE__TARGET_ANCHOR = (EReference) EDGE.getEStructuralFeature("targetAnchor");
        EClass LINE = (EClass) eINSTANCE.getEClassifier("Line");
        EClass CURVE = (EClass) eINSTANCE.getEClassifier("Curve");
        EClass RIGHT_ANGLE_LINE = (EClass) eINSTANCE.getEClassifier("RightAngleLine");
        EClass DIRECTED_RIGHT_ANGLE_LINE = (EClass) eINSTANCE.getEClassifier("DirectedRightAngleLine");
        EClass RIGHT_ANGLE_CURVE = (EClass) eINSTANCE.getEClassifier("RightAngleCurve");
        EClass SIDE_ANCHOR = (EClass) eINSTANCE.getEClassifier("SideAnchor");
        /**
         * ratio defaults to 0.5, the middle of the side.
         */
        EAttribute SIDE_ANCHOR__SIDE = (EAttribute) SIDE_ANCHOR.getEStructuralFeature("side");
        EAttribute SIDE_ANCHOR__RATIO = (EAttribute) SIDE_ANCHOR.getEStructuralFeature("ratio");
        EClass POINT_ANCHOR = (EClass) eINSTANCE.getEClassifier("PointAnchor");
        /**
         * Offsets from the origin of the element's bounds, as computed by
         * NotationFactory.createAnchorConstraint.
         */
        EAttribute POINT_ANCHOR__X = (EAttribute) POINT_ANCHOR.getEStructuralFeature("x");
        EAttribute POINT_ANCHOR__Y = (EAttribute) POINT_ANCHOR.getEStructuralFeature("y");
        EClass VECTOR = (EClass) eINSTANCE.getEClassifier("Vector");
        /**
         * Read and written by the accessors of VectorImpl.
         */
        EAttribute VECTOR__X = (EAttribute) VECTOR.getEStructuralFeature("x");
        EAttribute VECTOR__Y = (EAttribute) VECTOR.getEStructuralFeature("y");
    }
}
