package app.diagram;

import net.dalvavo.dd.dc.Bounds;
import net.dalvavo.dd.dc.DCFactory;
import net.dalvavo.dd.di.DIPackage;
import net.dalvavo.notation.Shape;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.edit.domain.EditingDomain;

/**
 * Builds the command that gives a shape new bounds.
 */
public final class BoundsCommandFactory {
    private BoundsCommandFactory() {
    }

    /**
     * Sets a copy of the bounds on the shape; the new bounds are pending in the context's edit key
     * as soon as the command is built.
     */
    public static Command create(EditingDomain domain, CommandContext context, Shape shape, Bounds bounds) {
        // The value recorded in the edit key is the same object the command sets, so the pending
        // bounds and the applied bounds agree.
        return CommandFactory.createSetCommand(domain, context, shape, DIPackage.Literals.SHAPE__BOUNDS,
                DCFactory.eINSTANCE.copyBounds(bounds));
    }
}
