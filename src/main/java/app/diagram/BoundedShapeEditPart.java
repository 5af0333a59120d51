/*
 * Lays out a shape from its model: layoutChildren asks computeBounds for the shape's bounds,
 * relayouts affected elements when those bounds differ from the bounds stored on the model, then
 * updates visibility and sends bounds notifications before handing over to the superclass. update
 * requests a new layout and a restyle. The two empty hooks that run after checkNotStale are
 * extension points for subclasses. getLayout and createFromBounds turn geometry or model bounds
 * into diagram nodes.
 */
package app.diagram;

import net.dalvavo.dd.dc.Bounds;
import net.dalvavo.dd.di.DiagramElement;
import net.dalvavo.emf.common.ecore.EcoreUtils;
import net.dalvavo.golf.geom2D.Rectangle2D;
import net.dalvavo.notation.Shape;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BoundedShapeEditPart<T extends Shape, D extends DiagramElement> extends
        ConnectableElement<T, D> implements Connector {
    private static final Logger LOGGER = LoggerFactory.getLogger(BoundedShapeEditPart.class);

    public BoundedShapeEditPart(T model) {
        super(model);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void layoutChildren(LayoutCalculator layoutCalculator) {
        T model = getNotifier();
        if (model != null) {
            // A null model skips all bounds handling, but super.layoutChildren below still runs.
            Bounds result = computeBounds(model, layoutCalculator);
            if (result == null) {
                LOGGER.warn("{} has no layout bounds", model);
            } else {
                // relayoutAffected runs only when the new bounds differ from the model's current
                // bounds, but visibility and both notifications run on every pass that has bounds.
                if (!EcoreUtils.isEqual(model.getBounds(), result)) {
                    relayoutAffected();
                }
                updateVisibility(result);
                onBoundsChanged(result);
                fireBoundsChanged(result);
            }
        }

        // Runs after this shape's own bounds are handled, whether or not any bounds were found.
        super.layoutChildren(layoutCalculator);
    }

    @Override
    protected void update() {
        super.update();
        requestLayout();
        restyleAffected();
    }

    @Override
    protected void checkNotStale() {
        super.checkNotStale();
        // Both hooks do nothing here, so subclasses override them to release their own listeners
        // and handlers.
        detachListeners();
        unregisterHandlers();
    }

    protected void detachListeners() {
        // Do nothing
    }

    protected void unregisterHandlers() {
        // Do nothing
    }

    protected void updateVisibility(Bounds bounds) {
        // A zero or negative side hides the shape; for example, 40 by 0 becomes invisible and 40
        // by 1 becomes visible.
        setVisible(bounds.getWidth() > 0 && bounds.getHeight() > 0);
    }

    protected Bounds computeBounds(T model, LayoutCalculator layoutCalculator) {
        // Default passes null as the second argument; subclasses override this to compute bounds
        // another way.
        return layoutCalculator.getBounds(model, null);
    }

    protected LineBase toGeometry(BoundsRect boundsRect, Rectangle2D geometry) {
        // A null boundsRect leaves geometry untouched and makes the method return null.
        if (boundsRect != null) {
            geometry.x = boundsRect.getX();
            geometry.y = boundsRect.getY();
            geometry.width = boundsRect.getWidth();
            geometry.height = boundsRect.getHeight();
        }
        return boundsRect;
    }

    @Override
    public DiagramNode getLayout() {
        Rectangle2D geometry = new Rectangle2D();
        // The same geometry object is given to findShapeAt and then to createRectView; a null
        // result falls back to the superclass layout.
        if (findShapeAt(geometry) != null) {
            return createRectView(geometry);
        }
        return super.getLayout();
    }

    @Override
    public DiagramNode createFromBounds(Bounds bounds) {
        BoundsRect result = new BoundsRect();
        result.setLocation(bounds.getX(), bounds.getY());
        result.setWidth(bounds.getWidth());
        result.setHeight(bounds.getHeight());
        result.setStyle((byte) 3);
        result.setBorderStyle((byte) 0);
        return result;
    }

    @Override
    public void setVisible(boolean show) {
        // Only an actual change of visibility calls the superclass and dispose, so setting the
        // same value again does nothing.
        if (isVisible() != show) {
            super.setVisible(show);
            dispose();
        }
    }
}
