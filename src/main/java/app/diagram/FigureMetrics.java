package app.diagram;

/**
 * Sizes shared by the figures: the depth above which nothing is drawn and the size of
 * selection handles. A FigureMetrics node is a helper node that is never styled.
 */
public class FigureMetrics extends DiagramNode {

    /** The topmost depth and layer. */
    public static final int TOP_DEPTH = Integer.MAX_VALUE;

    /** The side of a selection handle. */
    public static final int HANDLE_SIZE = 7;

    public static int getTopDepth() {
        // This is Integer.MAX_VALUE, so adding anything to it overflows to a negative depth.
        return TOP_DEPTH;
    }

    public static int getHandleSize() {
        return HANDLE_SIZE;
    }
}
