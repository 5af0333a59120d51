package app.diagram;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.edit.command.SetCommand;
import org.eclipse.emf.edit.domain.EditingDomain;

/**
 * Builds the commands that set one feature of a model object.
 */
public final class CommandFactory {
    private CommandFactory() {
    }

    /**
     * A command that sets the feature to the value; a list value replaces a many-valued feature's
     * whole content. It undoes to the previous value.
     */
    public static Command createSetCommand(EditingDomain domain, EObject owner, EStructuralFeature feature, Object value) {
        return new SetCommand(domain, owner, feature, value);
    }

    /**
     * Like {@link #createSetCommand}, and records the value as pending in the context's edit key,
     * so that the calculation the context belongs to sees it before the command runs.
     */
    static Command createSetCommand(EditingDomain domain, CommandContext context, EObject owner, EStructuralFeature feature, Object value) {
        // With no context or no edit key, only the command is built.
        EditKey key = CommandContext.lookup(context, EditKey.class);
        if (key != null) {
            // The unset marker is recorded as null, so the layout sees a missing value rather than
            // the marker object.
            key.put(owner, feature, value == SetCommand.UNSET_VALUE ? null : value);
        }
        return createSetCommand(domain, owner, feature, value);
    }
}
