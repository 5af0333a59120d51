/*
 * Tests how LayoutCalculator builds edge routes and how AnchorConstraints turns points into
 * anchors and back, on small in-memory diagrams. The helpers add bounded shapes to an owner, add
 * edges with a line constraint and flat waypoint pairs, make side anchors, and print point lists
 * as "x,y" strings. Each test asks a fresh LayoutCalculator for the full route (centre to centre)
 * or the visible route (cut at the outlines) and compares the strings. One test also puts the
 * diagram into an XMI resource of a StandaloneEditingDomain, then executes the layout command,
 * checks it and undoes it.
 */
package app.diagram;

import static org.junit.jupiter.api.Assertions.*;

import app.diagram.domain.StandaloneEditingDomain;

import java.util.ArrayList;
import java.util.List;

import net.dalvavo.dd.dc.Bounds;
import net.dalvavo.dd.dc.DCFactory;
import net.dalvavo.dd.dc.Point;
import net.dalvavo.dd.dg.DGFactory;
import net.dalvavo.dd.di.DIFactory;
import net.dalvavo.dd.di.DIPackage;
import net.dalvavo.dd.di.Diagram;
import net.dalvavo.dd.di.DiagramElement;
import net.dalvavo.notation.AnchorConstraint;
import net.dalvavo.notation.Edge;
import net.dalvavo.notation.LineConstraint;
import net.dalvavo.notation.NotationFactory;
import net.dalvavo.notation.NotationPackage;
import net.dalvavo.notation.PointAnchor;
import net.dalvavo.notation.Shape;
import net.dalvavo.notation.SideAnchor;
import net.dalvavo.notation.SideKind;
import net.dalvavo.notation.provider.AnchorConstraints;

import org.eclipse.emf.common.command.IdentityCommand;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;
import org.junit.jupiter.api.Test;

class LayoutCalculatorTest {

    static final NotationFactory N = NotationFactory.eINSTANCE;
    static final DCFactory DC = DCFactory.eINSTANCE;
    /**
     * JUnit makes a new test instance for each test method by default, so every test starts with
     * its own empty diagram.
     */
    final Diagram diagram = DIFactory.eINSTANCE.createDiagram();

    /**
     * Sets the bounds reflectively through the DI bounds feature so any element type with that
     * feature can be used, and adds it to the given owner rather than always to the diagram, which
     * lets a shape be nested inside another shape.
     */
    static <T extends DiagramElement> T shape(DiagramElement owner, T shape, double x, double y, double w, double h) {
        shape.eSet(DIPackage.Literals.SHAPE__BOUNDS, DC.createBounds(x, y, w, h));
        owner.getChildren().add(shape);
        return shape;
    }

    Shape shape(double x, double y, double w, double h) {
        return shape(diagram, N.createShape(), x, y, w, h);
    }

    /**
     * Waypoints are read two at a time as x, y pairs, so the array must have even length. The edge
     * always goes into the diagram's top-level children, and that owner sets the frame of its
     * routes until it is moved.
     */
    Edge edge(DiagramElement source, DiagramElement target, LineConstraint style, double... waypoints) {
        Edge edge = N.createEdge();
        edge.eSet(DIPackage.Literals.EDGE__SOURCE, source);
        edge.eSet(DIPackage.Literals.EDGE__TARGET, target);
        edge.eSet(NotationPackage.Literals.EDGE__LINE_CONSTRAINT, style);
        for (int i = 0; i < waypoints.length; i += 2) {
            edge.getWaypoints().add(DC.createPoint(waypoints[i], waypoints[i + 1]));
        }
        diagram.getChildren().add(edge);
        return edge;
    }

    static SideAnchor side(SideKind kind, double ratio) {
        SideAnchor a = N.createSideAnchor();
        a.setSide(kind);
        a.setRatio(ratio);
        return a;
    }

    /**
     * Doubles print with a fractional part, such as 50.0, and the expected strings in the tests
     * rely on that form.
     */
    static String str(List<Point> points) {
        List<String> s = new ArrayList<>();
        points.forEach(p -> s.add(p.getX() + "," + p.getY()));
        return String.join(" ", s);
    }

    @Test
    void straightStylesRunFromCentreToCentreThroughTheBendsCutAtTheOutlines() {
        // Centre of a is (50, 25) and centre of b is (350, 225). The routes take the middle
        // waypoint (200, 25) as the bend and replace the two outer (0, 0) points with these
        // centres.
        Shape a = shape(0, 0, 100, 50), b = shape(300, 200, 100, 50);
        // Null here means the edge has no line constraint, and it is expected to route like the
        // two straight styles.
        for (LineConstraint style : new LineConstraint[] {N.createLine(), N.createCurve(), null}) {
            Edge e = edge(a, b, style, 0, 0, 200, 25, 0, 0);
            LayoutCalculator calc = new LayoutCalculator();
            assertEquals("50.0,25.0 200.0,25.0 350.0,225.0", str(calc.getRoute(e, null)));
            // The first segment leaves a at its right side, x = 100. The second segment runs from
            // (200, 25) with direction (150, 200) and meets b's upper edge y = 200 at t = 175/200
            // = 0.875, so x = 200 + 150 * 0.875 = 331.25.
            assertEquals("100.0,25.0 200.0,25.0 331.25,200.0", str(calc.getVisibleRoute(e)));
        }
        // an oval source is cut on the ellipse, not on its bounds
        var oval = shape(diagram, N.createGraphicalShape(), 0, 0, 100, 100);
        oval.eSet(NotationPackage.Literals.GRAPHICAL_SHAPE__GRAPHICAL_ELEMENT, DGFactory.eINSTANCE.createEllipse());
        Shape c = shape(300, 300, 100, 100);
        // The oval's centre is (50, 50) with radius 50, and c's centre is (350, 350). The line
        // therefore leaves at 45 degrees and crosses the ellipse at 50 + 50/√2 ≈ 85.36 on both
        // axes, not at the bounds corner (100, 100).
        Point start = new LayoutCalculator().getVisibleRoute(edge(oval, c, N.createLine())).get(0);
        assertEquals(50 + 50 / Math.sqrt(2), start.getX(), 1e-6);
        assertEquals(start.getX(), start.getY(), 1e-6);
    }

    @Test
    void routesAreInTheFrameOfTheEdgeAndWrittenBackByTheLayoutCommand() {
        Shape box = shape(100, 100, 200, 200);
        // Inner's bounds are relative to box, so its absolute bounds are (110, 110, 50, 50) and
        // its centre is (135, 135). This matches b's centre y of 125 + 10, so the route is one
        // horizontal segment from inner's right side x = 160 to b's left side x = 500.
        Shape inner = shape(box, N.createShape(), 10, 10, 50, 50);
        Shape b = shape(500, 125, 100, 20);
        Edge e = edge(inner, b, N.createLine());
        LayoutCalculator calc = new LayoutCalculator();
        assertEquals("160.0,135.0 500.0,135.0", str(calc.getVisibleRoute(e)));
        assertEquals(100, calc.getOffset(inner).getX());
        assertEquals(110, calc.getBounds(inner, calc.getOffset(inner)).getY());
        // the edge owned by the box: its route is relative to the box
        box.getChildren().add(e);
        // Once the box owns the edge, the box origin (100, 100) is subtracted, which gives 60,35
        // and 400,35.
        assertEquals("60.0,35.0 400.0,35.0", str(new LayoutCalculator().getVisibleRoute(e)));

        StandaloneEditingDomain domain = new StandaloneEditingDomain();
        // The mem: URI only names the in-memory resource; nothing is saved. With the diagram in
        // the domain's resource set, the command goes through the domain's command stack and can
        // be undone.
        XMIResourceImpl resource = new XMIResourceImpl(URI.createURI("mem:/d.xmi"));
        domain.getResourceSet().getResources().add(resource);
        resource.getContents().add(diagram);
        calc = new LayoutCalculator();
        calc.getVisibleRoute(e);
        // The command writes the visible route just computed into the edge's waypoints.
        domain.getCommandStack().execute(calc.getCommandProvider().createCommand(domain, calc));
        assertEquals("60.0,35.0 400.0,35.0", str(e.getWaypoints()));
        calc = new LayoutCalculator();
        calc.getVisibleRoute(e);
        // A new calculator reads the waypoints already written, finds they match its route, and
        // returns the identity command.
        assertSame(IdentityCommand.INSTANCE, calc.getCommandProvider().createCommand(domain, calc), "nothing left to write");
        domain.getCommandStack().undo();
        // The edge was made without waypoints, so undoing the write leaves the list empty again.
        assertTrue(e.getWaypoints().isEmpty());
    }

    private static void assertOrthogonal(List<Point> route) {
        for (int i = 1; i < route.size(); i++) {
            Point p = route.get(i - 1), q = route.get(i);
            // The exclusive or requires exactly one matching coordinate. Each segment must be
            // horizontal or vertical, so both diagonal and zero-length segments fail.
            assertTrue(p.getX() == q.getX() ^ p.getY() == q.getY(), "segment " + i + " of " + str(route));
        }
    }

    @Test
    void rightAngleStylesRouteOrthogonally() {
        Shape a = shape(0, 0, 100, 50), b = shape(300, 200, 100, 50), below = shape(50, 200, 100, 50);
        for (LineConstraint style : new LineConstraint[] {N.createRightAngleLine(), N.createRightAngleCurve()}) {
            String route = str(new LayoutCalculator().getVisibleRoute(edge(a, b, style)));
            // The route leaves a's right side at a's centre y 25, turns at x = 200 (halfway
            // between 100 and 300), and enters b at b's centre y 225.
            assertEquals("100.0,25.0 200.0,25.0 200.0,225.0 300.0,225.0", route);
            // facing ends get one straight segment in their common range
            assertEquals("75.0,50.0 75.0,200.0", str(new LayoutCalculator().getVisibleRoute(edge(a, below, style))));
            // through a bend
            Edge bent = edge(a, b, style, 0, 0, 50, 150, 0, 0);
            List<Point> r = new LayoutCalculator().getVisibleRoute(bent);
            assertOrthogonal(r);
            assertTrue(str(r).contains("50.0,150.0"), str(r));
        }
    }

    @Test
    void anchoredRightAngleEndsLeaveAndEnterTheirSidesAtRightAngles() {
        Shape a = shape(0, 0, 100, 50), b = shape(300, 200, 100, 50);
        for (LineConstraint style : new LineConstraint[] {N.createRightAngleLine(), N.createDirectedRightAngleLine()}) {
            Edge e = edge(a, b, style);
            e.eSet(NotationPackage.Literals.EDGE__SOURCE_ANCHOR, side(SideKind.RIGHT, 0.5));
            e.eSet(NotationPackage.Literals.EDGE__TARGET_ANCHOR, side(SideKind.kSv, 0.5));
            List<Point> r = new LayoutCalculator().getVisibleRoute(e);
            assertOrthogonal(r);
            // p1 and q1 are the points just after the start and just before the end, and they give
            // the directions of the first and last segments.
            Point p0 = r.get(0), p1 = r.get(1), q1 = r.get(r.size() - 2), q0 = r.get(r.size() - 1);
            assertEquals("100.0,25.0", p0.getX() + "," + p0.getY());
            // Ratio 0.5 on the target's kSv side puts the end at (350, 200), the middle of b's
            // edge at y = 200.
            assertEquals("350.0,200.0", q0.getX() + "," + q0.getY());
            assertTrue(p1.getX() > 100 && p1.getY() == 25, "leaves the right side to the right: " + str(r));
            assertTrue(q1.getX() == 350 && q1.getY() < 200, "enters the top side from above: " + str(r));
        }
        Edge directed = edge(a, b, N.createDirectedRightAngleLine());
        directed.eSet(NotationPackage.Literals.EDGE__SOURCE_ANCHOR, side(SideKind.RIGHT, 0.5));
        directed.eSet(NotationPackage.Literals.EDGE__TARGET_ANCHOR, side(SideKind.kSv, 0.5));
        // The directed style adds a 20-unit straight stub at each end: from x = 100 out to 120,
        // and from y = 180 down to 200. The middle run joins the two stubs.
        assertEquals("100.0,25.0 120.0,25.0 120.0,180.0 350.0,180.0 350.0,200.0",
                str(new LayoutCalculator().getVisibleRoute(directed)));
    }

    @Test
    void anchorsTakeTheNearestSideOrThePointAndLocateInvertsThem() {
        Shape s = shape(100, 100, 200, 100);
        Bounds b = s.getBounds();
        // With a right-angle style the point becomes a side anchor. The ratio is measured along
        // the 200-wide side from x = 100, so (150 − 100) / 200 = 0.25.
        SideAnchor side = (SideAnchor) AnchorConstraints.create(N.createRightAngleLine(), s, DC.createPoint(150, 195));
        assertEquals(SideKind.kSw, side.getSide());
        assertEquals(0.25, side.getRatio(), 1e-9);
        assertEquals(SideKind.LEFT, AnchorConstraints.sideAnchor(b, DC.createPoint(90, 150)).getSide());
        assertEquals(SideKind.RIGHT, AnchorConstraints.sideAnchor(b, DC.createPoint(299, 180)).getSide());
        assertEquals(SideKind.kSv, AnchorConstraints.sideAnchor(b, DC.createPoint(120, 101)).getSide());
        // The point (310, 99) lies past the right end of the box, so the ratio is held at 1.0
        // instead of exceeding it.
        assertEquals(1.0, AnchorConstraints.sideAnchor(b, DC.createPoint(310, 99)).getRatio(), "clamped");
        Point on = AnchorConstraints.locate(side, b);
        // Located on the kSw side, ratio 0.25 gives x = 100 + 0.25 * 200 = 150 on the edge at y =
        // 200.
        assertEquals("150.0,200.0", on.getX() + "," + on.getY());
        // On a LEFT side the ratio runs along the height: 200 + 0.5 * 100 = 250.
        assertEquals(250.0, AnchorConstraints.locate(side(SideKind.LEFT, 0.5), DC.createBounds(0, 200, 10, 100)).getY());

        AnchorConstraint point = AnchorConstraints.create(N.createLine(), s, DC.createPoint(130, 120));
        // With a plain line style the point becomes a point anchor at (130 − 100, 120 − 100) =
        // (30, 20), so it moves together with the shape.
        assertEquals(30, ((PointAnchor) point).getX(), "relative to the bounds");
        Point moved = AnchorConstraints.locate(point, DC.createBounds(0, 0, 200, 100));
        assertEquals("30.0,20.0", moved.getX() + "," + moved.getY());
        // A null anchor locates at the centre of the bounds.
        Point centre = AnchorConstraints.locate(null, b);
        assertEquals("200.0,150.0", centre.getX() + "," + centre.getY());

        // an anchored straight edge starts at its anchor point
        Shape t = shape(500, 100, 100, 100);
        Edge e = edge(s, t, N.createLine());
        e.eSet(NotationPackage.Literals.EDGE__SOURCE_ANCHOR, point);
        // The route starts at the anchor point (130, 120) instead of at s's centre (200, 150).
        assertEquals("130.0,120.0", str(new LayoutCalculator().getRoute(e, null).subList(0, 1)));
    }
}
