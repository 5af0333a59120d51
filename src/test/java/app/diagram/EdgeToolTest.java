/*
 * Drags edges of the sample diagram through the controller and reads the resulting waypoints and
 * connections from the model. Each drag goes through EditorFixture, which presses, moves halfway,
 * moves to the end and releases, so the tool under the press point decides what is changed.
 */
package app.diagram;

import static java.awt.event.InputEvent.CTRL_DOWN_MASK;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import net.dalvavo.notation.Edge;

import org.junit.jupiter.api.Test;

/** Moving, reconnecting and reshaping edges through the controller. */
class EdgeToolTest extends EditorFixture {

    @Test
    void dragMovesWholeRouteEndsStayOnShapes() {
        // 340,235 is on edge 11's horizontal segment; a drag of 10,20 shifts the route, but the
        // start keeps y 110 on the rectangle and the end keeps x 380 on the group's border.
        drag(p(340, 235), p(350, 255), 0);
        assertSame(view(el(11)), ctl.getSelection());
        assertArrayEquals(new double[] {120, 110, 120, 255, 380, 255}, route(edge(11)), 1e-9);
    }

    @Test
    void dragEndKnobReconnectsEdgeToAnotherShape() {
        Edge line = (Edge) edge(9);
        click(p(250, 75));
        // 320,75 is edge 9's end knob on the ellipse; dropping at 470,250 inside the group
        // reconnects it, and its second point moves to the group's left border at x 380.
        drag(p(320, 75), p(470, 250), 0);
        assertSame(el(6), line.getTarget());
        assertEquals(380, route(line)[2], 1e-9);
        assertNotNull(line.getTargetAnchor());
        // with Ctrl the end attaches to the element itself, with no anchor at the drop point
        Edge other = (Edge) edge(15);
        ctl.select(view(other));
        double[] r = route(other);
        drag(p(r[2], r[3]), p(380, 60), CTRL_DOWN_MASK);
        assertSame(el(1), other.getTarget());
        assertNull(other.getTargetAnchor());
        // a right-angle edge's end knob is where its line meets the group's border
        Edge rightAngle = (Edge) edge(11);
        ctl.select(view(rightAngle));
        // Dropping on empty canvas at 900,700 leaves the target and the route unchanged; dropping
        // at 630,420 moves the end to element 8.
        drag(p(380, 235), p(900, 700), 0);
        assertSame(el(6), rightAngle.getTarget());
        assertArrayEquals(new double[] {110, 110, 110, 235, 380, 235}, route(rightAngle), 1e-9);
        drag(p(380, 235), p(630, 420), 0);
        assertSame(el(8), rightAngle.getTarget());
    }

    @Test
    void dragBendOfRightAngleRoute() {
        ctl.select(view(el(11)));
        // Moving the bend at 110,235 by 20,20 drags the neighbouring points along so both segments
        // stay horizontal or vertical.
        drag(p(110, 235), p(130, 255), 0);
        assertArrayEquals(new double[] {130, 110, 130, 255, 380, 255}, route(edge(11)), 1e-9);
    }

    @Test
    void dragSegmentOfStraightLineAddsBend() {
        ctl.select(view(el(9)));
        // The two-point line gains a third point where the segment was dropped, giving six
        // coordinates.
        drag(p(250, 75), p(250, 20), 0);
        double[] r = route(edge(9));
        assertEquals(6, r.length);
        assertArrayEquals(new double[] {250, 20}, new double[] {r[2], r[3]}, 1e-9);
    }

    @Test
    void dragOrthogonalSegmentKeepsRightAngles() {
        ctl.select(view(el(11)));
        // Only the horizontal segment's y changes to 255; the vertical one lengthens to match.
        drag(p(340, 235), p(340, 255), 0);
        assertArrayEquals(new double[] {110, 110, 110, 255, 380, 255}, route(edge(11)), 1e-9);
    }

    @Test
    void dragCurveControlPoint() {
        ctl.select(view(el(10)));
        // The curve's second point goes to the drop point while the third stays at 760,300.
        drag(p(720, 160), p(700, 180), 0);
        double[] r = route(edge(10));
        assertArrayEquals(new double[] {700, 180, 760, 300}, new double[] {r[2], r[3], r[4], r[5]}, 1e-9);
    }
}
