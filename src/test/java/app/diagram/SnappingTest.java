/*
 * Unit-tests the snapping pieces of a drag on their own. CompositeDragResult combines move snap
 * handlers, and CompositeSnapper combines resize snap handlers. Stub handlers return fixed
 * corrections and can be turned off by a constraint, and a small Target gives the composites one
 * rectangle view and the dragged knob. The tests trace how the composites pick the smallest
 * correction on each axis, merge the guides of tied handlers, let grid, axis and proportion
 * handlers take precedence over later handlers unless a constraint switches them off, and how
 * BoundsHelper moves one corner while keeping the opposite one.
 */
package app.diagram;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Set;

import net.dalvavo.dd.dc.Bounds;
import net.dalvavo.dd.dc.DCFactory;
import net.dalvavo.dd.dc.Point;
import net.dalvavo.dd.dg.DGFactory;
import net.dalvavo.golf.geom2D.GPoint;
import net.dalvavo.notation.GraphicalShape;
import net.dalvavo.notation.NotationFactory;
import net.dalvavo.notation.NotationPackage;
import net.dalvavo.notation.Vector;

import org.junit.jupiter.api.Test;

class SnappingTest {

    static final NotationFactory N = NotationFactory.eINSTANCE;

    /** A snap of the moved selection to a fixed x and y (NaN: none), off under a MarkerConstraint. */
    static SnapHandler fixed(double x, double y, DiagramNode guide) {
        return new SnapHandler() {
            public void setTarget(DragTarget target) {
            }

            public boolean accepts(Set<Constraint> constraints) {
                return constraints.stream().noneMatch(MarkerConstraint.class::isInstance);
            }

            public DragResult.Placement snapX(Vector v, Set<Constraint> c) {
                // The proposed vector is ignored, so the stub offers the same correction whatever
                // the move. Only the x component of the returned position is meaningful here.
                return Double.isNaN(x) ? null : placement(N.createVector(x, 0), guide);
            }

            public DragResult.Placement snapY(Vector v, Set<Constraint> c) {
                return Double.isNaN(y) ? null : placement(N.createVector(0, y), guide);
            }
        };
    }

    static DragResult.Placement placement(Vector position, DiagramNode guide) {
        return new DragResult.Placement() {
            public Vector getPosition() {
                return position;
            }

            public DiagramNode getTarget() {
                return guide;
            }
        };
    }

    static String str(Vector v) {
        return v.getX() + "," + v.getY();
    }

    @Test
    void aMoveTakesTheSmallestCorrectionPerAxisAndMergesTies() {
        DiagramNode a = new DiagramNode(), b = new DiagramNode(), c = new DiagramNode();
        CompositeDragResult drag = new CompositeDragResult().addHandler(fixed(13, Double.NaN, a)).addHandler(fixed(8, Double.NaN, b))
                .addHandler(fixed(8, 21, c));
        // The move is (10, 20). For x, a offers 13 (3 away) and b and c offer 8 (2 away), so 8
        // wins and b and c tie. For y, only c offers 21.
        DragResult.Placement p = drag.locate(new GPoint(0, 0), new GPoint(10, 20), Set.of());
        assertEquals("8.0,21.0", str(p.getPosition()));
        // The tied guides are merged as children of one new target node.
        assertEquals(Set.of(b, c), Set.copyOf(p.getTarget().getChildren()), "the tied guides, not the farther one");
        DragResult.Placement off = drag.locate(new GPoint(0, 0), new GPoint(10, 20), Set.of(new MarkerConstraint()));
        // Under the marker constraint every stub refuses, so the raw move stays and no guide
        // target is returned.
        assertEquals("10.0,20.0", str(off.getPosition()));
        assertNull(off.getTarget());
    }

    static ElementView view(double x, double y, double w, double h) {
        GraphicalShape shape = N.createGraphicalShape();
        shape.eSet(NotationPackage.Literals.GRAPHICAL_SHAPE__GRAPHICAL_ELEMENT, DGFactory.eINSTANCE.createRectangle());
        shape.eSet(net.dalvavo.dd.di.DIPackage.Literals.SHAPE__BOUNDS, DCFactory.eINSTANCE.createBounds(x, y, w, h));
        // The view comes from EditPartSwitch, the same path the editor uses for a rectangle
        // GraphicalShape with bounds.
        return (ElementView) EditPartSwitch.INSTANCE.createEditPart(shape);
    }

    /** The target of a drag (and resize by the knob) of one view, as the controller makes it. */
    static class Target implements DragTarget, LayoutOwner {
        final ElementView view;
        final Corner knob;

        Target(ElementView view, Corner knob) {
            this.view = view;
            this.knob = knob;
        }

        public List<ElementView> getElements() {
            return List.of(view);
        }

        public ShapeBounds getLayout() {
            return null;
        }

        public GridNode getGrid() {
            // A fresh default grid node is returned on each call.
            return new GridNode();
        }

        public Enum<?> getKnob() {
            return knob;
        }
    }

    @Test
    void gridAndAxisSnapFirstUnlessTheirConstraintSwitchesThemOff() {
        CompositeDragResult drag = new CompositeDragResult().addHandler(new GridSnapPolicy()).addHandler(new AxisSnapHandler())
                .addHandler(fixed(12, 40, null));
        drag.setTarget(new Target(view(13, 27, 40, 40), null));
        // the moved corner (23, 30) goes to the grid point (20, 30); a later correction cannot undo it
        assertEquals("7.0,3.0", str(drag.locate(new GPoint(0, 0), new GPoint(10, 3), Set.of()).getPosition()));
        // The view at (13, 27) moved by (−30, 0) puts the corner at (−17, 27), which snaps to
        // (−20, 30). The result is −20 − 13 = −33 and 30 − 27 = 3.
        assertEquals("-33.0,3.0", str(drag.locate(new GPoint(0, 0), new GPoint(-30, 0), Set.of()).getPosition()));
        // no grid: the mostly horizontal move keeps y, and x takes the other snap
        assertEquals("12.0,0.0", str(drag.locate(new GPoint(0, 0), new GPoint(10, 3), Set.of(new LockConstraint())).getPosition()));
        assertEquals("12.0,40.0",
                str(drag.locate(new GPoint(0, 0), new GPoint(10, 3), Set.of(new LockConstraint(), new NoAxisSnapConstraint())).getPosition()));
    }

    static ResizeSnapHandler fixedResize(double x, double y) {
        return new ResizeSnapHandler() {
            public void setTarget(LayoutOwner target) {
            }

            public boolean accepts(Set<Constraint> constraints) {
                return true;
            }

            public Handle.SnapResult snapResizeX(Vector v, Set<Constraint> c) {
                // For x the stub returns the same result as for y unless x is NaN, and in both
                // cases its anchor is (x, y).
                return Double.isNaN(x) ? null : snapResizeY(v, c);
            }

            public Handle.SnapResult snapResizeY(Vector v, Set<Constraint> c) {
                return new Handle.SnapResult() {
                    public Vector anchor() {
                        return N.createVector(x, y);
                    }

                    public DiagramNode buildGuide(Vector anchor) {
                        return new DiagramNode();
                    }
                };
            }
        };
    }

    @Test
    void aResizeKeepsTheProportionsFirstThenTakesTheSmallestCorrection() {
        CompositeSnapper snapper = new CompositeSnapper().addHandler(new ProportionalResizeHandler())
                .addHandler(fixedResize(61, 37)).addHandler(fixedResize(Double.NaN, 25)).addHandler(fixedResize(Double.NaN, 25));
        snapper.setTarget(new Target(view(0, 0, 100, 50), Corner.BOTTOM_RIGHT));
        // height grew by 60%: the width follows to 160, and no later snap moves it
        Handle.SnapResult r = snapper.snap(N.createVector(20, 30), Set.of());
        // Height grows by 30 / 50 = 60%, so the width grows by 60% of 100 = 60 and is kept. For y,
        // 25 is 5 from the requested 30 and 37 is 7 away, so 25 wins.
        assertEquals("60.0,25.0", str(r.anchor()));
        assertEquals(2, r.buildGuide(r.anchor()).getChildren().size(), "tied guides merge");
        // The constraint turns off the proportional handler, so x takes 61, the only x stub, and y
        // is still 25.
        assertEquals("61.0,25.0", str(snapper.snap(N.createVector(20, 30), Set.of(new NoResizeSnapConstraint())).anchor()));
        snapper.setTarget(new Target(view(0, 0, 100, 50), Corner.TOP_LEFT));
        // At the top-left knob the proportional growth is negative, so x becomes −60.
        assertEquals(-60, snapper.snap(N.createVector(-20, -30), Set.of()).anchor().getX());
    }

    @Test
    void aCornerResizeMovesTheKnobAndKeepsTheOppositeCorner() {
        Bounds b = DCFactory.eINSTANCE.createBounds(10, 10, 100, 50);
        Vector v = N.createVector(5, -5);
        for (Corner knob : Corner.values()) {
            Bounds r = BoundsHelper.resizedBounds(b, v, knob);
            // The corner two places further on in declaration order is taken as the opposite
            // corner.
            Corner opposite = Corner.values()[(knob.ordinal() + 2) % 4];
            Point fixed = BoundsHelper.knobPoint(r, opposite), was = BoundsHelper.knobPoint(b, opposite);
            assertEquals(was.getX() + "," + was.getY(), fixed.getX() + "," + fixed.getY(), knob.name());
            Point moved = BoundsHelper.knobPoint(r, knob), from = BoundsHelper.knobPoint(b, knob);
            // The dragged corner must move by exactly the vector (5, −5), whichever corner it is.
            assertEquals((from.getX() + 5) + "," + (from.getY() - 5), moved.getX() + "," + moved.getY(), knob.name());
        }
    }
}
