/*
 * Binds a rectangle edit part to the RectangularFigure built for its graphical element and keeps
 * that figure's visibility, selection and layer index in step with the part. Each update rebinds
 * the figure only when a different one is found, then sets visibility from the figure's hidden
 * state and refreshes it. Hit tests accept any empty rectangle and otherwise need a bound figure
 * that intersects the query.
 */
package app.diagram;

import net.dalvavo.dd.di.DiagramElement;
import net.dalvavo.golf.geom2D.Rectangle2D;
import net.dalvavo.notation.GraphicalShape;

public class RectangleEditPart<E extends GraphicalShape, DE extends DiagramElement>
        extends AbstractShapeEditPart<E, DE> {

    protected RectangularFigure rectangleFigure;
    /**
     * RectangularFigure selectable flag
     */
    private final static byte SELECTABLE_FLAG_RECT = 2;
    /**
     * RectangularFigure movable flag
     */
    private final static byte MOVABLE_FLAG_RECT = 7;

    public RectangleEditPart(E containerShape) {
        super(containerShape);
    }

    public boolean hitTest(Rectangle2D rect) {
        // An empty query rectangle is a hit even when no figure is bound.
        if (rect.isEmpty()) {
            return true;
        }
        if (rectangleFigure == null) {
            return false;
        }
        if (rectangleFigure.intersects(rect)) {
            return true;
        }
        return false;
    }



    protected void setFigure(RectangularFigure newFigure) {
        // The old figure is detached first, so at most one rectangle figure stays a child of this
        // part.
        if (this.rectangleFigure != null) {
            removeChild(this.rectangleFigure);
            this.rectangleFigure = null;
        }
        this.rectangleFigure = newFigure;
        if (this.rectangleFigure != null) {
            this.rectangleFigure.setFlags(5);
            this.rectangleFigure.setOwnerFigure(this.rectangleFigure);
            this.rectangleFigure.setOwner(this);
            this.rectangleFigure.setSelectable(SELECTABLE_FLAG_RECT);
            this.rectangleFigure.setMovable(MOVABLE_FLAG_RECT);
            this.rectangleFigure.setHandleMode((byte) 3);
            addChild(this.rectangleFigure);
            // Selection is copied after addChild, so a replacement figure shows the part's
            // current selection.
            this.rectangleFigure.setSelected(isSelected());
        }
    }

    @Override
    protected void update() {
        super.update();
        RectangularFigure newFigure = findFigure(RectangularFigure.class);
        if (rectangleFigure != newFigure) {
            setFigure(newFigure);
        }
        if (rectangleFigure != null) {
            // Visibility is recomputed from isHidden on each update, not only when the figure
            // changes.
            rectangleFigure.setVisible(!rectangleFigure.isHidden());
            rectangleFigure.refresh();
        }
    }

    @Override
    protected LineBase findShapeAt(Rectangle2D bounds) {
        // Requires a bound figure that is a BoundsRect or a ShapeFigure. A null figure fails at
        // getX, and any other type fails the cast.
        if (rectangleFigure instanceof BoundsRect) {
            BoundsRect figure = (BoundsRect) rectangleFigure;
            // The caller's rectangle is filled in place with the figure's position and size.
            bounds.x = figure.getX();
            bounds.y = figure.getY();
            bounds.width = figure.getWidth();
            bounds.height = figure.getHeight();
        } else {
            ShapeFigure figure = (ShapeFigure) rectangleFigure;
            bounds.x = figure.getX();
            bounds.y = figure.getY();
            bounds.width = figure.getWidth();
            bounds.height = figure.getHeight();
        }
        return rectangleFigure;
    }


    @Override
    public void setIndex(int layerIndex) {
        super.setIndex(layerIndex);
        // The layer index is passed on, and the figure refreshed, only when a figure is bound; the
        // superclass sets the part's own index either way.
        if (rectangleFigure != null) {
            rectangleFigure.setIndex(layerIndex);
            rectangleFigure.refresh();
        }
    }

}
