package app.diagram;

/**
 * Opacity helpers for alpha values from 0 (transparent) to 1 (opaque).
 */
public final class AlphaUtil {

    private AlphaUtil() {
    }

    /** The 0..255 channel value of an alpha from 0 to 1, clamped, as ViewBuilder.toAlphaColor maps it. */
    public static int toChannel(double alpha) {
        // For example 0.5 gives 128, 1.0 gives 256 clamped to 255, and any alpha below 1/256
        // truncates to 0.
        return Math.max(Math.min((int) (256 * alpha), 255), 0);
    }

    /** True when the alpha still gives a non-zero channel value, so something is drawn. */
    public static boolean isVisible(double alpha) {
        return toChannel(alpha) > 0;
    }
}
