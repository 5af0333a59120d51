package app.diagram;

import net.dalvavo.notation.Curve;
import net.dalvavo.notation.DirectedRightAngleLine;
import net.dalvavo.notation.Line;
import net.dalvavo.notation.LineConstraint;
import net.dalvavo.notation.RightAngleCurve;
import net.dalvavo.notation.RightAngleLine;

/**
 * A switch over the routing styles of an edge: doSwitch calls the visit overload of the
 * constraint's kind. Every visit returns null unless overridden, as does an unknown or null
 * constraint.
 */
public class RouterVisitor<T> {

    /**
     * A null constraint fails every instanceof test and falls through to null.
     */
    public T doSwitch(LineConstraint constraint) {
        // The more specific kinds are tested first, in case one style extends another.
        if (constraint instanceof DirectedRightAngleLine) {
            return visit((DirectedRightAngleLine) constraint);
        }
        // Each test must stay above any broader kind it extends, or its overload would never be
        // reached.
        if (constraint instanceof RightAngleCurve) {
            return visit((RightAngleCurve) constraint);
        }
        if (constraint instanceof RightAngleLine) {
            return visit((RightAngleLine) constraint);
        }
        if (constraint instanceof Curve) {
            return visit((Curve) constraint);
        }
        if (constraint instanceof Line) {
            return visit((Line) constraint);
        }
        // Reached for null and for any kind not tested above.
        return null;
    }

    public T visit(Line line) {
        return null;
    }

    public T visit(Curve curve) {
        return null;
    }

    public T visit(RightAngleLine line) {
        return null;
    }

    public T visit(DirectedRightAngleLine line) {
        return null;
    }

    public T visit(RightAngleCurve curve) {
        return null;
    }
}
