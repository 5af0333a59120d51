package app.diagram;

import java.util.ArrayList;
import java.util.List;

import net.dalvavo.dd.dc.DCFactory;
import net.dalvavo.dd.dc.Point;
import net.dalvavo.dd.di.DIPackage;
import net.dalvavo.dd.di.Edge;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.UnexecutableCommand;
import org.eclipse.emf.edit.command.CommandParameter;
import org.eclipse.emf.edit.domain.EditingDomain;

/**
 * The command kind that gives an edge new bend points ({@code WaypointFeature.class} in
 * {@link ParameterCommandFactory}).
 */
public final class WaypointFeature {
    private WaypointFeature() {
    }

    /**
     * The parameter's owner is the edge and its value the bend points (without the two end
     * points) in diagram coordinates, as the handles compute them. They are stored as the edge's
     * route between its current end points; the ends follow the bends at the next layout. A value
     * that is not a list of points gives a command that cannot execute.
     */
    static Command create(EditingDomain domain, CommandContext context, CommandParameter parameter) {
        if (!(parameter.getOwner() instanceof Edge) || !(parameter.getValue() instanceof List<?>)) {
            return UnexecutableCommand.INSTANCE;
        }
        Edge edge = (Edge) parameter.getOwner();
        // Without an EditKey in the context, the default calculator is used.
        EditKey key = CommandContext.lookup(context, EditKey.class);
        LayoutCalculator calculator = key != null ? new LayoutCalculator(key) : new LayoutCalculator();
        // Bends are shifted by this offset, for example bend (150, 80) with offset (100, 50) is
        // stored as (50, 30); the end points are copied without the shift.
        Point offset = calculator.getOffset(edge);
        List<Point> ends = calculator.getVisibleRoute(edge);
        List<Point> route = new ArrayList<>();
        // An empty visible route stores only the bends, and a one-point route adds just the start.
        if (!ends.isEmpty()) {
            route.add(copy(ends.get(0), 0, 0));
        }
        for (Object bend : (List<?>) parameter.getValue()) {
            // One element that is not a Point rejects the whole command; nothing has been set yet
            // at that stage.
            if (!(bend instanceof Point)) {
                return UnexecutableCommand.INSTANCE;
            }
            route.add(copy((Point) bend, offset.getX(), offset.getY()));
        }
        if (ends.size() > 1) {
            route.add(copy(ends.get(ends.size() - 1), 0, 0));
        }
        return CommandFactory.createSetCommand(domain, context, edge, DIPackage.Literals.EDGE__WAYPOINTS, route);
    }

    private static Point copy(Point p, double dx, double dy) {
        // Makes a new point every time, so the given points and the stored route are never the
        // same objects.
        return DCFactory.eINSTANCE.createPoint(p.getX() - dx, p.getY() - dy);
    }
}
