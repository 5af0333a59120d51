/*
 * Chooses the edit part class for a notation shape from the kind of its graphical element:
 * ellipse, image, line, polyline, rectangle or text. For a group, the members are searched for the
 * first one that yields a part. Each created part is given the notation shape that owns the
 * element, found by climbing out of nested groups. The shared INSTANCE holds no state of its own.
 */
package app.diagram;

import java.util.List;

import net.dalvavo.dd.dg.Ellipse;
import net.dalvavo.dd.dg.GraphicalElement;
import net.dalvavo.dd.dg.Group;
import net.dalvavo.dd.dg.Image;
import net.dalvavo.dd.dg.Line;
import net.dalvavo.dd.dg.Polyline;
import net.dalvavo.dd.dg.Rectangle;
import net.dalvavo.dd.dg.Text;
import net.dalvavo.notation.GraphicalShape;

public class EditPartSwitch extends GraphicalSwitch<DiagramNode> {

	public final static EditPartSwitch INSTANCE = new EditPartSwitch();

	public DiagramNode createEditPart(GraphicalShape containerShape) {
		return doSwitch(containerShape.getGraphicalElement());
	}

	@Override
	public DiagramNode caseGroup(Group object) {
		List<GraphicalElement> elements = object.getElements();
		// Members are tried in list order and nested groups recurse, so the first match in
		// depth-first order decides the part type.
		for(GraphicalElement element : elements) {
			DiagramNode result = doSwitch(element);
			if(result != null) {
				return result;
			}
		}
		return super.caseGroup(object);
	}

	@Override
	public DiagramNode caseEllipse(Ellipse object) {
		GraphicalShape containerShape = findContainerShape(object);
		return new EllipseEditPart<>(containerShape);
	}

	@Override
	public DiagramNode caseImage(Image object) {
		GraphicalShape containerShape = findContainerShape(object);
		return new ImageEditPart<>(containerShape);
	}

	@Override
	public DiagramNode caseLine(Line object) {
		GraphicalShape containerShape = findContainerShape(object);
		return new LineEditPart<>(containerShape);
	}

	@Override
	public DiagramNode casePolyline(Polyline object) {
		GraphicalShape containerShape = findContainerShape(object);
		return new PolylineEditPart<>(containerShape);
	}

	@Override
	public DiagramNode caseRectangle(Rectangle object) {
		GraphicalShape containerShape = findContainerShape(object);
		return new RectangleEditPart<>(containerShape);
	}

	@Override
	public DiagramNode caseText(Text object) {
		GraphicalShape containerShape = findContainerShape(object);
		return new CompositeShapeView<>(containerShape);
	}

	protected GraphicalShape findContainerShape(GraphicalElement object) {
		GraphicalElement current = object;
		// Climbs one group per step. The element with no parent group is the top one, and its EMF
		// container is cast to the owning shape. After 100000 steps without reaching it, null is
		// returned.
		for(int i = 0;i < 100000;i++) {
			Group parent = current.getGroup();
			if(parent == null) {
				return (GraphicalShape)current.eContainer();
			}
			current = parent;
		}
		return null;
	}

}
