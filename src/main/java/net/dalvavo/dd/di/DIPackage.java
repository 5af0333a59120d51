/*
 * Declares the metamodel of diagrams, shapes and edges, and names its classes and references as
 * constants resolved by name.
 */
package net.dalvavo.dd.di;

import net.dalvavo.dd.di.impl.DIPackageImpl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

public interface DIPackage extends EPackage {

    String eNS_URI = "http://www.dalvavo.net/dd/di";

    DIPackage eINSTANCE = new DIPackageImpl();

    /**
     * Each constant is resolved by name on first use of Literals, so each must match a name that
     * DIPackageImpl registers.
     */
    interface Literals {
        /**
         * ViewerNotifier treats a change of any reference whose type is a supertype of this class
         * as a change of contained diagram elements, and asks for a content refresh.
         */
        EClass DIAGRAM_ELEMENT = (EClass) eINSTANCE.getEClassifier("DiagramElement");
        /** Derived, read-only: the contained diagram elements. */
        EReference DIAGRAM_ELEMENT__OWNED_ELEMENTS = (EReference) DIAGRAM_ELEMENT.getEStructuralFeature("ownedElements");
        /** References to the semantic model elements shown. */
        EReference DIAGRAM_ELEMENT__MODEL_ELEMENTS = (EReference) DIAGRAM_ELEMENT.getEStructuralFeature("modelElements");
        EReference DIAGRAM_ELEMENT__CHILDREN = (EReference) DIAGRAM_ELEMENT.getEStructuralFeature("children");
        EReference DIAGRAM_ELEMENT__PARENT = (EReference) DIAGRAM_ELEMENT.getEStructuralFeature("parent");
        EReference DIAGRAM_ELEMENT__SOURCE_EDGES = (EReference) DIAGRAM_ELEMENT.getEStructuralFeature("sourceEdges");
        EReference DIAGRAM_ELEMENT__TARGET_EDGES = (EReference) DIAGRAM_ELEMENT.getEStructuralFeature("targetEdges");
        EClass DIAGRAM = (EClass) eINSTANCE.getEClassifier("Diagram");
        EClass SHAPE = (EClass) eINSTANCE.getEClassifier("Shape");
        EReference SHAPE__BOUNDS = (EReference) SHAPE.getEStructuralFeature("bounds");
        EClass EDGE = (EClass) eINSTANCE.getEClassifier("Edge");
        EReference EDGE__SOURCE = (EReference) EDGE.getEStructuralFeature("source");
        EReference EDGE__TARGET = (EReference) EDGE.getEStructuralFeature("target");
        /**
         * WaypointFeature sets this to the whole route, with both end points included and the
         * bends shifted by the layout offset.
         */
        EReference EDGE__WAYPOINTS = (EReference) EDGE.getEStructuralFeature("waypoints");
    }
}
