package core;

import app.diagram.FigureMetrics;

/** Layer numbers of the view tree. */
public final class Layers {

    private Layers() {
    }

    /** The topmost layer figures are drawn on. */
    public static int top() {
        // Read from FigureMetrics on every call, so a changed top depth is picked up.
        return FigureMetrics.getTopDepth();
    }
}
