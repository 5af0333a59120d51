/*
 * Provides the shared edit-part behaviour for a shape whose notation element holds one graphical
 * element. On each update, a ViewBuilder turns that element into child views, or the view is
 * cleared when there is no element. Subclasses then call findFigure to pick out the child built
 * for that element and bind it as their figure. When the part is selectable, the selection carried
 * by model change events is copied onto it.
 */
package app.diagram;

import java.util.Collections;
import java.util.List;

import net.dalvavo.dd.dc.Bounds;
import net.dalvavo.dd.dg.GraphicalElement;
import net.dalvavo.dd.di.DiagramElement;
import net.dalvavo.golf.geom2D.GPoint;
import net.dalvavo.notation.GraphicalShape;

/**
 * Abstract class for ellipse, image, line, polyline, and rectangle figures
 */
public abstract class AbstractShapeEditPart<E extends GraphicalShape, DE extends DiagramElement>
			extends BoundedShapeEditPart<E, DE> implements Draggable, PointAware {

	public AbstractShapeEditPart(E containerShape) {
		super(containerShape);
	}

	@Override
	protected void update() {
		super.update();

		// A missing notifier and a shape without a graphical element both take the clear branch.
		final GraphicalElement element = getGraphicalElement();
		if(element != null) {
			ViewBuilder builder = new ViewBuilder(
						StyleAdapter.adapt(element), this);
			builder.addElement(element);
		} else {
			clearView();
		}
	}

	@Override
	protected List<? extends DE> getModelChildren() {
		// The shapes and edges contained in this shape; its own figures come from the view builder.
		final E containerShape = getNotifier();
		return (containerShape != null)? (List<? extends DE>) (List) containerShape.getChildren() : Collections.emptyList();
	}

	protected GraphicalElement getGraphicalElement() {
		final E containerShape = getNotifier();
		return (containerShape != null)? containerShape.getGraphicalElement() : null;
	}

	/**
	 * Matches on model identity, so only a child built for this exact element qualifies. The first
	 * such child of the requested type wins, and null comes back when none matches or there is no
	 * element.
	 */
	protected <T extends DiagramNode>
				T findFigure(Class<T> type) {
		GraphicalElement element = getGraphicalElement();
		if(element != null) {
			List<DiagramNode> children = getChildren();
			for(DiagramNode child : children) {
				if(child.getModel() == element && type.isInstance(child)) {
					return type.cast(child);
				}
			}
		}
		return null;
	}

	@Override
	public void updateLabel() {
		// Makes every visible child interactive and leaves hidden children unchanged.
		for(DiagramNode node : getChildren()) {
			if(node.isVisible()) {
				node.setInteractive(true);
			}
		}
	}

	/**
	 * Left empty, so parent bounds have no effect here; ImageEditPart overrides it.
	 */
	@Override
	protected void updateVisibility(Bounds parentBounds) {
	}

	@Override
	public ShapeChild findAnchor(GPoint p) {
		return new ShapeResizeCommand(this, p);
	}


	@Override
	public ShapeChild findPoint(GPoint p, int ctrlSize) {
		return new ShapeResizeCommand(this, p, ctrlSize);
	}

	@Override
	public void onChange(ModelChangeEvent event) {
		super.onChange(event);
		if(isSelectable()) {
			boolean selected = event.isSelected();
			if( isSelected() != selected ) {
				setSelected(selected);
			}
		}
	}
}
