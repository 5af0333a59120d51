/*
 * Adapts a Swing ImageIcon to IconImage by passing each call straight to the icon; the sizes are
 * its pixel sizes widened to double.
 */
package core;

import java.awt.Image;

import javax.swing.ImageIcon;

import net.dalvavo.golf.widget.IconImage;

/** An IconImage backed by a Swing ImageIcon. */
public class SwingWidgetImage implements IconImage {

    private final ImageIcon icon;

    public SwingWidgetImage(ImageIcon icon) {
        this.icon = icon;
    }

    @Override
    public double getWidth() {
        return icon.getIconWidth();
    }

    @Override
    public double getHeight() {
        return icon.getIconHeight();
    }

    @Override
    public int getImageLoadStatus() {
        // The value is a MediaTracker status, such as COMPLETE or ERRORED.
        return icon.getImageLoadStatus();
    }

    @Override
    public Image getImage() {
        return icon.getImage();
    }
}
