/*
 * Binds a polyline edit part to its PolygonFigure and keeps the figure's selection, highlighter
 * marking and layer index in step with the part. Its layout is a BoundsRect around the figure.
 * That rect comes from the figure's shape bounds when it has more than five points and from its
 * rect otherwise. Hit tests and shape lookups work on the same figure.
 */
package app.diagram;

import net.dalvavo.dd.dg.GraphicalElement;
import net.dalvavo.dd.di.DiagramElement;
import net.dalvavo.golf.geom2D.Rectangle2D;
import net.dalvavo.notation.GraphicalShape;

public class PolylineEditPart<E extends GraphicalShape, DE extends DiagramElement>
			extends AbstractShapeEditPart<E,DE> {

	protected PolygonFigure polygonFigure;
	/** PolygonFigure selectable flag */
	private final static byte SELECTABLE_FLAG_POLY = 2;
	/** PolygonFigure movable flag */
	private final static byte MOVABLE_FLAG_POLY = 7;

	public PolylineEditPart(E containerShape) {
		super(containerShape);
	}

	@Override
	public DiagramNode getLayout() {
		if(polygonFigure != null) {
			BoundsRect view;
			// A six-point figure takes the java.awt shape bounds, converted field by field into
			// the geometry library's Rectangle2D; a five-point figure uses getRect.
			if(polygonFigure.getPointCount() > 5) {
				java.awt.geom.Rectangle2D r = polygonFigure.getShapeBounds();
				view = new BoundsRect(new Rectangle2D(r.getX(), r.getY(), r.getWidth(), r.getHeight()));
			} else {
				view = new BoundsRect(polygonFigure.getRect());
			}
			view.setKind((byte) 3);
			view.setPlacement((byte) 0);
			return view;
		}
		return super.getLayout();
	}

	public boolean hitTest(Rectangle2D rect) {
		if(rect.isEmpty()) {
			return true;
		}
		if(polygonFigure == null) {
			return false;
		}
		if(polygonFigure.intersects(rect)) {
			return true;
		}
		return false;
	}




	protected void setFigure(PolygonFigure newFigure) {
		if(this.polygonFigure != null) {
			removeChild(this.polygonFigure);
			this.polygonFigure = null;
		}
		this.polygonFigure = newFigure;
		if(this.polygonFigure != null) {
			this.polygonFigure.setFlags(257);
			this.polygonFigure.setVisible(true);
			this.polygonFigure.setOwnerFigure(this.polygonFigure);
			this.polygonFigure.setOwner(this);
			this.polygonFigure.setSelectable(SELECTABLE_FLAG_POLY);
			this.polygonFigure.setMovable(MOVABLE_FLAG_POLY);
			// The highlighter marking is only set here when the figure's model is a graphical
			// element.
			if(this.polygonFigure.getModel() instanceof GraphicalElement) {
				final GraphicalElement element
						= (GraphicalElement)this.polygonFigure.getModel();
				this.polygonFigure.setNotHighlighter(isNotHighlighter(element));
			}
			this.polygonFigure.setHandleMode((byte) 3);
			addChild(this.polygonFigure);
			this.polygonFigure.setSelected(isSelected());
		}
	}

	private boolean isNotHighlighter(GraphicalElement element) {
		// True when GraphicMarkers does not report the element as a highlighter under the key
		// "Highlighter".
		return !GraphicMarkers
				.isHighlighter(element, "Highlighter");
	}

	@Override
	protected void update() {
		super.update();
 		PolygonFigure newFigure = findFigure(PolygonFigure.class);
 		// A new figure is bound only when findFigure returns a different object; refresh runs on
 		// every update.
 		if(polygonFigure != newFigure) {
 			setFigure(newFigure);
 		}
 		if(polygonFigure != null) {
 			polygonFigure.refresh();
 		}
	}
	
	@Override
	protected LineBase findShapeAt(Rectangle2D bounds) {
		if(polygonFigure != null) {
			// Only the rectangle is copied; with no figure the bounds stay as passed in and null
			// is returned.
			bounds.setRect(polygonFigure.getRect());
		}
		return polygonFigure;
	}

	@Override
	public void setIndex(int layerIndex) {
		super.setIndex(layerIndex);
		if(polygonFigure != null) {
			polygonFigure.setIndex(layerIndex);
			polygonFigure.refresh();
		}
	}
}
