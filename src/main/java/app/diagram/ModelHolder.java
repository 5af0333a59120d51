package app.diagram;

import net.dalvavo.golf.widget.WidgetColor;

/**
 * A figure that shows a model element with stroke and fill, into which style values read from
 * the model are written.
 */
public interface ModelHolder {

    Object getModel();

    /** The highlight level of the outline; 0 is none. */
    void setLevel(int level);

    void setFilled(boolean filled);

    void setFillColor(WidgetColor color);

    void setColor(WidgetColor color);

    void setLineWidth(float width);

    /** 0 solid, 1 dashes as long as the spacing, 2 dashes twice the spacing. */
    void setDashStyle(byte style);

    /**
     * Styles 1 and 2 scale with this spacing: spacing 4 gives dashes 4 or 8 long.
     */
    void setDashSpacing(int spacing);

    /** A figure that is not shown is hidden and does not paint. */
    void setShown(boolean shown);
}
