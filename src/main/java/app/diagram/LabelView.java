package app.diagram;

import java.awt.Shape;
import java.awt.geom.Arc2D;

/**
 * An arc figure, such as the half circle that bridges a line jump. The arc runs within the
 * bounds from the start angle over the extent, both in degrees.
 */
public class LabelView extends FigureBase {

    private final double start;
    private final double extent;
    private final int type;

    /** type is an Arc2D closure: 0 open, 1 chord, 2 pie. */
    public LabelView(double x, double y, double w, double h, double start, double extent, int type) {
        this.start = start;
        this.extent = extent;
        this.type = type;
        setBounds(x, y, w, h);
        // Only an open arc stays unfilled. Chord and pie closures are filled as closed figures.
        setClosed(type != Arc2D.OPEN);
    }

    @Override
    protected Shape getShape() {
        // This uses the plain bounds, so the offset does not move this arc. Angles follow Arc2D,
        // starting at three o'clock.
        return new Arc2D.Double(getX(), getY(), getWidth(), getHeight(), start, extent, type);
    }
}
