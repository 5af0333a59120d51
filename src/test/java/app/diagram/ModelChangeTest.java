/*
 * Checks that changes made through the editor's editing domain reach the views and relay only the
 * affected edge routes. Some tests run off the event dispatch thread and make changes through
 * invokeAndWait, then post an empty runnable so that whatever the change put on the event queue
 * has run before the view is read. Other tests cover gestures that end without effect, which must
 * leave the command stack unable to undo and the feedback empty, and a file whose root is not a
 * diagram, which must make opening fail with an IOException.
 */
package app.diagram;

import static java.awt.event.InputEvent.ALT_DOWN_MASK;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import net.dalvavo.dd.dc.DCFactory;
import net.dalvavo.dd.dg.DGPackage;
import net.dalvavo.dd.dg.Group;
import net.dalvavo.dd.di.DIPackage;
import net.dalvavo.notation.GraphicalShape;
import net.dalvavo.notation.NotationPackage;

import org.eclipse.emf.common.command.CommandStack;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.edit.command.AddCommand;
import org.eclipse.emf.edit.command.SetCommand;
import org.junit.jupiter.api.Test;

/** Views following model changes, the layout that follows them, and the no-change paths. */
class ModelChangeTest extends EditorFixture {

    private double[] rectFigure() {
        // Returns the x, y, width and height of the BoundsRect drawn for element 0's view, in the
        // same form as the model bounds it is compared with.
        return figure(nodes((DiagramNode) view(el(0)), BoundsRect.class).get(0));
    }

    @Test
    void executedCommandMovesViewAndRelaysOnlyAttachedEdges() {
        // Taken before the move, so it can show that an edge not attached to the moved shape keeps
        // its route.
        double[] unrelated = route(edge(16));
        editor.execute(SetCommand.create(editor.getDomain(), el(0), DIPackage.Literals.SHAPE__BOUNDS,
                DCFactory.eINSTANCE.createBounds(40, 140, 140, 70)));
        assertArrayEquals(new double[] {40, 140, 140, 70}, rectFigure());
        double[] r = route(edge(9));
        // The new bounds put the rectangle's right side at 40 + 140 = 180, so edge 9 must now
        // start there, between its top 140 and its bottom 210.
        assertEquals(180, r[0], 1e-9);
        assertTrue(r[1] > 140 && r[1] < 210, "edge start on the moved rectangle: " + r[1]);
        assertArrayEquals(r, xy(((EdgeView<?, ?>) view(el(9))).getRouter().getFigure().getPoints()), 1e-9);
        assertArrayEquals(unrelated, route(edge(16)));
    }

    @Test
    @OffEdt
    void labelChangedOnDomainReachesViewOnRefresh() throws Exception {
        Object text = ((Group) ((GraphicalShape) el(6)).getGraphicalElement()).getElements().get(0);
        SwingUtilities.invokeAndWait(() -> editor.getDomain().getCommandStack().execute(
                SetCommand.create(editor.getDomain(), text, DGPackage.Literals.TEXT__TEXT, "Changed")));
        // invokeAndWait on an empty runnable returns only after every event queued before it has
        // run.
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals("Changed", nodes((DiagramNode) view(el(6)), Header.class).get(0).getText());
    }

    @Test
    @OffEdt
    void childAddedOnDomainGetsItsView() throws Exception {
        // A copy is added, so the original child stays in place and a separate new object needs a
        // view.
        EObject child = EcoreUtil.copy(el(7).getChildren().get(0));
        SwingUtilities.invokeAndWait(() -> editor.getDomain().getCommandStack().execute(
                AddCommand.create(editor.getDomain(), el(7), NotationPackage.Literals.NODE__CHILDREN, child)));
        SwingUtilities.invokeAndWait(() -> { });
        assertNotNull(view(child));
    }

    @Test
    void clickAndCancelledDragChangeNothing() {
        // This sequence is a plain click, an Alt drag of (2, 1), and a held drag that Escape
        // cancels before the release. None of these may put a command on the stack.
        click(p(100, 60));
        drag(p(100, 60), p(102, 61), ALT_DOWN_MASK);
        hold(p(100, 60), p(140, 90), 0);
        key(KeyEvent.VK_ESCAPE, 0);
        ctl.release(p(140, 90), 0);
        CommandStack stack = editor.getDomain().getCommandStack();
        assertFalse(stack.canUndo());
        assertArrayEquals(new double[] {40, 40, 140, 70}, bounds(shape(0)));
        assertTrue(editor.getCanvas().getFeedback().isEmpty());
    }

    @Test
    void fileWithoutDiagramIsRefused() throws IOException {
        // The XMI root is a dg Rectangle, not a diagram.
        Path file = Files.writeString(dir.resolve("shape.xmi"), "<?xml version=\"1.0\" encoding=\"ASCII\"?>\n"
                + "<dg:Rectangle xmi:version=\"2.0\" xmlns:xmi=\"http://www.omg.org/XMI\" xmlns:dg=\"http://www.dalvavo.net/dd/dg\"/>");
        assertThrows(IOException.class, () -> DiagramEditor.open(file.toFile()));
    }
}
