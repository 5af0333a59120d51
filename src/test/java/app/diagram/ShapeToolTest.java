/*
 * Drives the editor controller with simulated mouse and key input, then compares shape bounds in
 * the model, figure bounds in the views, and snapping guides in the feedback layer against traced
 * numbers. The tests cover moves with and without snapping, Shift axis lock and proportional
 * resize, reparenting on drop, corner-knob resizing of shapes and text labels, moving one point of
 * a line, and arrow-key stepping. Alt disables snapping, so Alt gestures apply the exact mouse
 * delta.
 */
package app.diagram;

import static java.awt.event.InputEvent.ALT_DOWN_MASK;
import static java.awt.event.InputEvent.SHIFT_DOWN_MASK;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.util.function.Predicate;

import core.RectangleWidget;

import net.dalvavo.dd.dg.Line;
import net.dalvavo.dd.dg.Text;
import net.dalvavo.dd.di.Shape;
import net.dalvavo.notation.GraphicalShape;

import org.junit.jupiter.api.Test;

/** Moving, snapping, resizing and stepping shapes through the controller. */
class ShapeToolTest extends EditorFixture {

    private boolean guide(Predicate<double[]> line) {
        // Feedback lines are double arrays that the predicates read as x1, y1, x2, y2.
        return feedbackLines().stream().anyMatch(line);
    }

    @Test
    void dragMovesShapeInModelAndView() {
        Shape rect = shape(0);
        drag(p(100, 60), p(131, 73), ALT_DOWN_MASK);
        // With snapping off the delta (31, 13) applies unchanged: 40 + 31 = 71 and 40 + 13 = 53.
        // Edge 9's first waypoint follows to the new right side, 71 + 140 = 211.
        assertArrayEquals(new double[] {71, 53, 140, 70}, bounds(rect));
        assertArrayEquals(new double[] {71, 53, 140, 70}, figure(nodes((DiagramNode) view(rect), BoundsRect.class).get(0)));
        assertEquals(211, edge(9).getWaypoints().get(0).getX(), 1e-9);
    }

    @Test
    void dropIntoContainerReparentsButNeverIntoOwnContent() {
        Shape image = shape(4);
        Shape container = shape(7);
        drag(p(72, 232), p(300, 480), 0);
        assertSame(container, image.eContainer());
        // bounds relative to the container at 40, 340; the figure at the absolute place
        assertArrayEquals(new double[] {230, 110, 64, 64}, bounds(image));
        assertSame(view(container), ((DiagramNode) view(image)).getParent());
        // The figure is drawn at the container origin plus the relative bounds: 40 + 230 = 270 and
        // 340 + 110 = 450.
        assertArrayEquals(new double[] {270, 450, 64, 64}, figure(nodes((DiagramNode) view(image), ImageFigure.class).get(0)));

        // Dropping the container over the image now inside it must not make it its own descendant.
        // It stays in the diagram and only moves by (−200, −90), from 40, 340 to −160, 250.
        drag(p(350, 520), p(150, 430), 0);
        assertSame(editor.getDiagram(), container.eContainer());
        assertArrayEquals(new double[] {-160, 250, 360, 200}, bounds(container));
    }

    @Test
    void moveSnapsToGridAxisAlignmentAndSpacing() {
        Shape rect = shape(0);
        drag(p(100, 60), p(131, 73), 0);
        // The exact result would be 71, 53, but snapping lands the move at 70, 50.
        assertArrayEquals(new double[] {70, 50, 140, 70}, bounds(rect));
        // Shift locks the move to its main axis
        drag(p(100, 70), p(131, 83), SHIFT_DOWN_MASK);
        // The move (31, 13) is mostly horizontal, so y stays 50 and x goes from 70 + 31 = 101,
        // snapped to 100.
        assertArrayEquals(new double[] {100, 50, 140, 70}, bounds(rect));
        // a left edge on the image's and container's left edge shows a guide there
        hold(p(150, 80), p(90, 661), 0);
        assertTrue(guide(l -> l[0] == 40 && l[2] == 40 && l[1] != l[3]));
        ctl.release(p(90, 661), 0);
        assertArrayEquals(new double[] {40, 630, 140, 70}, bounds(rect));
        // Alt switches snapping off
        hold(p(100, 660), p(101, 672), ALT_DOWN_MASK);
        assertTrue(feedbackLines().isEmpty());
        ctl.release(p(101, 672), ALT_DOWN_MASK);
        // Without snapping the delta (1, 12) applies exactly: 40 + 1 = 41 and 630 + 12 = 642.
        assertArrayEquals(new double[] {41, 642, 140, 70}, bounds(rect));
        // the image right of the polyline at the line-polyline gap of 60 shows both gaps
        hold(p(72, 232), p(951, 71), 0);
        // Both guides are horizontal (equal y) and each spans a gap of 60.
        assertTrue(guide(l -> l[0] == 860 && l[2] == 920 && l[1] == l[3]));
        assertTrue(guide(l -> l[0] == 680 && l[2] == 740 && l[1] == l[3]));
    }

    @Test
    void cornerKnobResizesWithSizeMatchAndProportion() {
        Shape rect = shape(0);
        // The click selects the shape, so its corner knob is available at the bottom-right corner
        // (180, 110).
        click(p(100, 60));
        drag(p(180, 110), p(197, 113), ALT_DOWN_MASK);
        assertArrayEquals(new double[] {40, 40, 157, 73}, bounds(rect));
        // 161 x 72 snaps to the group's width 160 and the common height 70
        hold(p(197, 113), p(201, 112), 0);
        // The guide spans 380 to 540, a length of 160, and shows the width being matched.
        assertTrue(guide(l -> l[0] == 380 && l[1] == 290 && l[2] == 540));
        ctl.release(p(201, 112), 0);
        assertArrayEquals(new double[] {40, 40, 160, 70}, bounds(rect));
        // Shift keeps the proportions: the height follows the width
        drag(p(200, 110), p(260, 120), SHIFT_DOWN_MASK);
        // From 160 × 70, moving the knob 60 to the right gives width 220, and the height follows
        // as 70 * 220 / 160 = 96.25.
        assertArrayEquals(new double[] {40, 40, 220, 96.25}, bounds(rect), 1e-9);
        // a plain text label's box gets its bounds: its corner knob resizes the Text and the highlight follows
        click(p(225, 226));
        DiagramNode label = (DiagramNode) view(el(5));
        drag(p(300, 244), p(340, 264), ALT_DOWN_MASK);
        Text text = (Text) ((GraphicalShape) el(5)).getGraphicalElement();
        assertArrayEquals(new double[] {150, 220, 190, 44}, bounds(text.getBounds()));
        // The highlight is the text box grown by 5 on each side: 150 − 5, 220 − 5, 190 + 10, 44 +
        // 10.
        assertArrayEquals(new double[] {145, 215, 200, 54}, figure(nodes(label, RectangleWidget.class).get(0)));
    }

    @Test
    void dragMovesOnePointOfLineShape() {
        Shape shape = shape(2);
        click(p(620, 75));
        // Only the end point moves from (680, 110) to (700, 150), and the start stays at (560,
        // 40). The shape's bounds become the new span: 700 − 560 = 140 wide and 150 − 40 = 110
        // high.
        drag(p(680, 110), p(700, 150), 0);
        Line line = (Line) ((GraphicalShape) shape).getGraphicalElement();
        assertArrayEquals(new double[] {560, 40, 700, 150},
                new double[] {line.getStart().getX(), line.getStart().getY(), line.getEnd().getX(), line.getEnd().getY()});
        assertArrayEquals(new double[] {560, 40, 140, 110}, bounds(shape));
    }

    @Test
    void arrowKeysStepCentreToNextGridLine() {
        Shape rect = shape(0);
        click(p(100, 60));
        // The rectangle's centre (110, 75) moves right to x = 120 and then down to y = 80, so its
        // origin becomes 50, 45. With Alt the left step is a single unit, to 49.
        ctl.stepSelection(Direction.RIGHT);
        key(KeyEvent.VK_DOWN, 0);
        assertArrayEquals(new double[] {50, 45, 140, 70}, bounds(rect));
        key(KeyEvent.VK_LEFT, ALT_DOWN_MASK);
        assertArrayEquals(new double[] {49, 45, 140, 70}, bounds(rect));
    }
}
