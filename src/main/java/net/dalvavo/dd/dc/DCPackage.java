/*
 * Declares the DC metamodel package, which holds bounds, points, colours and the alignment enum,
 * and names its classifiers and features as constants.
 */
package net.dalvavo.dd.dc;

import net.dalvavo.dd.dc.impl.DCPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;

public interface DCPackage extends EPackage {

    String eNS_URI = "http://www.dalvavo.net/dd/dc";

    /**
     * Built once, when the interface is first initialised; DCFactory.eINSTANCE takes its factory
     * from this object.
     */
    DCPackage eINSTANCE = new DCPackageImpl();

    /**
     * Each constant is looked up by name on first use, after eINSTANCE exists, so every name here
     * must match one that the DCPackageImpl constructor registers.
     */
    interface Literals {
        EClass BOUNDS = (EClass) eINSTANCE.getEClassifier("Bounds");
        EAttribute BOUNDS__X = (EAttribute) BOUNDS.getEStructuralFeature("x");
        EAttribute BOUNDS__Y = (EAttribute) BOUNDS.getEStructuralFeature("y");
        EAttribute BOUNDS__WIDTH = (EAttribute) BOUNDS.getEStructuralFeature("width");
        EAttribute BOUNDS__HEIGHT = (EAttribute) BOUNDS.getEStructuralFeature("height");
        EClass POINT = (EClass) eINSTANCE.getEClassifier("Point");
        EAttribute POINT__X = (EAttribute) POINT.getEStructuralFeature("x");
        EAttribute POINT__Y = (EAttribute) POINT.getEStructuralFeature("y");
        EClass COLOR = (EClass) eINSTANCE.getEClassifier("Color");
        EAttribute COLOR__RED = (EAttribute) COLOR.getEStructuralFeature("red");
        EAttribute COLOR__GREEN = (EAttribute) COLOR.getEStructuralFeature("green");
        EAttribute COLOR__BLUE = (EAttribute) COLOR.getEStructuralFeature("blue");
        EEnum ALIGNMENT_KIND = (EEnum) eINSTANCE.getEClassifier("AlignmentKind");
    }
}
