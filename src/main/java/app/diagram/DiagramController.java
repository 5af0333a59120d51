package app.diagram;

import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Predicate;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import net.dalvavo.dd.dc.Bounds;
import net.dalvavo.dd.dc.DCFactory;
import net.dalvavo.dd.dc.Point;
import net.dalvavo.dd.dg.DGPackage;
import net.dalvavo.dd.dg.GraphicalElement;
import net.dalvavo.dd.dg.Group;
import net.dalvavo.dd.dg.Text;
import net.dalvavo.golf.control.TextControl;
import net.dalvavo.golf.geom2D.Rectangle2D;
import net.dalvavo.golf.geom2D.GPoint;
import net.dalvavo.jomt.jview.LinkLabelPresenter;
import net.dalvavo.jomt.jview.NodePresenter;
import net.dalvavo.jomt.jview.SelectionHighlighter;
import net.dalvavo.notation.GraphicalShape;
import net.dalvavo.notation.NotationFactory;
import net.dalvavo.notation.Shape;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.IdentityCommand;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.edit.command.SetCommand;

/**
 * Mouse and keyboard controller of a {@link DiagramCanvas}: selects views, runs the drag tools of
 * shapes and edges with snapping, steps the selection with the arrow keys and edits labels in
 * place. Every change goes through {@link DiagramEditor#execute(Command)}.
 *
 * Modifier keys put these markers in the constraint set (a handler snaps unless its marker is in):
 * none: grid, alignment, spacing and size snapping on; NoAxisSnapConstraint and
 * NoResizeSnapConstraint are in, so there is no axis lock and no proportional resize.
 * Shift: those two are left out, so a move keeps to its main axis and a corner resize keeps the
 * proportions. Alt: LockConstraint (grid), SnapBlocker (AlignmentSnapper), FixedConstraint
 * (SpacingSnapper) and NoSnapConstraint (AlignmentGuides) switch every snap off, and the arrow
 * keys nudge by one unit (BoundsPointLocator) instead of stepping to the next grid line.
 * Ctrl: DefaultInstance, so a reconnected edge end attaches to the element itself rather than
 * being anchored at the drop point.
 */
public class DiagramController extends MouseAdapter implements KeyListener {

    private enum Mode {
        NONE, MOVE, RESIZE, LINE_POINT, EDGE_MOVE, EDGE_REPOINT
    }

    /** Pointer travel before a press becomes a drag. */
    private static final double DRAG_THRESHOLD = 3;
    /** Half the side of the square around the pointer that a figure must meet to be hit. */
    private static final double HIT_TOLERANCE = 3;
    /** Distance within which a press grabs a knob or a route point. */
    private static final double KNOB_TOLERANCE = FigureMetrics.getHandleSize();

    private final DiagramCanvas canvas;
    private ElementView selection;
    /**
     * The model is kept so that the selection can be found again after its view has been rebuilt.
     */
    private Notifier selectedModel;
    /**
     * Weak keys let the highlighters of discarded views be collected.
     */
    private final Map<ElementView, SelectionHighlighter> presenters = new WeakHashMap<>();

    private Mode mode = Mode.NONE;
    private ElementView dragged;
    private GPoint start;
    /**
     * -1 means no knob; otherwise a corner 0..3 or a line point index.
     */
    private int knob = -1;
    private boolean dragging;
    private ShapeChild tool;
    /**
     * Set only for MOVE drags; snapper is set only for RESIZE.
     */
    private DragResult dragResult;
    private Handle snapper;

    private JTextField labelField;

    public DiagramController(DiagramCanvas canvas) {
        this.canvas = canvas;
    }

    private DiagramEditor getEditor() {
        return canvas.getEditor();
    }

    private AbstractDiagramLayout<?, ?> getLayout() {
        return getEditor().getLayout();
    }

    /* ---------- selection ---------- */

    public ElementView getSelection() {
        // Revalidated first, so a caller never gets a view that has been replaced.
        revalidateSelection();
        return selection;
    }

    /** Selects the view (null clears the selection) and shows its highlight. */
    public void select(ElementView view) {
        // Selecting the current view again does nothing, so its highlighter is not toggled.
        if (view == selection) {
            return;
        }
        // The old view is unmarked while it is still the selection, before the field moves on.
        if (selection != null) {
            selection.setSelected(false);
            SelectionHighlighter old = presenters.get(selection);
            if (old != null) {
                old.setSelected(false);
            }
            markFigures(selection, false);
        }
        selection = view;
        selectedModel = view != null ? view.getNotifier() : null;
        if (view != null) {
            view.setSelected(true);
            markFigures(view, true);
            SelectionHighlighter presenter = presenterFor(view);
            if (presenter != null) {
                presenter.setSelected(true);
            }
        }
        canvas.repaint();
    }

    private SelectionHighlighter presenterFor(ElementView view) {
        SelectionHighlighter presenter = presenters.get(view);
        if (presenter == null) {
            if (view instanceof EdgeView) {
                // LinkLabelPresenter copies the edge's router, so an edge without one gets none.
                if (((EdgeView<?, ?>) view).getRouter() == null) {
                    return null;
                }
                presenter = new LinkLabelPresenter((EdgeView<?, ?>) view);
            } else if (hasContentWidget((DiagramNode) view)) {
                presenter = new NodePresenter(view);
            } else {
                // NodePresenter outlines the view's ContentWidget; without one the plain
                // highlighter shows nothing and the figure's own handles mark the selection.
                presenter = new SelectionHighlighter(view);
            }
            presenters.put(view, presenter);
        }
        return presenter;
    }

    /**
     * A selected shape's own figure shows its handles: the corner knobs or the line points. The
     * text and image parts select their figure themselves; badges and mini icons (images) are
     * left alone. A group's main node, which a label edit selects (refreshView), is deselected
     * with the group.
     */
    private static void markFigures(ElementView view, boolean selected) {
        // Plain shapes mark their own child figures; edges, groups and image views are marked
        // through their highlighter instead.
        if (!(view instanceof EdgeView || view instanceof CompositeShapeView || view instanceof ImageEditPart)) {
            for (DiagramNode child : ((DiagramNode) view).getChildren()) {
                if (child instanceof FigureBase && !(child instanceof ImageFigure)) {
                    child.setSelected(selected);
                }
            }
        } else if (!selected && view instanceof CompositeShapeView<?, ?> group && group.mainNode != null) {
            group.mainNode.setSelected(false);
        }
    }

    private static boolean hasContentWidget(DiagramNode node) {
        for (DiagramNode child : node.getChildren()) {
            // The search goes through all descendants, not only direct children.
            if (child instanceof core.ContentWidget || hasContentWidget(child)) {
                return true;
            }
        }
        return false;
    }

    /** After the views were rebuilt, the selection moves to the current view of its model. */
    private void revalidateSelection() {
        // Nothing to do when nothing is selected, or when the view is still in the tree and still
        // shows the same model.
        if (selection == null || (((DiagramNode) selection).getParent() != null && selection.getNotifier() == selectedModel)) {
            return;
        }
        Notifier model = selectedModel;
        ElementView current = null;
        if (model != null) {
            for (ElementView view : ElementUtil.getElements(model)) {
                // A model may have views in several layouts; only the one under this controller's
                // layout counts.
                if (ElementUtil.findOfType((DiagramNode) view, DiagramOwner.class) == getLayout()) {
                    current = view;
                    break;
                }
            }
        }
        // The stale view's highlighter is dropped and the field is cleared first, so select does
        // not try to unmark the detached view and builds a new highlighter.
        presenters.remove(selection);
        selection = null;
        select(current);
    }

    /* ---------- hit testing ---------- */

    /** The topmost view under p that the filter accepts, or null. */
    private ElementView viewAt(GPoint p, Predicate<ElementView> filter) {
        return viewAt(getLayout(), p, filter);
    }

    private ElementView viewAt(DiagramNode node, GPoint p, Predicate<ElementView> filter) {
        // Children are kept front to back, and nested views lie over their owner.
        for (DiagramNode child : new ArrayList<>(node.getChildren())) {
            if (child.isVisible()) {
                ElementView found = viewAt(child, p, filter);
                if (found != null) {
                    return found;
                }
            }
        }
        // The layout itself is never returned, and views without a model are skipped.
        if (node instanceof ElementView && node != getLayout() && ((ElementView) node).getNotifier() != null
                && filter.test((ElementView) node) && hits((ElementView) node, p)) {
            return (ElementView) node;
        }
        return null;
    }

    private static boolean hits(ElementView view, GPoint p) {
        // A square 6 units wide centred on p.
        Rectangle2D r = new Rectangle2D(p.x - HIT_TOLERANCE, p.y - HIT_TOLERANCE, 2 * HIT_TOLERANCE, 2 * HIT_TOLERANCE);
        if (view instanceof RectangleEditPart) {
            return ((RectangleEditPart<?, ?>) view).hitTest(r);
        } else if (view instanceof EllipseEditPart) {
            return ((EllipseEditPart<?, ?>) view).hitTest(r);
        } else if (view instanceof ImageEditPart) {
            return ((ImageEditPart<?, ?>) view).hitTest(r);
        } else if (view instanceof LineEditPart) {
            return ((LineEditPart<?, ?>) view).hitTest(r);
        } else if (view instanceof PolylineEditPart) {
            return ((PolylineEditPart<?, ?>) view).hitTest(r);
        } else if (view instanceof CompositeShapeView) {
            CompositeShapeView<?, ?> group = (CompositeShapeView<?, ?>) view;
            // && binds before ||: the inner box counts only when present; any visible label that
            // meets r counts on its own.
            if (group.innerNode != null && group.accepts(r)
                    || group.getLabels().stream().anyMatch(label -> label.isVisible() && label.intersects(r))) {
                return true;
            }
            // The inner box stands for the shape's bounds, which the model holds as well.
            Bounds b = diagramBounds(view);
            return b != null && r.intersects(b.getX(), b.getY(), b.getWidth(), b.getHeight());
        } else if (view instanceof EdgeView) {
            // An edge without a router is never hit.
            EdgeView.EdgeViewBase router = ((EdgeView<?, ?>) view).getRouter();
            return router != null && router.getFigures().stream().anyMatch(f -> f.isVisible() && f.intersects(r));
        }
        // Only non-view child figures count, so a nested element view does not make its owner a
        // hit.
        return figureHit((DiagramNode) view, r);
    }

    private static boolean figureHit(DiagramNode node, Rectangle2D r) {
        for (DiagramNode child : node.getChildren()) {
            if (child.isVisible() && !(child instanceof ElementView) && (child.intersects(r) || figureHit(child, r))) {
                return true;
            }
        }
        return false;
    }

    /** The corner (0..3 = top left, bottom left, bottom right, top right) or line point index under p, or -1. */
    private int knobAt(ElementView view, GPoint p) {
        // A line shape lists its own points; other PointAware views get the four corners in Corner
        // order; any other view has no knobs.
        List<GPoint> points = new ArrayList<>();
        if (view instanceof LineEditPart) {
            ((LineEditPart<?, ?>) view).findShapeFromPoints(points);
        } else if (view instanceof PointAware) {
            Bounds b = diagramBounds(view);
            if (b == null) {
                return -1;
            }
            for (Corner corner : Corner.values()) {
                points.add(GeometryUtil.toGeomPoint(BoundsHelper.knobPoint(b, corner)));
            }
        }
        // The first knob within reach wins, so where knobs overlap the lower index is taken.
        for (int i = 0; i < points.size(); i++) {
            if (points.get(i).distance(p) <= KNOB_TOLERANCE) {
                return i;
            }
        }
        return -1;
    }

    /** The bounds of the view's shape in diagram coordinates. */
    private static Bounds diagramBounds(ElementView view) {
        // A fresh calculator carries no pending edits, so this gives the model's current bounds.
        LayoutCalculator calc = new LayoutCalculator();
        return calc.getBounds(view.getNotifier(), calc.getOffset(view.getNotifier()));
    }

    /** Whether p lies on the edge or near one of its route or control points. */
    private boolean onEdge(ElementView edge, GPoint p) {
        if (hits(edge, p)) {
            return true;
        }
        LayoutCalculator calc = new LayoutCalculator();
        for (Point point : calc.getRoute(edge.getNotifier(), calc.getOffset(edge.getNotifier()))) {
            // Route points get twice the knob tolerance.
            if (p.distance(point.getX(), point.getY()) <= 2 * KNOB_TOLERANCE) {
                return true;
            }
        }
        return false;
    }

    /* ---------- mouse gestures ---------- */

    public void press(Point2D p, int modifiersEx) {
        pressAt(new GPoint(p.getX(), p.getY()), mouseEvent(MouseEvent.MOUSE_PRESSED, p, modifiersEx));
    }

    public void drag(Point2D p, int modifiersEx) {
        dragTo(new GPoint(p.getX(), p.getY()), mouseEvent(MouseEvent.MOUSE_DRAGGED, p, modifiersEx));
    }

    public void release(Point2D p, int modifiersEx) {
        releaseAt(new GPoint(p.getX(), p.getY()), mouseEvent(MouseEvent.MOUSE_RELEASED, p, modifiersEx));
    }

    /**
     * A synthetic left-button event with click count 1 and the position rounded to whole pixels.
     */
    private MouseEvent mouseEvent(int id, Point2D p, int modifiersEx) {
        return new MouseEvent(canvas, id, System.currentTimeMillis(), modifiersEx, (int) Math.round(p.getX()),
                (int) Math.round(p.getY()), 1, false, MouseEvent.BUTTON1);
    }

    private void pressAt(GPoint p, MouseEvent event) {
        // A press always ends any drag still open from before.
        cancelDrag();
        revalidateSelection();
        start = p;
        dragging = false;
        ElementView current = selection;
        // Knobs of the selected shape are checked before hit testing, so a knob that lies over
        // another view still grabs. Edges reshape through EDGE_REPOINT instead.
        if (current != null && !(current instanceof EdgeView) && knobAt(current, p) >= 0) {
            // A knob of the selected shape: resize it, or move one point of a line shape.
            knob = knobAt(current, p);
            // A line shape's knobs are its points, moved one at a time; other shapes resize.
            mode = current instanceof LineEditPart ? Mode.LINE_POINT : Mode.RESIZE;
            dragged = current;
            return;
        }
        if (current instanceof EdgeView && onEdge(current, p)) {
            // A selected edge reshapes: its end knobs, bends, segments and curve controls.
            mode = Mode.EDGE_REPOINT;
            dragged = current;
            return;
        }
        // A press on empty space selects null, which clears the selection.
        ElementView hit = viewAt(p, v -> true);
        select(hit);
        dragged = hit;
        if (hit instanceof EdgeView) {
            mode = Mode.EDGE_MOVE;
        } else if (hit instanceof Draggable) {
            mode = Mode.MOVE;
        } else {
            // A view that is not Draggable is only selected.
            mode = Mode.NONE;
        }
    }

    private void dragTo(GPoint p, MouseEvent event) {
        if (mode == Mode.NONE || start == null) {
            return;
        }
        if (!dragging) {
            // Movement under the threshold keeps the press a click, and no tool is created.
            if (p.distance(start) < DRAG_THRESHOLD) {
                return;
            }
            dragging = true;
            // The tool is made only once the threshold is passed, so a plain click never builds a
            // command.
            startTool();
            if (tool == null) {
                mode = Mode.NONE;
                return;
            }
        }
        updateTool(p, event);
    }

    private void releaseAt(GPoint p, MouseEvent event) {
        // A release without a running drag only clears state.
        if (!dragging || tool == null) {
            cancelDrag();
            return;
        }
        updateTool(p, event);
        Command command = tool.createCommand();
        // IdentityCommand means no change; it and commands that cannot run are dropped, and
        // cancelDrag disposes the tool.
        if (command != null && command != IdentityCommand.INSTANCE && command.canExecute()) {
            // The command stack owns the command now; disposing the tool would dispose it too.
            tool = null;
            endDrag();
            getEditor().execute(command);
        } else {
            cancelDrag();
        }
        // Executing a command may rebuild views, so the selection is looked up again.
        revalidateSelection();
    }

    /** Drops the running drag, its tool and its feedback. */
    private void cancelDrag() {
        if (tool != null) {
            tool.dispose();
        }
        endDrag();
    }

    private void endDrag() {
        canvas.setFeedback(Collections.emptyList());
        tool = null;
        dragResult = null;
        snapper = null;
        mode = Mode.NONE;
        dragging = false;
        knob = -1;
    }

    private void startTool() {
        // With no knob (-1) the target has no corner.
        ControllerTarget target = new ControllerTarget(dragged, getLayout(), knob >= 0 ? Corner.fromOrdinal(knob) : null);
        switch (mode) {
        case MOVE:
            tool = ((Draggable) dragged).findAnchor(start);
            dragResult = createDragResult(dragged);
            dragResult.setTarget(target);
            break;
        case RESIZE:
            tool = ((PointAware) dragged).findPoint(start, knob);
            // The resize snapper is built once per drag and reused on every update.
            CompositeSnapper composite = ViewAdapters.newResizeSnapper();
            composite.setTarget(target);
            snapper = composite;
            break;
        case LINE_POINT:
            tool = ((PointAware) dragged).findPoint(start, knob);
            break;
        case EDGE_MOVE:
            tool = new DiagramView((EdgeNode) dragged, start, DiagramView.DragMode.MOVE);
            break;
        case EDGE_REPOINT:
            tool = new DiagramView((EdgeNode) dragged, start, DiagramView.DragMode.REPOINT);
            break;
        default:
            tool = null;
        }
    }

    /** The view's own snap handlers when a DragResult.Factory is registered, else the standard set. */
    private static DragResult createDragResult(ElementView view) {
        DragResult.Factory factory = org.eclipse.core.runtime.Adapters.adapt(view, DragResult.Factory.class);
        DragResult result = factory != null ? factory.create() : null;
        // A factory that returns null falls back to the standard set too.
        return result != null ? result : ViewAdapters.newDragResult();
    }

    private void updateTool(GPoint p, MouseEvent event) {
        // A fresh calculator per update: a reused one would keep the edits of the last command.
        LayoutCalculator calc = new LayoutCalculator();
        // Without an event no modifier keys apply.
        int modifiers = event != null ? event.getModifiersEx() : 0;
        Set<Constraint> constraints = constraintsFor(modifiers);
        Set<Object> toolConstraints = new HashSet<>(constraints);
        // Ctrl affects only the tool's constraints, not snapping.
        if ((modifiers & InputEvent.CTRL_DOWN_MASK) != 0) {
            toolConstraints.add(DefaultInstance.INSTANCE);
        }
        GPoint end = p;
        DiagramNode drop = null;
        DiagramNode guides = null;
        switch (mode) {
        case MOVE: {
            DragResult.Placement placement = dragResult.locate(start, p, constraints);
            // The placement gives an offset from the press point: start (10,10) with offset (5,0)
            // ends at (15,10).
            end = new GPoint(start.x + placement.getPosition().getX(), start.y + placement.getPosition().getY());
            guides = placement.getTarget();
            drop = dropTarget(p);
            break;
        }
        case RESIZE: {
            Handle.SnapResult result = snapper.snap(NotationFactory.eINSTANCE.createVector(p.x - start.x, p.y - start.y),
                    constraints);
            // The snapped anchor is likewise an offset from the press point.
            end = new GPoint(start.x + result.anchor().getX(), start.y + result.anchor().getY());
            guides = result.buildGuide(result.anchor());
            break;
        }
        case EDGE_REPOINT:
            // Any view other than the dragged edge itself can take the reconnected end.
            drop = (DiagramNode) viewAt(p, v -> v != dragged);
            break;
        default:
            break;
        }
        // The tool gets the snapped end; feedback is the tool's outline first, then the guides, so
        // the guides paint on top.
        tool.handleEvent(end, calc, drop, toolConstraints, event);
        List<DiagramNode> feedback = new ArrayList<>();
        DiagramNode outline = tool.layout(calc);
        if (outline != null) {
            feedback.add(outline);
        }
        if (guides != null) {
            feedback.add(guides);
        }
        canvas.setFeedback(feedback);
    }

    /**
     * The shape view under the pointer that the dragged shape would be dropped into, or the
     * diagram's view when there is none. The dragged shape and its contents never qualify.
     */
    private DiagramNode dropTarget(GPoint p) {
        Notifier moved = dragged.getNotifier();
        // Only shape views qualify, and the moved shape's own descendants are excluded, because
        // dropping into them would put the shape inside itself.
        ElementView target = viewAt(p, v -> v.getNotifier() instanceof Shape && v.getNotifier() != moved
                && !EcoreUtil.isAncestor((Shape) moved, (Shape) v.getNotifier()));
        return target != null ? (DiagramNode) target : getLayout();
    }

    /** See the class comment for the mapping. */
    private static Set<Constraint> constraintsFor(int modifiers) {
        Set<Constraint> constraints = new HashSet<>();
        if ((modifiers & InputEvent.SHIFT_DOWN_MASK) == 0) {
            constraints.add(new NoAxisSnapConstraint());
            constraints.add(new NoResizeSnapConstraint());
        }
        if ((modifiers & InputEvent.ALT_DOWN_MASK) != 0) {
            constraints.add(new LockConstraint());
            constraints.add(new SnapBlocker());
            constraints.add(new FixedConstraint());
            constraints.add(new NoSnapConstraint());
        }
        return constraints;
    }

    /* ---------- keyboard ---------- */

    /** Moves the selected shape so its centre lies on the next grid line in the direction. */
    public void stepSelection(Direction direction) {
        step(direction, new DirectionSnapper());
    }

    private void step(Direction direction, PointLocator locator) {
        ElementView view = getSelection();
        // Key steps are ignored while a drag is running.
        if (!(view instanceof Draggable) || tool != null) {
            return;
        }
        locator.setTarget(new ControllerTarget(view, getLayout(), null));
        Point anchor = locator.getAnchor(direction);
        // The shape is grabbed at its centre, so the locator's anchor becomes the new centre.
        Bounds bounds = new LayoutCalculator().getBounds(view.getNotifier());
        GPoint centre = new GPoint(bounds.getX() + bounds.getWidth() / 2, bounds.getY() + bounds.getHeight() / 2);
        ShapeChild move = ((Draggable) view).findAnchor(centre);
        // Empty constraints and no event: no modifier or snap marker applies to a key step.
        move.handleEvent(new GPoint(anchor.getX(), anchor.getY()), new LayoutCalculator(), null,
                Collections.emptySet(), null);
        Command command = move.createCommand();
        // An unchanged or impossible move only disposes the tool; an executed one is left to the
        // command stack.
        if (command != IdentityCommand.INSTANCE && command.canExecute()) {
            getEditor().execute(command);
        } else {
            move.dispose();
        }
        revalidateSelection();
    }

    @Override
    public void keyPressed(KeyEvent event) {
        Direction direction;
        switch (event.getKeyCode()) {
        case KeyEvent.VK_UP:
            direction = Direction.UP;
            break;
        case KeyEvent.VK_DOWN:
            direction = Direction.DOWN;
            break;
        case KeyEvent.VK_LEFT:
            direction = Direction.LEFT;
            break;
        case KeyEvent.VK_RIGHT:
            direction = Direction.RIGHT;
            break;
        case KeyEvent.VK_ESCAPE:
            // Escape drops a running drag without committing it.
            cancelDrag();
            return;
        default:
            return;
        }
        // Alt nudges by one unit; otherwise the centre steps to the next grid line.
        step(direction, event.isAltDown() ? new BoundsPointLocator() : new DirectionSnapper());
        // Only arrow keys are consumed; Escape and other keys pass on.
        event.consume();
    }

    @Override
    public void keyReleased(KeyEvent event) {
    }

    @Override
    public void keyTyped(KeyEvent event) {
    }

    /* ---------- label editing ---------- */

    /**
     * Sets the text of the view's label: the Text under its shape's graphical element, through a
     * SetCommand. Returns false when the view has no label text.
     */
    public boolean editLabel(ElementView view, String text) {
        Text label = findText(view, null);
        if (label == null) {
            return false;
        }
        TextControl control = org.eclipse.core.runtime.Adapters.adapt(view, TextControl.class);
        if (control != null) {
            // Edit mode ends before the command runs.
            control.setEditable(false);
        }
        // Unchanged text builds no command, so the undo history gets no empty step.
        if (!text.equals(label.getText())) {
            getEditor().execute(new SetCommand(getEditor().getDomain(), label, DGPackage.Literals.TEXT__TEXT, text));
        }
        revalidateSelection();
        return true;
    }

    /** The Text whose label node holds p, else the first Text of the view's shape; null when none. */
    private static Text findText(ElementView view, GPoint p) {
        // With p null, as from editLabel, the label search is skipped and the shape's first Text
        // is used.
        if (p != null && view instanceof ConnectableElement) {
            for (Node label : ((ConnectableElement<?, ?>) view).getLabels()) {
                if (label.getModel() instanceof Text && label.isVisible()
                        && label.intersects(new Rectangle2D(p.x - 1, p.y - 1, 2, 2))) {
                    return (Text) label.getModel();
                }
            }
        }
        Notifier model = view.getNotifier();
        // Only a GraphicalShape has a graphical element that can hold text.
        return model instanceof GraphicalShape ? firstText(((GraphicalShape) model).getGraphicalElement()) : null;
    }

    private static Text firstText(GraphicalElement element) {
        if (element instanceof Text) {
            return (Text) element;
        }
        if (element instanceof Group) {
            // Depth first, in element order.
            for (GraphicalElement child : ((Group) element).getElements()) {
                Text text = firstText(child);
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }

    /** Opens a text field over the label under p; Enter or leaving the field commits, Escape cancels. */
    private void startLabelEdit(GPoint p) {
        // The filter takes only views that have some text; the text under p is then picked among
        // that view's labels.
        ElementView view = viewAt(p, v -> findText(v, null) != null);
        Text text = view != null ? findText(view, p) : null;
        if (text == null) {
            return;
        }
        select(view);
        // refreshView runs before the label node is looked up, so the box is found in the
        // refreshed view.
        view.refreshView();
        TextControl control = org.eclipse.core.runtime.Adapters.adapt(view, TextControl.class);
        if (control != null) {
            control.setEditable(true);
        }
        DiagramNode box = labelNode(view, text);
        // A label node without width gives no place for the field, so the shape's bounds are used
        // instead.
        if (box != null && box.getWidth() <= 0) {
            box = null;
        }
        Bounds bounds = diagramBounds(view);
        int x = (int) (box != null ? box.getX() : bounds.getX());
        int y = (int) (box != null ? box.getY() : bounds.getY());
        // At least 80 wide, so a short or empty label can still be edited.
        int width = (int) Math.max(80, box != null ? box.getWidth() : bounds.getWidth());

        JTextField field = new JTextField(text.getText() != null ? text.getText() : "");
        // labelField marks the open field; commit and cancel act only while it is still this
        // field, so each runs at most once.
        labelField = field;
        field.setBounds(x, y, width, field.getPreferredSize().height);
        Runnable finish = () -> {
            if (labelField == field) {
                // Cleared before removal, so a focus loss caused by removing the field finds the
                // edit already finished and does not commit twice.
                labelField = null;
                canvas.remove(field);
                canvas.repaint();
                editLabel(view, field.getText());
            }
        };
        field.addActionListener(ev -> finish.run());
        field.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent ev) {
                finish.run();
            }
        });
        field.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
        field.getActionMap().put("cancel", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent ev) {
                // Cancel leaves the text unchanged and builds no command.
                if (labelField == field) {
                    labelField = null;
                    canvas.remove(field);
                    if (control != null) {
                        control.setEditable(false);
                    }
                    canvas.repaint();
                    // Focus returns to the canvas so the arrow keys reach the controller again.
                    canvas.requestFocusInWindow();
                }
            }
        });
        // Canvas pixels are diagram points, so the field sits over the label at its diagram
        // position.
        canvas.add(field);
        field.selectAll();
        field.requestFocusInWindow();
        canvas.repaint();
    }

    private static DiagramNode labelNode(ElementView view, Text text) {
        if (view instanceof ConnectableElement) {
            for (Node label : ((ConnectableElement<?, ?>) view).getLabels()) {
                if (label.getModel() == text) {
                    return label;
                }
            }
        }
        return null;
    }

    /* ---------- Swing events ---------- */

    @Override
    public void mousePressed(MouseEvent event) {
        // Any button press takes the focus, so key events go to the canvas.
        canvas.requestFocusInWindow();
        if (event.getButton() != MouseEvent.BUTTON1) {
            return;
        }
        pressAt(new GPoint(event.getX(), event.getY()), event);
    }

    @Override
    public void mouseDragged(MouseEvent event) {
        // Drags are not filtered by button; dragTo ignores them while no mode is set.
        dragTo(new GPoint(event.getX(), event.getY()), event);
    }

    @Override
    public void mouseReleased(MouseEvent event) {
        if (event.getButton() != MouseEvent.BUTTON1) {
            return;
        }
        releaseAt(new GPoint(event.getX(), event.getY()), event);
    }

    @Override
    public void mouseClicked(MouseEvent event) {
        // A double click with the left button starts label editing.
        if (event.getButton() == MouseEvent.BUTTON1 && event.getClickCount() == 2) {
            startLabelEdit(new GPoint(event.getX(), event.getY()));
        }
    }

    /**
     * The dragged view as a snap target: the views being acted on, the diagram's bounds, its grid
     * and the dragged corner.
     */
    private static final class ControllerTarget implements DragTarget, LayoutOwner, ShapeBounds {
        private final List<ElementView> elements;
        private final AbstractDiagramLayout<?, ?> layout;
        private final Corner knob;

        ControllerTarget(ElementView view, AbstractDiagramLayout<?, ?> layout, Corner knob) {
            // The target always acts on exactly one view.
            this.elements = Collections.singletonList(view);
            this.layout = layout;
            this.knob = knob;
        }

        @Override
        public List<ElementView> getElements() {
            return elements;
        }

        @Override
        public ShapeBounds getLayout() {
            // The target serves as its own layout view, answering with the diagram layout's
            // bounds.
            return this;
        }

        @Override
        public GridNode getGrid() {
            return layout.getGridNode();
        }

        @Override
        public Enum<?> getKnob() {
            return knob;
        }

        @Override
        public Bounds getBounds() {
            java.awt.geom.Rectangle2D r = layout.getLayoutBounds();
            return DCFactory.eINSTANCE.createBounds(r.getX(), r.getY(), r.getWidth(), r.getHeight());
        }

        @Override
        public Bounds getOuterBounds() {
            // Outer bounds are the same as the layout bounds.
            return getBounds();
        }
    }
}
