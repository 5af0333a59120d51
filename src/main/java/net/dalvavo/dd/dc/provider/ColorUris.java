package net.dalvavo.dd.dc.provider;

import org.eclipse.emf.common.util.URI;

/** Colour URIs as style values hold them: {@code rgba:R,G,B,A}, each channel a decimal 0..255. */
public final class ColorUris {

    private ColorUris() {
    }

    public static URI toUri(int red, int green, int blue, int alpha) {
        // Red 255, green 0, blue 0 and alpha 128 give rgba:255,0,0,128. The values are not
        // range-checked.
        return URI.createURI("rgba:" + red + "," + green + "," + blue + "," + alpha);
    }
}
