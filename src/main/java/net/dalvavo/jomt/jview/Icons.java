/*
 * Draws the extended-element badge on the first request and caches it in a static field, so later
 * calls return the same ImageIcon. The method is synchronized so that two first callers cannot
 * both draw it.
 */
package net.dalvavo.jomt.jview;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/** Shared icons, drawn in code. */
public final class Icons {

    private static ImageIcon defaultIcon;

    private Icons() {
    }

    /** The 16 by 16 badge of an extended element: a white "+" on a blue disc. */
    public static synchronized Icon defaultIcon() {
        if (defaultIcon == null) {
            BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = image.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setColor(new Color(40, 90, 200));
            g.fillOval(0, 0, 16, 16);
            g.setColor(Color.WHITE);
            // Two bars 2 pixels thick cross at pixels 7 and 8, the centre of the 16-pixel image,
            // and each spans pixels 3 to 12.
            g.fillRect(7, 3, 2, 10);
            g.fillRect(3, 7, 10, 2);
            g.dispose();
            defaultIcon = new ImageIcon(image);
        }
        return defaultIcon;
    }
}
