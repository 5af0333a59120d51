package app.diagram;

import java.util.ArrayList;
import java.util.List;

import net.dalvavo.dd.dc.Bounds;
import net.dalvavo.dd.dc.DCFactory;
import net.dalvavo.dd.dc.Point;
import net.dalvavo.dd.di.DIPackage;
import net.dalvavo.dd.di.Edge;
import net.dalvavo.dd.di.Shape;
import net.dalvavo.notation.Vector;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.UnexecutableCommand;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.edit.domain.EditingDomain;

/**
 * Builds the command that moves a shape or a whole edge by an offset.
 */
public final class ReconnectCommandFactory {
    private ReconnectCommandFactory() {
    }

    /**
     * A shape gets its bounds moved by the offset; an edge gets every route point moved (its ends
     * are laid out again on its source and target). The offset counts from the model's values, as
     * a drag counts from its start; the result is pending in the context's edit key.
     */
    public static Command create(EditingDomain domain, CommandContext context, EObject target, Vector offset) {
        if (target instanceof Shape) {
            Bounds b = ((Shape) target).getBounds();
            // A shape without bounds has nothing to move.
            if (b == null) {
                return UnexecutableCommand.INSTANCE;
            }
            // Only the position changes. Bounds (10, 20, 30, 40) moved by (5, -5) become (15, 15,
            // 30, 40).
            Bounds moved = DCFactory.eINSTANCE.createBounds(b.getX() + offset.getX(), b.getY() + offset.getY(), b.getWidth(), b.getHeight());
            return CommandFactory.createSetCommand(domain, context, target, DIPackage.Literals.SHAPE__BOUNDS, moved);
        } else if (target instanceof Edge) {
            // New points are built from the current waypoints, so the model stays unchanged until
            // the command runs. An edge without waypoints gets an empty list.
            List<Point> points = ((Edge) target).getWaypoints();
            List<Point> moved = new ArrayList<>(points.size());
            for (Point p : points) {
                moved.add(DCFactory.eINSTANCE.createPoint(p.getX() + offset.getX(), p.getY() + offset.getY()));
            }
            return CommandFactory.createSetCommand(domain, context, target, DIPackage.Literals.EDGE__WAYPOINTS, moved);
        }
        // Targets that are neither a shape nor an edge cannot be moved.
        return UnexecutableCommand.INSTANCE;
    }
}
