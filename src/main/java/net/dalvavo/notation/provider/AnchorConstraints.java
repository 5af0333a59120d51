/*
 * Builds and resolves the anchors that fix an edge end to a shape. create gives a side anchor for
 * right-angle routes on a shape with bounds, and otherwise the point anchor from
 * AnchorConstraintFactory. locate turns an anchor back into a point on given bounds, so a side
 * anchor scales with the shape it sits on.
 */
package net.dalvavo.notation.provider;

import net.dalvavo.dd.dc.Bounds;
import net.dalvavo.dd.dc.DCFactory;
import net.dalvavo.dd.dc.Point;
import net.dalvavo.notation.AnchorConstraint;
import net.dalvavo.notation.DirectedRightAngleLine;
import net.dalvavo.notation.LineConstraint;
import net.dalvavo.notation.NotationFactory;
import net.dalvavo.notation.PointAnchor;
import net.dalvavo.notation.RightAngleCurve;
import net.dalvavo.notation.RightAngleLine;
import net.dalvavo.notation.Shape;
import net.dalvavo.notation.SideAnchor;
import net.dalvavo.notation.SideKind;

/**
 * Anchors on shapes. Right-angle routes attach to a side (the side nearest the point, at the
 * point's ratio along it); other routes attach at the point itself.
 */
public final class AnchorConstraints {

    private AnchorConstraints() {
    }

    public static AnchorConstraint create(LineConstraint style, Shape end, Point point) {
        Bounds b = end.getBounds();
        boolean rightAngle = style instanceof RightAngleLine || style instanceof DirectedRightAngleLine
                || style instanceof RightAngleCurve;
        // A shape with no bounds has no sides, so it falls back to a point anchor even for
        // right-angle styles.
        return rightAngle && b != null ? sideAnchor(b, point) : AnchorConstraintFactory.create(end, point);
    }

    /** The side of {@code b} nearest {@code p}, with p's ratio along it clamped to 0..1. */
    public static SideAnchor sideAnchor(Bounds b, Point p) {
        // Distances from p to the four side lines: for bounds 0,0,100,50 and p at 30,5 they are
        // 30, 70, 5 and 45.
        double left = Math.abs(p.getX() - b.getX());
        double right = Math.abs(b.getX() + b.getWidth() - p.getX());
        double top = Math.abs(p.getY() - b.getY());
        double bottom = Math.abs(b.getY() + b.getHeight() - p.getY());
        double nearest = Math.min(Math.min(left, right), Math.min(top, bottom));
        // Ties go to top, then bottom, then left, then right; the top side is kSv and the bottom
        // kSw, so the example gives kSv.
        SideKind side = nearest == top ? SideKind.kSv : nearest == bottom ? SideKind.kSw
                : nearest == left ? SideKind.LEFT : SideKind.RIGHT;
        // Top and bottom measure along the width, left and right along the height: the example
        // gives 30 / 100 = 0.3.
        double ratio = side == SideKind.kSv || side == SideKind.kSw
                ? (p.getX() - b.getX()) / b.getWidth() : (p.getY() - b.getY()) / b.getHeight();
        SideAnchor anchor = NotationFactory.eINSTANCE.createSideAnchor();
        anchor.setSide(side);
        // A point past a corner gives a ratio below 0 or above 1, clamped here so the anchor stays
        // on its side.
        anchor.setRatio(Math.min(1, Math.max(0, ratio)));
        return anchor;
    }

    /** The point an anchor stands for on bounds {@code b}: the inverse of the creators above. */
    public static Point locate(AnchorConstraint anchor, Bounds b) {
        if (anchor instanceof PointAnchor) {
            PointAnchor a = (PointAnchor) anchor;
            // A point anchor holds an offset from the bounds' origin, so the origin is added back.
            return DCFactory.eINSTANCE.createPoint(b.getX() + a.getX(), b.getY() + a.getY());
        }
        if (anchor instanceof SideAnchor) {
            SideAnchor a = (SideAnchor) anchor;
            double alongX = b.getX() + a.getRatio() * b.getWidth();
            double alongY = b.getY() + a.getRatio() * b.getHeight();
            switch (a.getSide()) {
            case kSv: return DCFactory.eINSTANCE.createPoint(alongX, b.getY());
            case kSw: return DCFactory.eINSTANCE.createPoint(alongX, b.getY() + b.getHeight());
            case LEFT: return DCFactory.eINSTANCE.createPoint(b.getX(), alongY);
            // RIGHT, and any side not listed above, lands on the right edge.
            default: return DCFactory.eINSTANCE.createPoint(b.getX() + b.getWidth(), alongY);
            }
        }
        // Any other anchor, null included, resolves to the centre of the bounds.
        return DCFactory.eINSTANCE.createPoint(b.getX() + b.getWidth() / 2, b.getY() + b.getHeight() / 2);
    }
}
