package app.diagram;

import java.awt.event.KeyEvent;
import java.awt.geom.Point2D;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

import net.dalvavo.dd.dc.Bounds;
import net.dalvavo.dd.di.DiagramElement;
import net.dalvavo.dd.di.Edge;
import net.dalvavo.dd.di.Shape;

import org.eclipse.emf.ecore.EObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.extension.ExtensionContext;
import org.junit.jupiter.api.extension.InvocationInterceptor;
import org.junit.jupiter.api.extension.ReflectiveInvocationContext;
import org.junit.jupiter.api.io.TempDir;

/**
 * Opens a copy of the sample diagram with DiagramEditor.open; elements are named by their index
 * in the sample: 0 rectangle, 1 ellipse, 2 line, 3 polyline, 4 image, 5 text, 6 group,
 * 7 container, 8 extended; edges 9 Line 0-1, 10 Curve 1-8, 11 RightAngleLine 0-6, 14 and 15 cross.
 */
@ExtendWith(EditorFixture.OnEdt.class)
abstract class EditorFixture {

    /** A test that runs off the event thread, to let the event thread work between its steps. */
    @Retention(RetentionPolicy.RUNTIME)
    @interface OffEdt {
    }

    /** Runs set-up and tests on the event thread, where the program runs its views and tools. */
    static class OnEdt implements InvocationInterceptor {
        @Override
        public void interceptBeforeEachMethod(Invocation<Void> invocation, ReflectiveInvocationContext<Method> context,
                ExtensionContext extension) throws Throwable {
            // Set-up also runs on the event thread, so the editor is built on the thread its tests
            // use.
            onEdt(invocation);
        }

        @Override
        public void interceptTestMethod(Invocation<Void> invocation, ReflectiveInvocationContext<Method> context,
                ExtensionContext extension) throws Throwable {
            // A test marked OffEdt runs on the JUnit thread instead.
            if (context.getExecutable().isAnnotationPresent(OffEdt.class)) {
                invocation.proceed();
            } else {
                onEdt(invocation);
            }
        }

        private static void onEdt(Invocation<Void> invocation) throws Throwable {
            // The lambda cannot assign a local, so a one-slot array carries the failure out.
            Throwable[] failure = new Throwable[1];
            SwingUtilities.invokeAndWait(() -> {
                // Catching inside the task lets the test's own failure, assertion errors included,
                // be rethrown instead of the wrapper invokeAndWait would throw.
                try {
                    invocation.proceed();
                } catch (Throwable t) {
                    failure[0] = t;
                }
            });
            if (failure[0] != null) {
                throw failure[0];
            }
        }
    }

    @TempDir
    Path dir;
    DiagramEditor editor;
    DiagramController ctl;

    @BeforeEach
    void open() throws Exception {
        // The icons folder must exist before files are copied into it; sources are read from
        // "samples" relative to the working directory.
        Files.createDirectories(dir.resolve("icons"));
        for (String name : new String[] {"sample.xmi", "picture.png", "icons/star.png", "icons/flag.png"}) {
            Files.copy(Paths.get("samples", name), dir.resolve(name));
        }
        editor = DiagramEditor.open(dir.resolve("sample.xmi").toFile());
        ctl = editor.getController();
    }

    DiagramElement el(int index) {
        return editor.getDiagram().getElements().get(index);
    }

    Shape shape(int index) {
        return (Shape) el(index);
    }

    Edge edge(int index) {
        return (Edge) el(index);
    }

    /** The view of the model element in the editor's layout, or null. */
    ElementView view(EObject model) {
        // Views match by identity of their notifier; the first match wins.
        return nodes(editor.getLayout(), ElementView.class).stream().filter(v -> v.getNotifier() == model).findFirst()
                .orElse(null);
    }

    /** The nodes of the type below node, depth first. */
    static <T> List<T> nodes(DiagramNode node, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Results are in pre-order: a node comes before its descendants.
        for (DiagramNode child : node.getChildren()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            // Descendants are searched whether or not the child itself matches.
            found.addAll(nodes(child, type));
        }
        return found;
    }

    /** The points of every line in the canvas feedback, as x1, y1, x2, y2, ... */
    List<double[]> feedbackLines() {
        List<double[]> lines = new ArrayList<>();
        for (DiagramNode node : editor.getCanvas().getFeedback()) {
            for (LineModel line : nodes(node, LineModel.class)) {
                lines.add(xy(line.getPoints()));
            }
        }
        return lines;
    }

    static double[] xy(Point2D... points) {
        return Arrays.stream(points).flatMapToDouble(p -> Arrays.stream(new double[] {p.getX(), p.getY()})).toArray();
    }

    static Point2D p(double x, double y) {
        return new Point2D.Double(x, y);
    }

    void click(Point2D at) {
        ctl.press(at, 0);
        ctl.release(at, 0);
    }

    /** Presses at from and drags to to, leaving the button down. */
    void hold(Point2D from, Point2D to, int modifiers) {
        ctl.press(from, modifiers);
        // One step at the midpoint comes before the end, so the tools see the movement in two
        // moves.
        ctl.drag(p((from.getX() + to.getX()) / 2, (from.getY() + to.getY()) / 2), modifiers);
        ctl.drag(to, modifiers);
    }

    void drag(Point2D from, Point2D to, int modifiers) {
        hold(from, to, modifiers);
        ctl.release(to, modifiers);
    }

    void key(int code, int modifiers) {
        ctl.keyPressed(new KeyEvent(editor.getCanvas(), KeyEvent.KEY_PRESSED, 0, modifiers, code, KeyEvent.CHAR_UNDEFINED));
    }

    static double[] bounds(Shape s) {
        return bounds(s.getBounds());
    }

    static double[] bounds(Bounds b) {
        return new double[] {b.getX(), b.getY(), b.getWidth(), b.getHeight()};
    }

    static double[] route(Edge e) {
        // Flattens the waypoints into x1, y1, x2, y2, ..., the form the route assertions compare.
        return e.getWaypoints().stream().flatMapToDouble(p -> Arrays.stream(new double[] {p.getX(), p.getY()})).toArray();
    }

    static double[] figure(DiagramNode f) {
        return new double[] {f.getX(), f.getY(), f.getWidth(), f.getHeight()};
    }
}
