package net.dalvavo.emf.edit.provider.swing;

import java.awt.Font;

import org.eclipse.emf.common.util.URI;

/**
 * Reads a font URI, {@code font:Family-STYLE-size} as toUri writes it (STYLE is PLAIN, BOLD,
 * ITALIC or BOLDITALIC), into a java.awt.Font. The constructor argument is not used.
 */
public class FontUriConverter {

    public FontUriConverter(Object a) {
    }

    public Font toFont(URI uri) {
        // toUri percent-encodes the opaque part, so it is decoded before Font.decode parses
        // Family-STYLE-size.
        return Font.decode(URI.decode(uri.opaquePart()));
    }

    public static URI toUri(Font font) {
        // Bold and italic together map to BOLDITALIC, the combined style name Font.decode reads.
        String style = font.isBold() ? (font.isItalic() ? "BOLDITALIC" : "BOLD") : (font.isItalic() ? "ITALIC" : "PLAIN");
        return URI.createURI("font:" + URI.encodeOpaquePart(font.getName() + "-" + style + "-" + font.getSize(), false));
    }
}
