package app.diagram;

import net.dalvavo.dd.di.DIPackage;
import net.dalvavo.notation.AnchorConstraint;
import net.dalvavo.notation.Edge;
import net.dalvavo.notation.NotationPackage;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.UnexecutableCommand;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.edit.command.CommandParameter;
import org.eclipse.emf.edit.domain.EditingDomain;

/**
 * Builds the commands that reconnect an end of an edge: the element it attaches to and its anchor
 * on that element. START is the edge's source end (route point 0), END its target end. Used as
 * the command kind {@code EdgeReconnectCommandFactory.class} of {@link ParameterCommandFactory}, with one of
 * the four features below as the parameter's feature.
 */
public final class EdgeReconnectCommandFactory {
    /** The element at the start (source) of the edge. */
    public static final EStructuralFeature START_ELEMENT = DIPackage.Literals.EDGE__SOURCE;
    /** The element at the end (target) of the edge. */
    public static final EStructuralFeature END_ELEMENT = DIPackage.Literals.EDGE__TARGET;
    /** The anchor on the start (source) element. */
    public static final EStructuralFeature START_CONSTRAINT = NotationPackage.Literals.EDGE__SOURCE_ANCHOR;
    /** The anchor on the end (target) element. */
    public static final EStructuralFeature END_CONSTRAINT = NotationPackage.Literals.EDGE__TARGET_ANCHOR;
    /** Selects the source end's anchor in {@link #createCommand}. */
    public static final EStructuralFeature SOURCE = START_CONSTRAINT;
    /** Selects the target end's anchor in {@link #createCommand}. */
    public static final EStructuralFeature TARGET = END_CONSTRAINT;

    private EdgeReconnectCommandFactory() {
    }

    /**
     * Sets the anchor of one end ({@link #SOURCE} or {@link #TARGET}); null removes it.
     */
    public static Command createCommand(EditingDomain domain, CommandContext context, Edge edge, Object end, AnchorConstraint anchor) {
        // end selects the anchor feature. Any end other than the four features, or an anchor of
        // the wrong type, gives a command that cannot execute.
        return create(domain, context, new CommandParameter(edge, end, anchor));
    }

    /**
     * Sets the parameter's feature (one of the four above) of its owner edge to its value; the
     * value {@code SetCommand.UNSET_VALUE} unsets it. A value of the wrong type gives a command
     * that cannot execute.
     */
    static Command create(EditingDomain domain, CommandContext context, CommandParameter parameter) {
        Object feature = parameter.getFeature();
        // Features are compared by identity. SOURCE and TARGET are the same objects as
        // START_CONSTRAINT and END_CONSTRAINT, so either name is accepted.
        if (!(parameter.getOwner() instanceof Edge) || (feature != START_ELEMENT && feature != END_ELEMENT
                && feature != START_CONSTRAINT && feature != END_CONSTRAINT)) {
            return UnexecutableCommand.INSTANCE;
        }
        // Both casts hold after the check above. The value is passed on unchecked; its type is
        // left to the set command.
        return CommandFactory.createSetCommand(domain, context, (EObject) parameter.getOwner(), (EStructuralFeature) feature,
                parameter.getValue());
    }
}
