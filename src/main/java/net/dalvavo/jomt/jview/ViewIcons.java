package net.dalvavo.jomt.jview;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/** Icons of the view widgets, drawn in code. */
public final class ViewIcons {

    /**
     * Built on the first call and then reused. The method is synchronized, so only one image is
     * ever created and every caller gets the same icon.
     */
    private static ImageIcon dropDownIcon;

    private ViewIcons() {
    }

    /** A 15 by 16 image with a small downward triangle in its right part. */
    public static synchronized Icon getDropDownIcon() {
        if (dropDownIcon == null) {
            BufferedImage image = new BufferedImage(15, 16, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = image.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setColor(Color.DARK_GRAY);
            // The vertices are (6,6), (13,6) and (9,11). That gives a base 7 pixels wide at y 6
            // and a tip pointing down at y 11, all inside the 15 by 16 image.
            g.fillPolygon(new int[] {6, 13, 9}, new int[] {6, 6, 11}, 3);
            g.dispose();
            dropDownIcon = new ImageIcon(image);
        }
        return dropDownIcon;
    }
}
