/*
 * Turns a drag of one line point into an EMF command that rewrites the line's point list. The
 * current points come from the line edit part's figure, and the point at the dragged knob index is
 * replaced with the drop location. A factory then builds the command in the shape's editing
 * domain.
 */
package app.diagram;

import java.util.ArrayList;
import java.util.List;

import net.dalvavo.dd.dc.Point;
import net.dalvavo.golf.geom2D.GPoint;
import net.dalvavo.notation.Shape;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.IdentityCommand;
import org.eclipse.emf.common.command.UnexecutableCommand;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;

public class LinePointCommand extends ShapeResizeCommand {

	public LinePointCommand(LineEditPart<?,?> containerShapeEditPart, GPoint p, int controlSize) {
		super(containerShapeEditPart, p, controlSize);
	}

	@Override
	protected Command createResizeCommand(Shape shape,
				GPoint resizePoint, DiagramNode nodeToSize,
				LayoutCalculator layoutCalculator) {
		final List<Point> values = getPoints();
		// No bound figure, or a knob index outside the list, yields an unexecutable command; with
		// two points, index 2 is rejected.
		if( values == null || knobIndex.intValue() < 0 ||
				values.size() <= knobIndex.intValue() ) {
			return UnexecutableCommand.INSTANCE;
		}
		// A drop on the starting location changes nothing, so a no-op command is returned.
		if(startLocation.equals(resizePoint)) {
			return IdentityCommand.INSTANCE;
		}
		values.set(knobIndex, GeometryUtil.toPoint(resizePoint));
		CommandContext context =
						createEditRequest(layoutCalculator, resizePoint, nodeToSize, null);
		return LinePointsCommandFactory.createCommand(
					AdapterFactoryEditingDomain
					.getEditingDomainFor(shape), context, shape, values);
	}

	public LineEditPart<?,?> getConnection() {
		return (LineEditPart<?,?>)super.getPresentation();
	}

	@Override
	public ElementView getPresentation() {
		return getConnection();
	}

	private List<Point> getPoints() {
		ArrayList<GPoint> points = new ArrayList<GPoint>();
		// A null figure from findShapeFromPoints means no line figure is bound.
		LineBase figure = getConnection().findShapeFromPoints(points);
		if(figure == null) {
			return null;
		}
		return GeometryUtil.toPointList(points);
	}
}
