package app.diagram;

import java.awt.Shape;

/**
 * A figure drawn as the rectangle of its bounds (grown by its offset). BoundsRect and
 * ShapeFigure are its kinds.
 */
public class RectangularFigure extends FigureBase implements ModelHolder {

    /**
     * The drawn outline is the outline bounds as they are; subclasses such as ShapeFigure override
     * this to draw a different shape.
     */
    @Override
    protected Shape getShape() {
        return outlineBounds();
    }
}
