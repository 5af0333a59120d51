package app.diagram;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Shows the view tree of an editor's diagram, then the feedback nodes above it. A canvas pixel
 * (x, y) is the diagram point (x, y).
 */
public class DiagramCanvas extends JComponent {

    private static final long serialVersionUID = 1L;

    private final transient DiagramEditor editor;
    private transient List<DiagramNode> feedback = new ArrayList<>();

    public DiagramCanvas(DiagramEditor editor) {
        this.editor = editor;
        setOpaque(true);
        setFocusable(true);
        setBackground(Color.WHITE);
        // The layout repaints through this canvas.
        editor.getLayout().setRepaintHandler(this::repaint);
        editor.getLayout().addListener(event -> {
            // Layout events may come from other threads; revalidate runs only on the event thread,
            // while repaint may be asked from any thread.
            if (SwingUtilities.isEventDispatchThread()) {
                revalidate();
            }
            repaint();
        });
    }

    public DiagramEditor getEditor() {
        return editor;
    }

    /** Nodes painted above the diagram until the next call; an empty list clears them. */
    public void setFeedback(List<DiagramNode> nodes) {
        // A copy, so later changes to the caller's list do not change what is painted.
        feedback = new ArrayList<>(nodes);
        repaint();
    }

    public List<DiagramNode> getFeedback() {
        return feedback;
    }

    /** Reaches the right and bottom edge of the diagram's layout bounds. */
    @Override
    public Dimension getPreferredSize() {
        DiagramLayout layout = editor.getLayout();
        // Negative extents count as 0; the canvas starts at the origin, so anything left of or
        // above it cannot be scrolled to.
        return new Dimension((int) Math.ceil(Math.max(0, layout.getLayoutBounds().getMaxX())),
                (int) Math.ceil(Math.max(0, layout.getLayoutBounds().getMaxY())));
    }

    @Override
    protected void paintComponent(java.awt.Graphics g) {
        // A copy, so the rendering hints and colours set here do not carry over into Swing's
        // graphics.
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.setColor(getBackground());
            g2.fillRect(0, 0, getWidth(), getHeight());
            paintDiagram(g2, false);
        } finally {
            g2.dispose();
        }
    }

    /** Paints the view tree and, unless printing, the feedback on g in diagram coordinates. */
    public void paintDiagram(Graphics2D g2, boolean printing) {
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        Graphics graphics = new Graphics(g2);
        graphics.printing = printing;
        PaintContext context = new PaintContext();
        editor.getLayout().paint(graphics, null, context);
        // Feedback is left out of printed output.
        if (!printing) {
            for (DiagramNode node : feedback) {
                node.paint(graphics, null, context);
            }
        }
    }
}
