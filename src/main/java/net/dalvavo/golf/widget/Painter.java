package net.dalvavo.golf.widget;

import java.awt.Image;
import java.awt.image.ImageObserver;

/** Draws images, as java.awt.Graphics does. */
public interface Painter {

    /**
     * As with Graphics.drawImage, false means the image is not fully loaded yet, and the observer
     * hears of later progress.
     */
    boolean drawImage(Image img, int x, int y, int width, int height, ImageObserver observer);
}
