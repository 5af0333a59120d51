/*
 * Binds an image edit part to its image figure and pairs it with a companion BoundsRect; the rect
 * takes part in selection, moving and resizing while the image figure itself is disabled. The
 * update step rebinds both when the found image figure changes, then copies the image's bounds
 * onto the rect, so after each update the rect matches the image. Shape lookups and parent-bounds
 * updates work on the rect rather than on the image.
 */
package app.diagram;

import net.dalvavo.dd.dc.Bounds;
import net.dalvavo.dd.di.DiagramElement;
import net.dalvavo.golf.geom2D.Rectangle2D;
import net.dalvavo.jomt.jutil.ViewFactory;
import net.dalvavo.notation.GraphicalShape;

public class ImageEditPart<E extends GraphicalShape, DE extends DiagramElement>
			extends AbstractShapeEditPart<E,DE> {

	protected ImageFigure imageFigure;
	protected BoundsRect labelFigure;
	/** BoundsRect selectable flag */
	private final static byte LABEL_FLAG = 2;
	/** BoundsRect movable flag */
	private final static byte MOVABLE_FLAG_IMAGE = 7;
	/** BoundsRect handle mode */
	private final static byte RESIZE_FLAG = 1;

	public ImageEditPart(E containerShape) {
		super(containerShape);
	}

	public boolean hitTest(Rectangle2D rect) {
		if(rect.isEmpty()) {
			return true;
		}
		if(imageFigure == null) {
			return false;
		}
		if(imageFigure.intersects(rect)) {
			return true;
		}
		return false;
	}

	@Override
	public void setSelected(boolean v) {
		// The call is ignored when the part cannot be selected or already has the requested state,
		// so applySelection runs only on a real change.
		if( isSelectable() && isSelected() != v )
		{
			super.setSelected(v);
			applySelection(v);
		}
	}



	protected void setFigure(ImageFigure newFigure) {
		// The old image figure is detached, and the old label rect is detached and removed, before
		// the new figure is taken.
		if(this.imageFigure != null) {
			removeChild(this.imageFigure);
		}
		if(this.labelFigure != null) {
			removeSelectable(this.labelFigure);
			removeChild(this.labelFigure);
			this.labelFigure = null;
		}
		this.imageFigure = newFigure;
		if(this.imageFigure != null) {
			this.imageFigure.setFlags(5);
			this.imageFigure.setOwnerFigure(this.imageFigure);
			this.imageFigure.setOwner(this);
			this.imageFigure.setHandleMode(LABEL_FLAG);
			this.imageFigure.setEnabled(false);
			labelFigure = new BoundsRect();
			labelFigure.setFlags(5);
			labelFigure.setModel(getNotifier());
			labelFigure.setShown(false);
			labelFigure.setKind((byte) 1);
			
			// Create Color
			labelFigure.setColor(ViewFactory.getInstance().createArgbColor(0, 0, 0, 0));
			
			labelFigure.setLineWidth(1.0f);
			labelFigure.setLayer(1);
			labelFigure.setOwnerFigure(labelFigure);
			labelFigure.setOwner(this);
			addChild(this.labelFigure);
			addSelectable(this.labelFigure);
			labelFigure.setHandleMode(RESIZE_FLAG);
			labelFigure.setSelectable(LABEL_FLAG);
			labelFigure.setMovable(MOVABLE_FLAG_IMAGE);
		}
	}

	@Override
	protected void update() {
		super.update();
		ImageFigure newFigure = findFigure(ImageFigure.class);
		if(imageFigure != newFigure) {
			setFigure(newFigure);
		}
		// Copies the image's position and size on every update, not only when the figure is
		// rebound.
		if(imageFigure != null && labelFigure != null) {
			labelFigure.setBounds(imageFigure.getX(), imageFigure.getY(),
						imageFigure.getWidth(), imageFigure.getHeight());
		}
	}

	@Override
	protected LineBase findShapeAt(Rectangle2D bounds) {
		if(labelFigure != null) {
			bounds.x = labelFigure.getX();
			bounds.y = labelFigure.getY();
			bounds.width = labelFigure.getWidth();
			bounds.height = labelFigure.getHeight();
		}
		return labelFigure;
	}

	@Override
	public void setIndex(int layerIndex) {
		super.setIndex(layerIndex);
		// The rect is non-null whenever the image figure is, since setFigure creates them
		// together. It is placed one index below the image, so index 4 gives the rect 3.
		if(imageFigure != null) {
			imageFigure.setIndex(layerIndex);
			labelFigure.setIndex(layerIndex-1);
		}
	}

	@Override
	protected void updateVisibility(Bounds parentBounds) {
		updateFigureBounds(parentBounds);
	}

	private void updateFigureBounds(Bounds parentBounds) {
		// Without a bound image there is no rect, and the parent bounds are ignored.
		if(labelFigure != null) {
			labelFigure.setBounds(parentBounds.getX(), parentBounds.getY(), parentBounds.getWidth(), parentBounds.getHeight());
		}
	}
}
