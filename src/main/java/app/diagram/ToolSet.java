/*
 * Combines many ShapeChild objects into a single ShapeChild that also acts as a List. Layout,
 * event handling, command creation, disposal and canAccept are passed to each child in list order.
 * addChild flattens nested ToolSets, drops duplicates, and lets an existing NodeTransformer take
 * over a new child. The List methods get, add and remove go through the same child methods, so
 * adding through addAll obeys the same rules.
 */
package app.diagram;

import java.awt.event.InputEvent;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import net.dalvavo.golf.geom2D.GPoint;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.CompoundCommand;
import org.eclipse.emf.common.command.UnexecutableCommand;

/**
 * A {@link ShapeChild} implementation.
 */
public class ToolSet extends AbstractList<ShapeChild> implements ShapeChild {

    private final List<ShapeChild> children = new ArrayList<ShapeChild>();

    @Override
    public void dispose() {
        // Disposes each child and then empties the list, which leaves the set empty and usable
        // again.
        children.stream().forEach(e -> e.dispose());
        children.clear();
    }

    @Override
    public DiagramNode layout(LayoutCalculator layoutProvider) {
        // layout builds a new node holding each child's layout; layoutInto instead adds those
        // layouts to the caller's node.
        DiagramNode diagramNode = new DiagramNode();
        for (ShapeChild shapeChild : children) {
            diagramNode.addChild(shapeChild.layout(layoutProvider));
        }
        return diagramNode;
    }

    @Override
    public void layoutInto(DiagramNode parentNode, LayoutCalculator layoutProvider) {
        // A null parent throws NullPointerException even when there are no children.
        Objects.requireNonNull(parentNode, "parentNode");

        for (ShapeChild shapeChild : children) {
            parentNode.addChild(shapeChild.layout(layoutProvider));
        }
    }

    @Override
    public void handleEvent(GPoint wcPoint, LayoutCalculator layoutProvider, DiagramNode node,
            Set<?> constraints, InputEvent evt) {
        for (ShapeChild shapeChild : children) {
            // Every child receives the event; no child can stop it from reaching the others.
            shapeChild.handleEvent(wcPoint, layoutProvider, node, constraints, evt);
        }

    }

    @Override
    public Command createCommand() {
        CompoundCommand compoundCommand = new CompoundCommand();
        for (ShapeChild shapeChild : children) {
            // The first child command that cannot execute discards the whole compound command; for
            // example, if the second of three children fails, the third is never asked.
            if (!compoundCommand.appendIfCanExecute(shapeChild.createCommand())) {
                compoundCommand.dispose();
                return UnexecutableCommand.INSTANCE;
            }
        }
        // unwrap returns the single command itself when only one child contributed.
        return compoundCommand.unwrap();
    }

    @Deprecated
    @Override
    public ElementView getPresentation() {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<? extends ElementView> getChildren() {
        // Returns a new flattened list of the grandchildren, so changes to it do not affect the
        // children.
        return children.stream()//
                .flatMap(e -> e.getChildren().stream())//
                .collect(Collectors.toList());
    }

    /**
     * Adds a child.
     * 
     * @param child
     *            a child.
     * @return {@code true} if the child was added or taken over by an existing child;
     *         {@code false} otherwise.
     */
    public boolean addChild(ShapeChild child) {
        if (child == null) {
            return false;
        }
        if (child instanceof ToolSet) {
            // A nested ToolSet is flattened: addAll calls add, and so addChild, for each of its
            // children. The result is true if any of them was added.
            return addAll((ToolSet) child);
        }
        // Duplicates are found with equals; the incoming child is disposed and nothing is added.
        if (children.stream().anyMatch(child::equals)) {
            child.dispose();
            return false;
        }
        for (ShapeChild e : children) {
            if (e instanceof NodeTransformer) {
                NodeTransformer transformer = (NodeTransformer) e;
                // The first transformer that returns a non-null result takes over the child, which
                // is then disposed; that result is not stored in this list.
                ShapeChild result = transformer.transform(child);
                if (result != null) {
                    child.dispose();
                    return true;
                }
            }
        }
        return children.add(child);
    }

    public ShapeChild getChild(int index) {
        return children.get(index);
    }

    @Override
    public int size() {
        return children.size();
    }

    @Override
    public boolean canAccept(List<ShapeChild> shapeChildren) {
        return children.stream().allMatch(e -> e.canAccept(shapeChildren));
    }

    public ShapeChild removeChild(int index) {
        return children.remove(index);
    }

    @Override
    public ShapeChild remove(int index) {
        return removeChild(index);
    }

    @Override
    public ShapeChild get(int index) {
        return getChild(index);
    }

    @Override
    public boolean add(final ShapeChild e) {
        return addChild(e);
    }
}
