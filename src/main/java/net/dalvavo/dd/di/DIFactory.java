/*
 * Creates diagrams, shapes and edges through the DI package's registered factory instance.
 */
package net.dalvavo.dd.di;

import org.eclipse.emf.ecore.EFactory;

public interface DIFactory extends EFactory {

    DIFactory eINSTANCE = (DIFactory) DIPackage.eINSTANCE.getEFactoryInstance();

    Diagram createDiagram();

    Shape createShape();

    Edge createEdge();
}
