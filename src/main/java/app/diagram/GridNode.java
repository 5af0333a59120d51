package app.diagram;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

import net.dalvavo.dd.dc.Bounds;
import net.dalvavo.dd.dc.DCFactory;

/**
 * The diagram grid: cells of a fixed size counted from the origin (0, 0), drawn over the node's
 * bounds as lines (mode 0) or as dots at the crossings (mode 1).
 */
public class GridNode extends DiagramNode {

    public static final int MODE_LINES = 0;
    public static final int MODE_DOTS = 1;

    private static final Color GRID_COLOR = new Color(0xD0D0D0);

    private int mode = MODE_LINES;
    private final double cellWidth = 10;
    private final double cellHeight = 10;

    public void setMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    public void setBounds(Rectangle2D bounds) {
        setBounds(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
    }

    /** The first cell: the grid origin as x and y, the cell size as width and height. */
    public Bounds getCellBounds() {
        return DCFactory.eINSTANCE.createBounds(0, 0, cellWidth, cellHeight);
    }

    @Override
    protected void paintFigure(Graphics g) {
        // A zero or negative area draws nothing.
        if (getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        Graphics2D g2 = g.getAwt();
        g2.setColor(GRID_COLOR);
        g2.setStroke(new BasicStroke(mode == MODE_DOTS ? 1.5f : 0.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        // Rounds up to the first grid line inside the bounds: x 23 starts at 30, and x -23 at -20.
        double x0 = Math.ceil(getX() / cellWidth) * cellWidth;
        double y0 = Math.ceil(getY() / cellHeight) * cellHeight;
        double maxX = getX() + getWidth();
        double maxY = getY() + getHeight();
        if (mode == MODE_DOTS) {
            // <= includes a grid line lying exactly on the far edge.
            for (double x = x0; x <= maxX; x += cellWidth) {
                for (double y = y0; y <= maxY; y += cellHeight) {
                    // A zero-length line with round caps draws a dot as wide as the stroke.
                    g2.draw(new Line2D.Double(x, y, x, y));
                }
            }
            return;
        }
        // Vertical lines span the full height and horizontal lines the full width of the bounds,
        // not whole cells.
        for (double x = x0; x <= maxX; x += cellWidth) {
            g2.draw(new Line2D.Double(x, getY(), x, maxY));
        }
        for (double y = y0; y <= maxY; y += cellHeight) {
            g2.draw(new Line2D.Double(getX(), y, maxX, y));
        }
    }
}
