package app.diagram;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;

import net.dalvavo.golf.geom2D.Segment;
import net.dalvavo.golf.geom2D.GPoint;
import net.dalvavo.golf.widget.TextStyle;

/**
 * A polyline through its points, open unless closed, with an arrowhead type at each end. After
 * line jumps are applied the line is drawn as the given segments instead, leaving gaps. The
 * bounds are the box around the points.
 */
public class LineModel extends FigureBase {

    /** Arrowheads: 0 none, 1 open V, 2 filled triangle, 3 hollow triangle; any other type is an open V. */
    private final int[] arrowTypes = new int[2];

    /** The segment each position (for example a label at one end) is attached to. */
    private final Map<Integer, Integer> segmentIndex = new HashMap<>();

    private GPoint[] points = new GPoint[0];
    private Segment[] segments;
    private boolean ownerVisible = true;
    private boolean hitEnabled = true;
    private boolean highlighted;
    private boolean active;
    private boolean reshapable;
    private int margin;
    private int handleSize = FigureMetrics.getHandleSize();
    private double labelOffset;
    private TextStyle textStyle;
    private byte lineType;
    private int lineStyle;
    private byte linePattern;
    private int drawMode;
    private byte lineMode;
    private byte cornerStyle;
    private byte pointType;
    private byte routingStyle;
    private byte bendpointStyle;

    public LineModel() {
        setClosed(false);
    }

    public LineModel(GPoint[] points) {
        this();
        setPoints(points);
    }

    /* ---------- geometry ---------- */

    /** The points themselves; change them in place and pass them back to setPoints. */
    public GPoint[] getPoints() {
        return points;
    }

    /** Copies the points, drops the jump segments and sets the bounds to the box around them. */
    public void setPoints(GPoint[] newPoints) {
        // Each point is copied, so later changes to the caller's array or its points do not move
        // the line. A null array or null element throws.
        GPoint[] copy = new GPoint[newPoints.length];
        for (int i = 0; i < newPoints.length; i++) {
            copy[i] = new GPoint(newPoints[i].x, newPoints[i].y);
        }
        points = copy;
        // Jump segments belong to the old route; keeping them would draw the old gaps over the new
        // points.
        segments = null;
        updateBounds();
        invalidate();
    }

    public int getPointCount() {
        return points.length;
    }

    /** Draws the line as these pieces, the gaps between them being the jumps. */
    public void setSegments(Segment[] segments) {
        this.segments = segments;
        invalidate();
    }

    /** Moves every point. */
    public void translate(double dx, double dy) {
        for (GPoint p : points) {
            p.x += dx;
            p.y += dy;
        }
        // The jump segments move with the points so the gaps stay where they were on the line. The
        // bounds still come from the points alone.
        if (segments != null) {
            for (Segment s : segments) {
                s.setLine(s.x1 + dx, s.y1 + dy, s.x2 + dx, s.y2 + dy);
            }
        }
        updateBounds();
        invalidate();
    }

    /** Moves the line so that its box starts at (x, y). */
    @Override
    public void setLocation(double x, double y) {
        translate(x - getX(), y - getY());
    }

    private void updateBounds() {
        // No points gives an empty box at the origin.
        if (points.length == 0) {
            left = top = width = height = 0;
            return;
        }
        // Seeding from the first point means a single point gives width and height 0. For example,
        // (2,3) and (8,1) give left 2, top 1, width 6, height 2.
        double minX = points[0].x, minY = points[0].y, maxX = minX, maxY = minY;
        for (GPoint p : points) {
            minX = Math.min(minX, p.x);
            minY = Math.min(minY, p.y);
            maxX = Math.max(maxX, p.x);
            maxY = Math.max(maxY, p.y);
        }
        left = minX;
        top = minY;
        width = maxX - minX;
        height = maxY - minY;
    }

    /** Attaches the given position to a segment. */
    public void moveSegment(int position, int segment) {
        segmentIndex.put(position, segment);
    }

    /** The segment a position is attached to; unattached, position 0 is on the first segment and others on the last. */
    public int findSegmentIndex(int position) {
        Integer index = segmentIndex.get(position);
        if (index != null) {
            return index;
        }
        // With 5 points the default is segment 3, the last. With fewer than two points every
        // position falls on segment 0.
        return position == 0 ? 0 : Math.max(0, points.length - 2);
    }

    @Override
    protected Shape getShape() {
        Path2D.Double path = new Path2D.Double();
        // Each jump segment is its own subpath, so the gaps are not bridged and the closed flag
        // has no effect.
        if (segments != null) {
            for (Segment s : segments) {
                path.moveTo(s.x1, s.y1);
                path.lineTo(s.x2, s.y2);
            }
            return path;
        }
        if (points.length == 0) {
            // Callers must expect null for a line without points; intersects treats it as no hit.
            return null;
        }
        path.moveTo(points[0].x, points[0].y);
        for (int i = 1; i < points.length; i++) {
            path.lineTo(points[i].x, points[i].y);
        }
        if (isClosed()) {
            path.closePath();
        }
        return path;
    }

    /** Whether the line passes within the margin of rect; never while hit testing is off. */
    @Override
    public boolean intersects(Rectangle2D rect) {
        Shape shape = getShape();
        if (!hitEnabled || shape == null) {
            return false;
        }
        // The rectangle grows by the margin on every side. A 10x10 rect at (0,0) with margin 3
        // becomes 16x16 at (-3,-3).
        Rectangle2D r = new Rectangle2D.Double(rect.getX() - margin, rect.getY() - margin,
                rect.getWidth() + 2 * margin, rect.getHeight() + 2 * margin);
        // A filled closed line also counts a hit anywhere inside it, not only on its outline.
        if (isClosed() && isFilled() && shape.intersects(r)) {
            return true;
        }
        double[] c = new double[6];
        double mx = 0, my = 0, lx = 0, ly = 0;
        for (PathIterator it = shape.getPathIterator(null, 0.5); !it.isDone(); it.next()) {
            int t = it.currentSegment(c);
            if (t == PathIterator.SEG_MOVETO) {
                mx = lx = c[0];
                my = ly = c[1];
                // The start of each subpath is tested on its own, so a subpath with no further
                // points can still be hit.
                if (r.contains(lx, ly)) {
                    return true;
                }
            } else if (t == PathIterator.SEG_LINETO || t == PathIterator.SEG_CLOSE) {
                // SEG_CLOSE carries no coordinates; the closing edge runs back to the last moveTo.
                double x = t == PathIterator.SEG_CLOSE ? mx : c[0];
                double y = t == PathIterator.SEG_CLOSE ? my : c[1];
                if (r.intersectsLine(lx, ly, x, y)) {
                    return true;
                }
                lx = x;
                ly = y;
            }
        }
        return false;
    }

    /* ---------- painting ---------- */

    @Override
    protected boolean isShowing() {
        return super.isShowing() && ownerVisible;
    }

    @Override
    protected void paintFigure(Graphics g) {
        super.paintFigure(g);
        // Closed lines and lines of fewer than two points have no arrowheads.
        if (isClosed() || points.length < 2) {
            return;
        }
        Color line = strokeColor();
        if (line == null) {
            return;
        }
        Graphics2D g2 = g.getAwt();
        g2.setColor(line);
        // The start arrow points from the second point towards the first, with its tip on the
        // first.
        paintArrow(g2, arrowTypes[0], points[1], points[0]);
        paintArrow(g2, arrowTypes[1], points[points.length - 2], points[points.length - 1]);
    }

    /** Draws an arrowhead of the given type with its tip at tip, pointing away from from. */
    private void paintArrow(Graphics2D g, int type, GPoint from, GPoint tip) {
        double angle = Math.atan2(tip.y - from.y, tip.x - from.x);
        // Coinciding points give no direction, since atan2(0, 0) is 0, so no head is drawn.
        if (type == 0 || (from.x == tip.x && from.y == tip.y)) {
            return;
        }
        // A line width of 1 gives heads 10 long; width 2 gives 12.
        double size = 8 + 2 * getLineWidth();
        // This is 25 degrees to each side of the line, 50 degrees across the head.
        double spread = Math.toRadians(25);
        double x1 = tip.x - size * Math.cos(angle - spread);
        double y1 = tip.y - size * Math.sin(angle - spread);
        double x2 = tip.x - size * Math.cos(angle + spread);
        double y2 = tip.y - size * Math.sin(angle + spread);
        Path2D.Double head = new Path2D.Double();
        head.moveTo(x1, y1);
        head.lineTo(tip.x, tip.y);
        head.lineTo(x2, y2);
        if (type == 2 || type == 3) {
            head.closePath();
            // The stroke colour is restored so the outline and the other arrowhead use it.
            Color line = g.getColor();
            g.setColor(type == 2 ? line : Color.WHITE);
            g.fill(head);
            g.setColor(line);
        }
        g.draw(head);
    }

    /** While selected, draws a handle on every point. */
    @Override
    public void paintOverlay(Graphics g) {
        if (!isSelected()) {
            return;
        }
        for (GPoint p : points) {
            paintHandle(g, p.x, p.y, handleSize);
        }
    }

    /* ---------- style ---------- */

    /** Sets the arrowhead at the end of the line. */
    public void setArrowType(int type) {
        setArrowType(1, type);
    }

    /** Sets the arrowhead at one end: 0 the start, 1 the end. */
    public void setArrowType(int end, int type) {
        // Only ends 0 and 1 exist; any other end throws ArrayIndexOutOfBoundsException.
        arrowTypes[end] = type;
        invalidate();
    }

    /** The font of the line's labels comes from the text style. */
    public void setTextStyle(TextStyle textStyle) {
        this.textStyle = textStyle;
        // A null style keeps the current font.
        if (textStyle != null) {
            setFont(textStyle.getFont());
        }
    }

    /** The distance of the line's label from the line. */
    public void setLabelOffset(double labelOffset) {
        this.labelOffset = labelOffset;
    }

    public void setLineType(byte lineType) {
        this.lineType = lineType;
    }

    public void setLineStyle(int lineStyle) {
        this.lineStyle = lineStyle;
    }

    public void setLinePattern(byte linePattern) {
        this.linePattern = linePattern;
    }

    public void setDrawMode(int drawMode) {
        this.drawMode = drawMode;
    }

    public void setLineMode(byte lineMode) {
        this.lineMode = lineMode;
    }

    public void setCornerStyle(byte cornerStyle) {
        this.cornerStyle = cornerStyle;
    }

    public void setPointType(byte pointType) {
        this.pointType = pointType;
    }

    public void setRoutingStyle(byte routingStyle) {
        this.routingStyle = routingStyle;
    }

    public void setBendpointStyle(byte bendpointStyle) {
        this.bendpointStyle = bendpointStyle;
    }

    /* ---------- interaction ---------- */

    /** The line paints only while its owner is shown. */
    public void setOwnerVisible(boolean ownerVisible) {
        this.ownerVisible = ownerVisible;
        invalidate();
    }

    /** While off, intersects never reports a hit. */
    public void setHitEnabled(boolean hitEnabled) {
        this.hitEnabled = hitEnabled;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
        invalidate();
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setReshapable(boolean reshapable) {
        this.reshapable = reshapable;
    }

    /** How far from the line a hit still counts. */
    public void setMargin(int margin) {
        this.margin = margin;
    }

    /** The size of the handles drawn on the points while selected. */
    public void setHandleSize(int handleSize) {
        this.handleSize = handleSize;
    }
}
