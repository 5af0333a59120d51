package net.dalvavo.jomt.jutil;

/** An RGBA colour value: lw, bhi, bhk and bhl are red, green, blue and alpha, 0-255. */
public class t {

    private final int red;
    private final int green;
    private final int blue;
    private final int alpha;

    public t(int red, int green, int blue, int alpha) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
    }

    public int lw() {
        return red;
    }

    public int bhi() {
        return green;
    }

    public int bhk() {
        return blue;
    }

    public int bhl() {
        return alpha;
    }
}
