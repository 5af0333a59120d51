/*
 * Draws a rounded rectangle: setRoundRect stores the corner arcs and bounds, and getShape builds a
 * RoundRectangle2D over the outline bounds with those arcs.
 */
package app.diagram;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

/**
 * A rounded rectangle figure.
 */
public class ShapeFigure extends RectangularFigure {

    /**
     * Both arcs stay 0 until setRoundRect runs, and zero arcs draw square corners.
     */
    private double arcWidth;
    private double arcHeight;

    public ShapeFigure() {
    }

    /** Bounds and corner arc sizes, as RoundRectangle2D.setRoundRect takes them. */
    public void setRoundRect(double x, double y, double w, double h, double arcWidth, double arcHeight) {
        this.arcWidth = arcWidth;
        this.arcHeight = arcHeight;
        setBounds(x, y, w, h);
    }

    @Override
    protected Shape getShape() {
        Rectangle2D r = outlineBounds();
        return new RoundRectangle2D.Double(r.getX(), r.getY(), r.getWidth(), r.getHeight(), arcWidth, arcHeight);
    }
}
