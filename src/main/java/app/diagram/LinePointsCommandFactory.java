package app.diagram;

import java.util.ArrayList;
import java.util.List;

import net.dalvavo.dd.dc.DCFactory;
import net.dalvavo.dd.dc.Point;
import net.dalvavo.dd.dg.DGPackage;
import net.dalvavo.dd.dg.GraphicalElement;
import net.dalvavo.dd.dg.Group;
import net.dalvavo.dd.dg.Line;
import net.dalvavo.dd.dg.Polyline;
import net.dalvavo.notation.GraphicalShape;
import net.dalvavo.notation.Shape;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.CompoundCommand;
import org.eclipse.emf.common.command.UnexecutableCommand;
import org.eclipse.emf.edit.domain.EditingDomain;

/**
 * Builds the command that gives the line graphic of a shape new points.
 */
public final class LinePointsCommandFactory {
    private LinePointsCommandFactory() {
    }

    /**
     * Sets the points of the first line or polyline in the shape's graphic (a line takes the
     * first two as its start and end). A shape without one, or a line given fewer than two points,
     * gives a command that cannot execute.
     */
    public static Command createCommand(EditingDomain domain, CommandContext context, Shape shape, List<Point> points) {
        // A shape that is not a GraphicalShape has no graphic, so it gets the unexecutable
        // command.
        GraphicalElement line = shape instanceof GraphicalShape ? findLine(((GraphicalShape) shape).getGraphicalElement()) : null;
        if (line instanceof Line && points.size() >= 2) {
            CompoundCommand command = new CompoundCommand();
            // Fresh points are built, so the model's values are not the objects held in the
            // caller's list. Points after the first two are ignored.
            command.append(CommandFactory.createSetCommand(domain, context, line, DGPackage.Literals.LINE__START, copy(points.get(0))));
            command.append(CommandFactory.createSetCommand(domain, context, line, DGPackage.Literals.LINE__END, copy(points.get(1))));
            return command;
        } else if (line instanceof Polyline) {
            List<Point> copies = new ArrayList<>(points.size());
            for (Point p : points) {
                copies.add(copy(p));
            }
            // An empty list sets the polyline to no points.
            return CommandFactory.createSetCommand(domain, context, line, DGPackage.Literals.POLYLINE__POINTS, copies);
        }
        return UnexecutableCommand.INSTANCE;
    }

    private static GraphicalElement findLine(GraphicalElement element) {
        // The search is depth first in member order, so the first match in a nested group wins.
        if (element instanceof Line || element instanceof Polyline) {
            return element;
        } else if (element instanceof Group) {
            for (GraphicalElement member : ((Group) element).getMembers()) {
                GraphicalElement found = findLine(member);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Point copy(Point p) {
        return DCFactory.eINSTANCE.createPoint(p.getX(), p.getY());
    }
}
