package app.diagram;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.UnexecutableCommand;
import org.eclipse.emf.edit.command.CommandParameter;
import org.eclipse.emf.edit.domain.EditingDomain;

/**
 * Builds a command of the kind named by a class literal from a command parameter. A
 * {@link ParameterCommand} brings its context, whose edit key then sees the change at once.
 */
public final class ParameterCommandFactory {
    private ParameterCommandFactory() {
    }

    /**
     * {@code EdgeReconnectCommandFactory.class}: reconnect an edge end or set its anchor;
     * {@code WaypointFeature.class}: set an edge's bend points. Any other kind cannot execute.
     */
    public static Command create(EditingDomain domain, Class<?> kind, CommandParameter parameter) {
        // A plain CommandParameter has no context, so its command is built with null.
        CommandContext context = parameter instanceof ParameterCommand ? ((ParameterCommand) parameter).getContext() : null;
        // Kinds are compared by identity, so a subclass of either class literal gets the
        // unexecutable command.
        if (kind == EdgeReconnectCommandFactory.class) {
            return EdgeReconnectCommandFactory.create(domain, context, parameter);
        } else if (kind == WaypointFeature.class) {
            return WaypointFeature.create(domain, context, parameter);
        }
        return UnexecutableCommand.INSTANCE;
    }
}
