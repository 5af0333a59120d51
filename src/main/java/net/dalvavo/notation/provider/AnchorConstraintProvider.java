package net.dalvavo.notation.provider;

import net.dalvavo.dd.dc.Point;
import net.dalvavo.dd.di.DiagramElement;
import net.dalvavo.notation.AnchorConstraint;
import net.dalvavo.notation.LineConstraint;
import net.dalvavo.notation.Shape;

/** Anchors on a drop target: a shape as {@link AnchorConstraints#create}, an edge at the point. */
public final class AnchorConstraintProvider {

    private AnchorConstraintProvider() {
    }

    public static AnchorConstraint createAnchorConstraint(LineConstraint style, DiagramElement target, Point point) {
        // The check is against the notation Shape. A dd.di shape that is not a notation Shape
        // takes the plain point path.
        return target instanceof Shape ? AnchorConstraints.create(style, (Shape) target, point)
                : AnchorConstraintFactory.create(target, point);
    }
}
