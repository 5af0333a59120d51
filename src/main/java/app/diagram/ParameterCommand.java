package app.diagram;

import org.eclipse.emf.edit.command.CommandParameter;

/**
 * A command parameter that carries the context it is built in.
 */
public class ParameterCommand extends CommandParameter {
    private final CommandContext context;

    public ParameterCommand(CommandContext context, Object owner, Object feature, Object value) {
        super(owner, feature, value);
        // Read back by ParameterCommandFactory; the context may be null.
        this.context = context;
    }

    public CommandContext getContext() {
        return context;
    }
}
