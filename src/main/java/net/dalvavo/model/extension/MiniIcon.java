package net.dalvavo.model.extension;

import org.eclipse.emf.ecore.EObject;

/** A small icon shown on a diagram element, stored in the element's miniIcons. */
public interface MiniIcon extends EObject {

    /** "inner", "outer", or null for the presenter's default row. */
    String getPosition();

    /** The image file, as a URI; a relative one is taken from the folder of the diagram file. */
    String getImage();
}
