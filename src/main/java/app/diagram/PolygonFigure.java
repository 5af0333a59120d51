package app.diagram;

import java.awt.Shape;

import net.dalvavo.golf.geom2D.Rectangle2D;

/**
 * The figure of a dd.dg Polyline: an open line through its points.
 */
public class PolygonFigure extends LineModel implements ModelHolder {

    private boolean notHighlighter = true;

    public PolygonFigure() {
    }

    /** The bounds of the drawn path. */
    public java.awt.geom.Rectangle2D getShapeBounds() {
        Shape shape = getShape();
        // A line without points has no shape, so it gives an empty rectangle.
        return shape == null ? new Rectangle2D() : shape.getBounds2D();
    }

    /** The box around the points grown by half the line width: the area the line covers. */
    public Rectangle2D getRect() {
        double half = getLineWidth() / 2;
        // With line width 2, a 10x4 box at (0,0) becomes 12x6 at (-1,-1).
        return new Rectangle2D(getX() - half, getY() - half, getWidth() + 2 * half, getHeight() + 2 * half);
    }

    /** A highlighter stroke is drawn half transparent over what lies below it. */
    public void setNotHighlighter(boolean notHighlighter) {
        this.notHighlighter = notHighlighter;
        invalidate();
    }

    @Override
    protected void paintFigure(Graphics g) {
        if (!notHighlighter) {
            // The composite is set before the superclass paints, so the whole line and its
            // arrowheads are drawn at half opacity.
            g.getAwt().setComposite(java.awt.AlphaComposite.getInstance(java.awt.AlphaComposite.SRC_OVER, 0.5f));
        }
        super.paintFigure(g);
    }
}
