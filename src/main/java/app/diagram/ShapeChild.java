package app.diagram;

import java.awt.event.InputEvent;
import java.util.List;
import java.util.Set;

import net.dalvavo.golf.geom2D.GPoint;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.edit.provider.IDisposable;

public interface ShapeChild extends IDisposable {
    /**
     * Create a representation of this in the given layouter.
     *
     * @param layouter
     *            The layouter that creates the various shapes.
     * @return The created node for this child.
     */
    DiagramNode layout(LayoutCalculator layouter);

    /**
     * Layout runs before attaching, so parent receives the finished node. A null result from
     * layout is passed to addChild unchanged.
     */
    default void layoutInto(DiagramNode parent, LayoutCalculator layouter) {
        DiagramNode child = layout(layouter);
        parent.addChild(child);
    }

    void handleEvent(GPoint location, LayoutCalculator layouter, DiagramNode dropTarget, Set<?> constraints, InputEvent event);

    Command createCommand();

    ElementView getPresentation();

    List<? extends ElementView> getChildren();

    boolean canAccept(List<ShapeChild> others);
}
