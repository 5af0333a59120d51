package app.diagram;

import net.dalvavo.dd.di.DIPackage;
import net.dalvavo.dd.di.DiagramElement;
import net.dalvavo.notation.Shape;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.CompoundCommand;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.edit.command.AddCommand;
import org.eclipse.emf.edit.command.RemoveCommand;
import org.eclipse.emf.edit.domain.EditingDomain;

/**
 * Builds the command that puts a shape into a (new) container.
 */
public final class AnchorCommandFactory {
    private AnchorCommandFactory() {
    }

    /**
     * Adds the child to the container's feature at the index. A child that already has a container
     * is first removed from it, so that undo puts it back where it was. The new parent is pending
     * in the context's edit key.
     */
    public static Command create(EditingDomain domain, CommandContext context, DiagramElement container,
            EStructuralFeature feature, Shape child, int index) {
        // The new parent is recorded when the command is built, before it runs, so a layout using
        // the key already sees the move.
        EditKey key = CommandContext.lookup(context, EditKey.class);
        if (key != null) {
            key.put(child, DIPackage.Literals.DIAGRAM_ELEMENT__PARENT, container);
        }
        CompoundCommand command = new CompoundCommand();
        EObject oldContainer = child.eContainer();
        // The remove runs first; undo reverses the order, so the child leaves the new container
        // and then returns to its old index.
        if (oldContainer != null) {
            command.append(new RemoveCommand(domain, oldContainer, child.eContainmentFeature(), child));
        }
        command.append(new AddCommand(domain, container, feature, child, index));
        // unwrap yields the add alone when nothing else was appended.
        return command.unwrap();
    }
}
