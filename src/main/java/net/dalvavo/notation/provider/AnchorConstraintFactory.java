package net.dalvavo.notation.provider;

import net.dalvavo.dd.dc.Point;
import net.dalvavo.dd.di.DiagramElement;
import net.dalvavo.dd.di.Shape;
import net.dalvavo.notation.AnchorConstraint;
import net.dalvavo.notation.NotationFactory;

/** Point anchors on any element. */
public final class AnchorConstraintFactory {

    private AnchorConstraintFactory() {
    }

    /**
     * A point anchor at {@code point}: relative to a shape's bounds, or, on an edge, in the
     * frame of its waypoints.
     */
    public static AnchorConstraint create(DiagramElement target, Point point) {
        // Only a dd.di Shape supplies bounds. Any other element, such as an edge, passes null and
        // the point is stored unchanged.
        return NotationFactory.eINSTANCE.createAnchorConstraint(
                target instanceof Shape ? ((Shape) target).getBounds() : null, point);
    }
}
