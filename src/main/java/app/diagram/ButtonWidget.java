package app.diagram;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.List;

import net.dalvavo.golf.control.Command;
import net.dalvavo.golf.control.TextContent;
import net.dalvavo.golf.widget.WidgetContainer;
import net.dalvavo.golf.widget.WidgetStyle;

/**
 * A button on a view: a label or icons in a rounded box, issuing its command when pressed. Its
 * size follows the label or the icons.
 */
public class ButtonWidget extends DiagramNode {

    private static final Font FONT = new Font(Font.DIALOG, Font.PLAIN, 11);
    private static final double PADDING = 4;

    private final WidgetContainer container;
    private final List<ImageFigure> icons = new ArrayList<>();
    private final int modifiers;
    private String label;
    private Command command;
    private WidgetStyle style;

    /** A text button in the container; the label also names its command. */
    public ButtonWidget(WidgetContainer container, String label, int modifiers) {
        this.container = container;
        this.modifiers = modifiers;
        // A text button's command has the label as its name.
        this.command = new Command(label);
        setLabel(label);
    }

    /** An icon button issuing the named command. */
    public ButtonWidget(ImageFigure icon, String command, int modifiers) {
        this.container = null;
        this.modifiers = modifiers;
        this.command = new Command(command);
        icons.add(icon);
        // An icon button takes the icon's size, and its later drawing scales every icon to the
        // bounds.
        setWidth(icon.getWidth());
        setHeight(icon.getHeight());
    }

    private void setLabel(String label) {
        this.label = label;
        String text = label == null ? "" : label;
        // Padding goes on both sides: a label 40 wide with 13-high lines gives a 48 by 21 button.
        // A null label is sized like an empty one, 8 wide.
        setWidth(TextMetrics.stringWidth(FONT, text) + 2 * PADDING);
        setHeight(TextMetrics.lineHeight(FONT) + 2 * PADDING);
    }

    public int getIconCount() {
        return icons.size();
    }

    public ImageFigure getIconAt(int index) {
        return icons.get(index);
    }

    public Command getCommand() {
        return command;
    }

    public void setCommand(Command command) {
        this.command = command;
    }

    /** Shows the text of data as the label. */
    public void setData(TextContent data) {
        // Null data clears the label and shrinks the button to its padding; invalidate is needed
        // because the size changed.
        setLabel(data == null ? null : data.getText());
        invalidate();
    }

    public void setStyle(WidgetStyle style) {
        this.style = style;
    }

    @Override
    protected void paintFigure(Graphics g) {
        draw(g);
    }

    /** Draws the icons scaled into the bounds, or else the box with the label centred in it. */
    public void draw(Graphics g) {
        Graphics2D g2 = g.getAwt();
        if (!icons.isEmpty()) {
            for (ImageFigure icon : icons) {
                // Every icon is drawn over the same full bounds, so later icons cover earlier
                // ones.
                g2.drawImage(icon.getImage(), (int) Math.round(getX()), (int) Math.round(getY()),
                        (int) Math.round(getWidth()), (int) Math.round(getHeight()), null);
            }
            // Icons replace the box and the label entirely.
            return;
        }
        RoundRectangle2D box = new RoundRectangle2D.Double(getX(), getY(), getWidth(), getHeight(), 6, 6);
        // The caller's colour is put back before returning.
        Color oldColor = g2.getColor();
        g2.setColor(new Color(0xF4F4F4));
        g2.fill(box);
        g2.setColor(Color.GRAY);
        g2.setStroke(new BasicStroke(1));
        g2.draw(box);
        if (label != null && !label.isEmpty()) {
            g2.setFont(FONT);
            g2.setColor(Color.BLACK);
            // The baseline lies one padding plus the ascent below the top, and the text is centred
            // across the full width.
            new TextRenderer(g2).drawText(label, getX(), getY() + PADDING + TextMetrics.ascent(FONT), getWidth(),
                    TextRenderer.ALIGN_CENTER);
        }
        g2.setColor(oldColor);
    }
}
