package app.diagram;

import java.util.EventObject;
import java.util.List;

import net.dalvavo.dd.dc.Bounds;
import net.dalvavo.dd.dc.Point;

/**
 * Notifies updates to the element's bounding box or line points
 */
public class ElementChangeEvent extends EventObject {

    private static final long serialVersionUID = -6572373506525370836L;
    private Bounds bounds;
    private List<Point> points;

    /**
     * Create a {@link ElementChangeEvent}
     * 
     * @param element where the event originated
     * @param newBounds new bounds of the element
     */
    public ElementChangeEvent(ElementView element, Bounds newBounds) {
        super(element);
        this.bounds = newBounds;
    }

    /**
     * @param element where the event originated
     * @param newPoints new list of points describing the element path
     */
    public ElementChangeEvent(ElementView element, List<Point> newPoints) {
        super(element);
        this.points = newPoints;
    }

    /**
     * Retrieves the bounds of the updated element
     * 
     * @return updated bounds
     */
    public Bounds getBounds() {
        return this.bounds;
    }

    /**
     * @return updated points
     */
    public List<Point> getPoints() {
        return this.points;
    }
}
