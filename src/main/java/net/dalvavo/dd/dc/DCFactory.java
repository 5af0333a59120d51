package net.dalvavo.dd.dc;

import org.eclipse.emf.ecore.EFactory;

public interface DCFactory extends EFactory {

    /**
     * Reading this field first builds DCPackage.eINSTANCE, which creates the package and this
     * factory.
     */
    DCFactory eINSTANCE = (DCFactory) DCPackage.eINSTANCE.getEFactoryInstance();

    /** A new, unattached bounds (x, y, width, height); NaN and negative sizes are kept as given. */
    Bounds createBounds(double x, double y, double width, double height);

    /** An independent copy of {@code bounds}, free to be contained elsewhere. */
    Bounds copyBounds(Bounds bounds);

    Point createPoint(double x, double y);

    Color createColor(int red, int green, int blue);
}
