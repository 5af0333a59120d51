/*
 * Declares the DG graphics metamodel and names its classes and features as constants for typed
 * access; the style features have no constants and are read by name.
 */
package net.dalvavo.dd.dg;

import net.dalvavo.dd.dg.impl.DGPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

public interface DGPackage extends EPackage {

    String eNS_URI = "http://www.dalvavo.net/dd/dg";

    /**
     * Built when the interface is first initialised. Building it touches DCPackage.Literals, so
     * the DC package is set up first.
     */
    DGPackage eINSTANCE = new DGPackageImpl();

    /**
     * Each constant is resolved by name on first use, so each must match a name that the
     * DGPackageImpl constructor registers.
     */
    interface Literals {
        EClass GRAPHICAL_ELEMENT = (EClass) eINSTANCE.getEClassifier("GraphicalElement");
        /**
         * This is the opposite of GROUP__MEMBERS: adding an element to a group's members sets this
         * value. Because members is a containment, adding the element to a second group takes it
         * out of the first.
         */
        EReference GRAPHICAL_ELEMENT__GROUP = (EReference) GRAPHICAL_ELEMENT.getEStructuralFeature("group");
        EClass GROUP = (EClass) eINSTANCE.getEClassifier("Group");
        EReference GROUP__MEMBERS = (EReference) GROUP.getEStructuralFeature("members");
        EClass TEXT = (EClass) eINSTANCE.getEClassifier("Text");
        EAttribute TEXT__TEXT = (EAttribute) TEXT.getEStructuralFeature("text");
        EReference TEXT__BOUNDS = (EReference) TEXT.getEStructuralFeature("bounds");
        EAttribute TEXT__ALIGNMENT = (EAttribute) TEXT.getEStructuralFeature("alignment");
        EClass RECTANGLE = (EClass) eINSTANCE.getEClassifier("Rectangle");
        EReference RECTANGLE__BOUNDS = (EReference) RECTANGLE.getEStructuralFeature("bounds");
        EAttribute RECTANGLE__CORNER_RADIUS = (EAttribute) RECTANGLE.getEStructuralFeature("cornerRadius");
        EClass ELLIPSE = (EClass) eINSTANCE.getEClassifier("Ellipse");
        EReference ELLIPSE__BOUNDS = (EReference) ELLIPSE.getEStructuralFeature("bounds");
        EClass IMAGE = (EClass) eINSTANCE.getEClassifier("Image");
        EReference IMAGE__BOUNDS = (EReference) IMAGE.getEStructuralFeature("bounds");
        EAttribute IMAGE__SOURCE = (EAttribute) IMAGE.getEStructuralFeature("source");
        EClass LINE = (EClass) eINSTANCE.getEClassifier("Line");
        EReference LINE__START = (EReference) LINE.getEStructuralFeature("start");
        EReference LINE__END = (EReference) LINE.getEStructuralFeature("end");
        EClass POLYLINE = (EClass) eINSTANCE.getEClassifier("Polyline");
        EReference POLYLINE__POINTS = (EReference) POLYLINE.getEStructuralFeature("points");
    }
}
