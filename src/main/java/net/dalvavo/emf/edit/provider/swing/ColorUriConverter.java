package net.dalvavo.emf.edit.provider.swing;

import java.awt.Color;

import org.eclipse.emf.common.util.URI;

/**
 * Reads a colour URI, {@code rgba:R,G,B,A} as net.dalvavo.dd.dc.provider.ColorUris.toUri writes it, into
 * a java.awt.Color with the same four channels. The constructor arguments are not used.
 */
public class ColorUriConverter {

    public ColorUriConverter(Object a, Object b) {
    }

    public Color toColor(URI uri) {
        // Expects four comma-separated channels. Fewer throws ArrayIndexOutOfBoundsException, and
        // a non-number throws NumberFormatException. A value outside 0-255 makes Color throw
        // IllegalArgumentException.
        String[] channels = uri.opaquePart().split(",");
        return new Color(Integer.parseInt(channels[0].trim()), Integer.parseInt(channels[1].trim()),
                Integer.parseInt(channels[2].trim()), Integer.parseInt(channels[3].trim()));
    }
}
