/*
 * Creates each kind of graphic as a new object with no container, using the DG package's
 * registered factory instance.
 */
package net.dalvavo.dd.dg;

import org.eclipse.emf.ecore.EFactory;

public interface DGFactory extends EFactory {

    DGFactory eINSTANCE = (DGFactory) DGPackage.eINSTANCE.getEFactoryInstance();

    Group createGroup();

    Text createText();

    Rectangle createRectangle();

    Ellipse createEllipse();

    Image createImage();

    Line createLine();

    Polyline createPolyline();
}
