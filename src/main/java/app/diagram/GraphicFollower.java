/*
 * Snapshots, at construction, the shape box and graphic box of every shape in the diagram that has
 * a graphic, so the follower must be made before the edit it checks. createCommand then compares
 * each shape's current boxes with that snapshot. If the shape's bounds changed, the graphic is
 * remapped onto them. Otherwise, if only the graphic changed, the shape's bounds are set from the
 * graphic. Shapes whose two boxes already agree, or that lack either box, are left alone.
 */
package app.diagram;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.dalvavo.dd.dc.Bounds;
import net.dalvavo.dd.dc.DCFactory;
import net.dalvavo.dd.dc.Point;
import net.dalvavo.dd.dg.DGPackage;
import net.dalvavo.dd.dg.GraphicalElement;
import net.dalvavo.dd.dg.Group;
import net.dalvavo.dd.dg.Line;
import net.dalvavo.dd.dg.Polyline;
import net.dalvavo.dd.di.DIPackage;
import net.dalvavo.dd.di.Diagram;
import net.dalvavo.notation.GraphicalShape;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.CompoundCommand;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.edit.domain.EditingDomain;

/**
 * Keeps the graphic of each graphical shape on the shape: the graphic is drawn in diagram
 * coordinates and covers the shape's bounds. Taken before an edit, it tells afterwards which side
 * moved: a shape whose bounds (or whose container) moved carries its graphic along, scaled to the
 * new size; a shape whose graphic alone was edited takes the graphic's bounds.
 */
public class GraphicFollower {

    private final Diagram diagram;
    /**
     * Keyed by object identity; each value holds the shape box, then the graphic box, each as x,
     * y, width, height or null.
     */
    private final Map<GraphicalShape, double[][]> before = new IdentityHashMap<>();

    public GraphicFollower(Diagram diagram) {
        this.diagram = diagram;
        for (GraphicalShape shape : shapes()) {
            before.put(shape, new double[][] {shapeBounds(shape), graphicBounds(shape)});
        }
    }

    /** The commands that bring the graphics and shapes together again; null when none is needed. */
    public Command createCommand(EditingDomain domain) {
        CompoundCommand command = new CompoundCommand();
        for (GraphicalShape shape : shapes()) {
            // A shape added after the snapshot gets two null boxes, so same(old[0], s) is false
            // and its graphic is remapped onto its bounds.
            double[][] old = before.getOrDefault(shape, new double[2][]);
            double[] s = shapeBounds(shape);
            double[] g = graphicBounds(shape);
            // Equal boxes need nothing, and a missing box cannot be mapped.
            if (s == null || g == null || same(s, g)) {
                continue;
            }
            // The shape side wins when both sides moved, because this test comes first.
            if (!same(old[0], s)) {
                transform(domain, command, shape.getGraphicalElement(), g, s);
            } else if (!same(old[1], g)) {
                // The graphic lies in diagram coordinates, so the offset is subtracted: a graphic
                // at x 110 with offset x 100 stores x 10.
                Point o = new LayoutCalculator().getOffset(shape);
                command.append(CommandFactory.createSetCommand(domain, shape, DIPackage.Literals.SHAPE__BOUNDS,
                        DCFactory.eINSTANCE.createBounds(g[0] - o.getX(), g[1] - o.getY(), g[2], g[3])));
            }
        }
        // An empty compound would do nothing, so null tells the caller there is nothing to
        // execute.
        return command.isEmpty() ? null : command;
    }

    private List<GraphicalShape> shapes() {
        List<GraphicalShape> shapes = new ArrayList<>();
        diagram.eAllContents().forEachRemaining(o -> {
            // Shapes without a graphic have nothing to follow and are skipped.
            if (o instanceof GraphicalShape && ((GraphicalShape) o).getGraphicalElement() != null) {
                shapes.add((GraphicalShape) o);
            }
        });
        return shapes;
    }

    /** The shape's bounds in diagram coordinates, or null. */
    private static double[] shapeBounds(GraphicalShape shape) {
        LayoutCalculator calculator = new LayoutCalculator();
        return array(calculator.getBounds(shape, calculator.getOffset(shape)));
    }

    private static double[] graphicBounds(GraphicalShape shape) {
        return array(BoundsResolver.INSTANCE.resolve(shape.getGraphicalElement()));
    }

    private static double[] array(Bounds b) {
        return b == null ? null : new double[] {b.getX(), b.getY(), b.getWidth(), b.getHeight()};
    }

    private static boolean same(double[] a, double[] b) {
        if (a == null || b == null) {
            // Two missing boxes count as equal; one missing box counts as different.
            return a == b;
        }
        for (int i = 0; i < 4; i++) {
            // The tolerance absorbs rounding left by the scaled coordinates.
            if (Math.abs(a[i] - b[i]) > 1e-6) {
                return false;
            }
        }
        return true;
    }

    /** Maps the element's geometry from the box {@code from} onto the box {@code to}. */
    private static void transform(EditingDomain domain, CompoundCommand command, GraphicalElement element, double[] from, double[] to) {
        // A source width of zero or less keeps scale 1 and avoids dividing by zero; from width 50
        // to width 100 gives sx 2.
        double sx = from[2] > 0 ? to[2] / from[2] : 1;
        double sy = from[3] > 0 ? to[3] / from[3] : 1;
        // Members reuse the same boxes, so the whole group scales about one common origin.
        if (element instanceof Group) {
            for (GraphicalElement member : ((Group) element).getMembers()) {
                transform(domain, command, member, from, to);
            }
        } else if (element instanceof Line) {
            Line line = (Line) element;
            command.append(CommandFactory.createSetCommand(domain, line, DGPackage.Literals.LINE__START, map(line.getStart(), from, to, sx, sy)));
            command.append(CommandFactory.createSetCommand(domain, line, DGPackage.Literals.LINE__END, map(line.getEnd(), from, to, sx, sy)));
        } else if (element instanceof Polyline) {
            List<Point> points = new ArrayList<>();
            for (Point p : ((Polyline) element).getPoints()) {
                points.add(map(p, from, to, sx, sy));
            }
            command.append(CommandFactory.createSetCommand(domain, element, DGPackage.Literals.POLYLINE__POINTS, points));
        } else {
            // Other elements are moved through a feature named bounds when their class has one;
            // any other element stays unchanged.
            EStructuralFeature feature = element.eClass().getEStructuralFeature("bounds");
            Bounds b = feature != null ? (Bounds) element.eGet(feature) : null;
            if (b != null) {
                command.append(CommandFactory.createSetCommand(domain, element, feature, DCFactory.eINSTANCE.createBounds(
                        to[0] + (b.getX() - from[0]) * sx, to[1] + (b.getY() - from[1]) * sy, b.getWidth() * sx, b.getHeight() * sy)));
            }
        }
    }

    private static Point map(Point p, double[] from, double[] to, double sx, double sy) {
        // Mapping from (0,0,50,20) to (100,10,100,40) gives sx 2 and sy 2, so the point (10,5)
        // becomes (120,20).
        return DCFactory.eINSTANCE.createPoint(to[0] + (p.getX() - from[0]) * sx, to[1] + (p.getY() - from[1]) * sy);
    }
}
