package net.dalvavo.golf.widget;

/** A colour with its red, green, blue and alpha channels, all 0-255. */
public interface RgbColor extends WidgetColor {

    /**
     * All four channels come from getAwtColor, so it must not return null.
     */
    default int getRed() {
        return getAwtColor().getRed();
    }

    default int getGreen() {
        return getAwtColor().getGreen();
    }

    default int getBlue() {
        return getAwtColor().getBlue();
    }

    default int getAlpha() {
        return getAwtColor().getAlpha();
    }
}
