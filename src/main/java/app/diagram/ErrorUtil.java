package app.diagram;

/**
 * Helpers for code paths that must never run.
 */
public final class ErrorUtil {

    private ErrorUtil() {
    }

    /** Fails when a branch that no valid state can reach is taken, e.g. an unknown switch case. */
    public static void unreachable() {
        // This always throws, so a call never returns normally.
        throw new IllegalStateException("unreachable code reached");
    }
}
