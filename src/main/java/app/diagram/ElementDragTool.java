/*
 * Base for drag tools: holds the dragged views, the drag start point and the last command built.
 * The first view is the primary, and Draggable views of the primary are wrapped in sub-tools kept
 * in a ToolSet. Subclasses implement createFeedback and updateCommand, and the ShapeChild methods
 * route to them, so a tool can itself be nested inside another. Calls go: construction, then
 * updateCommand as often as needed, then createCommand, then dispose. After dispose, getPrimary
 * fails because targets is null.
 */
package app.diagram;

import com.google.common.collect.Iterables;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import net.dalvavo.dd.di.Diagram;
import net.dalvavo.dd.di.DiagramElement;
import net.dalvavo.golf.geom2D.GPoint;
import net.dalvavo.notation.NotationFactory;
import net.dalvavo.notation.Vector;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.UnexecutableCommand;
import org.eclipse.emf.common.notify.Notifier;

/**
 * Base drag tool for a diagram element; drag tools of its elements are kept in a ToolSet.
 */
public abstract class ElementDragTool<T extends ElementView> implements ShapeChild {
    protected List<T> targets = new ArrayList<T>();
    protected GPoint startLocation = null;
    protected Command command = UnexecutableCommand.INSTANCE;

    protected ToolSet subTools;

    protected ElementDragTool(T target, GPoint location) {
        this.targets.add(Objects.requireNonNull(target, "target"));
        // initSubTools runs from this constructor, so overrides of getElements or acceptsElement
        // run before a subclass's field initializers.
        this.startLocation = Objects.requireNonNull(location, "startLocation");

        initSubTools();
    }

    public void dispose() {
        targets = null;
        startLocation = null;
        // The last built command is disposed here and replaced by the shared unexecutable one.
        command.dispose();
        command = UnexecutableCommand.INSTANCE;
        disposeSubTools();
    }

    public abstract DiagramNode createFeedback(LayoutCalculator calc);

    abstract public void updateCommand(GPoint location, LayoutCalculator calc, DiagramNode snap,
                                    Set<?> cons, InputEvent me);

    @SuppressWarnings("restriction")
    public Command createCommand() {
        // Returns whatever updateCommand last stored; it is unexecutable until then.
        return command;
    }
    public T getPrimary() {
        return targets.get(0);
    }

    public List<T> getTargets() {
        return targets;
    }

    // The ShapeChild contract, answered by this tool under its own names.
    public DiagramNode layout(LayoutCalculator calc) {
        return createFeedback(calc);
    }

    public void handleEvent(GPoint location, LayoutCalculator calc, DiagramNode snap, Set<?> cons, InputEvent me) {
        updateCommand(location, calc, snap, cons, me);
    }

    public ElementView getPresentation() {
        return getPrimary();
    }

    public List<T> getChildren() {
        return getTargets();
    }

    public boolean canAccept(List<ShapeChild> others) {
        return isUnblocked(others);
    }

    @SuppressWarnings("unchecked")
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        } else if (other instanceof ToolSet) {
            return false;
        } else if (other instanceof ShapeChild) {
            // A ShapeChild other than a ToolSet is equal when its children list equals the targets
            // list, in order.
            return ((ShapeChild) other).getChildren().equals(getTargets());
        } else {
            return false;
        }
    }
    @SuppressWarnings("unchecked")
    public boolean isUnblocked(List<ShapeChild> others) {
        // Gathers every edge reachable from the other tools' views. The tool is blocked when its
        // primary is among them, e.g. when another tool drags a node and this tool's primary is
        // one of that node's edges.
        Set<ElementView> set = new HashSet<ElementView>();

        for (ShapeChild feedback : others) {
            if (feedback != this) {
                collectConnected(feedback.getPresentation(), set);
            }
        }

        if (set.contains(getPrimary())) {
            return false;
        } else {
            return true;
        }
    }
    @SuppressWarnings("unchecked")
    protected Iterable<ElementView> getElements() {
        return getPrimary().getElements();
    }
    protected boolean acceptsElement(ElementView elem) {
        return true;
    }

    protected void initSubTools() {
        // Disposes any earlier set first, so repeated calls don't pile up sub-tools.
        disposeSubTools();

        subTools = new ToolSet();

        for (ElementView elem : getElements()) {
            if (elem instanceof Draggable && acceptsElement(elem)) {
                // Each accepted Draggable view is asked for a tool at the drag start point; a null
                // result is skipped.
                ShapeChild tool = ((Draggable) elem).findAnchor(startLocation);
                if (tool != null) {
                    subTools.add(tool);
                }
            }
        }
    }

    protected void disposeSubTools() {
        if (subTools != null) {
            subTools.dispose();
            subTools = null;
        }
    }

    protected Diagram getDiagram() {
        return ElementUtil.findModel((DiagramNode) getPrimary(), Diagram.class);
    }

    protected DiagramOwner getOwner() {
        return ElementUtil.findOfType((DiagramNode) getPrimary(), DiagramOwner.class);
    }

    protected CommandContext createEditRequest(LayoutCalculator calc, GPoint loc,
                                               DiagramNode snap, InputEvent me) {
        Diagram diagram = getDiagram();
        // A target element is resolved only for mouse events; elementFor gives the model of the
        // view dropped on.
        DiagramElement target = me instanceof MouseEvent ? elementFor(snap)
                : null;
        // Location and target may be null; calc's edit key is stored under EditKey.class.
        CommandContext context = new CommandContext(diagram, null, loc, target);
        context.put(EditKey.class, calc.getEditKey());
        return context;
    }

    protected DiagramElement elementFor(DiagramNode snap) {
        // The drop node is the view under the pointer; its model is the element dropped on.
        return snap instanceof ElementView && ((ElementView) snap).getNotifier() instanceof DiagramElement
                ? (DiagramElement) ((ElementView) snap).getNotifier() : null;
    }

    protected Vector toOffset(GPoint position) {
        // Position minus drag start: start (10,20) and position (35,15) give (25,-5).
        return NotationFactory.eINSTANCE.createVector(position.x - startLocation.x,
                position.y - startLocation.y);
    }

    protected static boolean isZero(Vector offset) {
        // The comparison is exact, so any nonzero offset counts as a move.
        return offset.getX() == 0.0 && offset.getY() == 0.0;
    }
    @SuppressWarnings("unchecked")
    protected void collectConnected(ElementView view, Collection<ElementView> found) {
        // Only connectable views inside some DiagramOwner contribute. found.add returns false for
        // an edge already seen, which stops the recursion, so cycles end.
        if (view instanceof ConnectableElement) {
            DiagramOwner root = ElementUtil.findOfType((DiagramNode) view,
                    DiagramOwner.class);
            if (root != null) {
                for (ElementView child : view.getEdges()) {
                    if (found.add(child)) {
                        collectConnected(child, found);
                    }
                }
            }
        }
    }
}
