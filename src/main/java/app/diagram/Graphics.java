package app.diagram;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

/**
 * The paint target of the view tree: the java.awt.Graphics2D that figures draw on, plus the
 * printing flag that widgets check to leave out screen-only decorations.
 */
public class Graphics {

    /** True while painting for a printer. */
    public boolean printing;

    private final Graphics2D g;

    public Graphics(Graphics2D g) {
        this.g = g;
    }

    public Graphics2D getAwt() {
        return g;
    }

    /** A copy of the current device transform. */
    public Transform getTransform() {
        // Graphics2D.getTransform already returns a copy, so changing the result leaves g
        // unchanged.
        return new Transform(g.getTransform());
    }

    /** A device transform with its drawing scale. */
    public static class Transform extends AffineTransform {

        public Transform(AffineTransform t) {
            super(t);
        }

        /** The length one user unit along x has on the device: 2 when drawing at 200%. */
        public double getScale() {
            // This is the length of the transformed x unit vector, so rotation does not change it.
            // A 90-degree turn at 200% still gives 2.
            return Math.hypot(getScaleX(), getShearY());
        }
    }
}
