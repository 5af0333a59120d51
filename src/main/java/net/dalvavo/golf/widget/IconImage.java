package net.dalvavo.golf.widget;

import java.awt.Image;

/**
 * An image handle shaped like javax.swing.ImageIcon: a negative size means the image is not
 * loaded, and getImageLoadStatus() is the load status (MediaTracker.COMPLETE, 8, once loaded).
 */
public interface IconImage {

    /**
     * Negative until the image is loaded.
     */
    double getWidth();

    double getHeight();

    int getImageLoadStatus();

    Image getImage();
}
