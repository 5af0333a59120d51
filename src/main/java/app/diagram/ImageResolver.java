package app.diagram;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import core.SwingWidgetImage;

import net.dalvavo.dd.dg.Image;
import net.dalvavo.golf.widget.IconImage;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.URIConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads the picture of a dd.dg image from its source URI. A relative source is resolved against
 * the URI of the resource holding the image, and read through that resource set's URI converter.
 */
public class ImageResolver {

    private static final Logger LOG = LoggerFactory.getLogger(ImageResolver.class);

    private final Image image;

    protected ImageResolver(Image image) {
        this.image = image;
    }

    public static ImageResolver forImage(Image image) {
        return new ImageResolver(image);
    }

    /** The loaded picture, or null when the image has no source or it cannot be read. */
    public IconImage loadImage() {
        String source = image.getSource();
        // A null or empty source gives null without opening anything.
        if (source == null || source.isEmpty()) {
            return null;
        }
        URI uri = URI.createURI(source);
        Resource resource = image.eResource();
        // The global converter is used for an image outside a resource or resource set.
        URIConverter converter = URIConverter.INSTANCE;
        if (resource != null) {
            // Resolved only against an absolute resource URI; otherwise the relative URI is read
            // as it is.
            if (uri.isRelative() && resource.getURI() != null && !resource.getURI().isRelative()) {
                uri = uri.resolve(resource.getURI());
            }
            if (resource.getResourceSet() != null) {
                converter = resource.getResourceSet().getURIConverter();
            }
        }
        // try-with-resources closes the stream on success and on failure.
        try (InputStream in = converter.createInputStream(uri)) {
            BufferedImage picture = ImageIO.read(in);
            // ImageIO.read gives null for a format it cannot decode, which also yields null here.
            return picture != null ? new SwingWidgetImage(new ImageIcon(picture)) : null;
        } catch (IOException e) {
            // IO failures are logged and turned into null rather than thrown.
            LOG.warn("Cannot load image {}", uri, e);
            return null;
        }
    }
}
