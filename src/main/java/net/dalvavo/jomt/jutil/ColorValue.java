/*
 * Immutable RGBA holder: the constructor stores the four channel values as passed, and each getter
 * returns one of them.
 */
package net.dalvavo.jomt.jutil;

/** An RGBA colour value: red, green, blue and alpha, 0-255. */
public class ColorValue {

    /**
     * All four channels are final, so an instance keeps its constructor values for its whole life.
     */
    private final int red;
    private final int green;
    private final int blue;
    private final int alpha;

    public ColorValue(int red, int green, int blue, int alpha) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
    }

    public int getRed() {
        return red;
    }

    public int getGreen() {
        return green;
    }

    public int getBlue() {
        return blue;
    }

    public int getAlpha() {
        return alpha;
    }
}
