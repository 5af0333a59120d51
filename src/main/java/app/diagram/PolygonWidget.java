package app.diagram;

import net.dalvavo.golf.geom2D.GPoint;
import net.dalvavo.golf.widget.WidgetListener;

/**
 * A closed polygon through its points, such as the body of a folded-corner shape.
 */
public class PolygonWidget extends LineModel {

    private WidgetListener eventHandler;

    public PolygonWidget(GPoint[] points) {
        super(points);
        // The superclass constructor leaves the line open. Closing it turns off the arrowheads
        // and, when filled, makes hits count inside the body.
        setClosed(true);
    }

    /** The paint that receives pointer feedback on the body. */
    public void setEventHandler(WidgetListener eventHandler) {
        this.eventHandler = eventHandler;
    }

}
