package app.diagram;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

import javax.swing.ImageIcon;

import net.dalvavo.golf.widget.IconImage;

import core.SwingWidgetImage;

/**
 * An image drawn scaled into the figure's bounds. It is itself an IconImage, so it can stand
 * wherever an image is expected. A new figure takes the natural size of its image.
 */
public class ImageFigure extends FigureBase implements IconImage {

    private Image image;
    /**
     * ABORTED until an image is set, so a figure without one never reads as loaded.
     */
    private int type = MediaTracker.ABORTED;
    private int layerMask;

    public ImageFigure(IconImage image) {
        setImage(image);
        // Only a non-negative size is copied; otherwise the bounds stay as they were.
        if (image != null && image.getWidth() >= 0 && image.getHeight() >= 0) {
            setWidth(image.getWidth());
            setHeight(image.getHeight());
        }
    }

    public ImageFigure(ImageIcon icon) {
        this(new SwingWidgetImage(icon));
    }

    /** Takes the picture of the given image; the figure keeps its bounds. */
    public void setImage(IconImage source) {
        // Null clears the picture and sets the status back to ABORTED.
        image = source == null ? null : source.getImage();
        type = source == null ? MediaTracker.ABORTED : source.getImageLoadStatus();
        invalidate();
    }

    @Override
    public Image getImage() {
        return image;
    }

    /** The load status of the image: MediaTracker.COMPLETE (8) once loaded. */
    @Override
    public int getImageLoadStatus() {
        return type;
    }

    /** The layers (bits) this image is shown on. */
    public void setLayerMask(int layerMask) {
        this.layerMask = layerMask;
    }

    @Override
    protected Shape getShape() {
        return new Rectangle2D.Double(getX(), getY(), getWidth(), getHeight());
    }

    @Override
    protected void paintFigure(Graphics g) {
        // No picture, or a zero or negative size, draws nothing.
        if (image == null || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        Graphics2D g2 = g.getAwt();
        applyStyle(g2);
        // The bounds are rounded to whole pixels. With a null observer, nothing is notified as
        // more of an incomplete image arrives.
        g2.drawImage(image, (int) Math.round(getX()), (int) Math.round(getY()),
                (int) Math.round(getWidth()), (int) Math.round(getHeight()), null);
    }
}
