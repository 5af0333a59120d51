package net.dalvavo.golf.widget;

/** A colour with its channels: fC/fD/fE are red, green and blue, all 0-255. */
public interface e extends WidgetColor {

    default int fC() {
        return getAwtColor().getRed();
    }

    default int fD() {
        return getAwtColor().getGreen();
    }

    default int fE() {
        return getAwtColor().getBlue();
    }

    default int getAlpha() {
        return getAwtColor().getAlpha();
    }
}
