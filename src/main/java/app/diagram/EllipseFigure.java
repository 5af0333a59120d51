/*
 * Draws an ellipse inscribed in the figure's bounds grown by the offset on every side; FigureBase
 * fills and strokes the shape returned here.
 */
package app.diagram;

import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

/**
 * An ellipse filling its bounds.
 */
public class EllipseFigure extends FigureBase implements ModelHolder {

    public EllipseFigure() {
    }

    public EllipseFigure(double x, double y, double w, double h) {
        setBounds(x, y, w, h);
    }

    @Override
    protected Shape getShape() {
        Rectangle2D r = outlineBounds();
        return new Ellipse2D.Double(r.getX(), r.getY(), r.getWidth(), r.getHeight());
    }
}
