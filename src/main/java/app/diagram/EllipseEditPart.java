/*
 * Binds an ellipse edit part to the ellipse figure that the shared update builds for its graphical
 * element. It keeps that figure's visibility, selection and layer index in step with the part. The
 * layout, rect and bounds factory methods each build a fresh EllipseFigure with the same kind and
 * placement values, taking position and size from the layout calculator, a rectangle or diagram
 * bounds.
 */
package app.diagram;

import net.dalvavo.dd.dc.Bounds;
import net.dalvavo.dd.di.DiagramElement;
import net.dalvavo.golf.geom2D.Rectangle2D;
import net.dalvavo.notation.GraphicalShape;

public class EllipseEditPart<E extends GraphicalShape, DE extends DiagramElement>
			extends AbstractShapeEditPart<E,DE> {

	protected EllipseFigure figure;
	/** EllipseFigure selectable flag */
	private final static byte SELECTABLE_FLAG = 2;
	/** EllipseFigure movable flag */
	private final static byte MOVABLE_FLAG = 7;

	public EllipseEditPart(E containerShape) {
		super(containerShape);
	}



	@Override
	public DiagramNode getLayout() {
		// When the calculator yields no bounds for the notifier, the inherited layout is used.
		Bounds bounds = new LayoutCalculator().getBounds(getNotifier());
		if(bounds != null) {
			double x = bounds.getX();
			double y = bounds.getY();
			double w = bounds.getWidth();
			double h = bounds.getHeight();
			EllipseFigure view = new EllipseFigure(x, y, w, h);
			view.setKind((byte) 3);
			view.setPlacement((byte) 0);
			return view;
		}
		return super.getLayout();
	}

	public boolean hitTest(Rectangle2D rect) {
		// An empty rectangle counts as a hit; otherwise a hit needs a bound figure that intersects
		// it.
		if(rect.isEmpty()) {
			return true;
		}
		if(figure == null) {
			return false;
		}
		if(figure.intersects(rect)) {
			return true;
		}
		return false;
	}



	protected void setFigure(EllipseFigure newFigure) {
		// The old figure is detached before the new one is taken, so at most one ellipse figure is
		// a child of this part.
		if(this.figure != null) {
			removeChild(this.figure);
			this.figure = null;
		}
		this.figure = newFigure;
		if(this.figure != null) {
			this.figure.setFlags(5);
			this.figure.setOwnerFigure(this.figure);
			this.figure.setOwner(this);
			this.figure.setSelectable(SELECTABLE_FLAG);
			this.figure.setMovable(MOVABLE_FLAG);
			this.figure.setHandleMode((byte) 3);
			addChild(this.figure);
			// Selection is copied after addChild, so a replacement figure shows the part's
			// current selection.
			this.figure.setSelected(isSelected());
		}
	}

	@Override
	protected void update() {
		super.update();
		EllipseFigure newFigure = findFigure(EllipseFigure.class);
		// Rebinding happens only when the found figure is a different object, so repeated updates
		// keep the same figure and its settings.
		if(figure != newFigure) {
			setFigure(newFigure);
		}
		if(figure != null){
			figure.setVisible(!figure.isHidden());
			figure.refresh();
		}
	}

	@Override
	protected DiagramNode createRectView(Rectangle2D bounds) {
		EllipseFigure view = new EllipseFigure();
		view.setLocation(bounds.getX(), bounds.getY());
		view.setWidth(bounds.getWidth());
		view.setHeight(bounds.getHeight());
		view.setKind((byte) 3);
		view.setPlacement((byte) 0);
		return view;
	}

	@Override
	protected LineBase findShapeAt(Rectangle2D bounds) {
		if(figure != null) {
			bounds.x = figure.getX();
			bounds.y = figure.getY();
			bounds.width = figure.getWidth();
			bounds.height = figure.getHeight();
		}
		return figure;
	}

	@java.lang.Override
	public DiagramNode createFromBounds(Bounds bounds) {
		EllipseFigure view = new EllipseFigure();
		view.setLocation(bounds.getX(), bounds.getY());
		view.setWidth(bounds.getWidth());
		view.setHeight(bounds.getHeight());
		view.setKind((byte) 3);
		view.setPlacement((byte) 0);
		return view;
	}

	@Override
	public void setIndex(int layerIndex) {
		super.setIndex(layerIndex);
		if(figure != null) {
			figure.setIndex(layerIndex);
			figure.refresh();
		}
	}
}
