package net.dalvavo.dd.dc;

import org.eclipse.emf.ecore.EObject;

/** An opaque RGB colour, each channel 0..255. */
public interface Color extends EObject {

    /**
     * createColor stores channels as given, so the 0..255 range is not enforced there.
     */
    int getRed();

    int getGreen();

    int getBlue();
}
