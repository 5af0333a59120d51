package app.diagram;

import net.dalvavo.golf.geom2D.GPoint;

/**
 * The interactive line of an edge or of a dd.dg Line: a LineModel that shows a model element.
 */
public class LineView extends LineModel implements ModelHolder {

    public LineView() {
    }

    /** The segment that starts at the given point; the last point maps to the last segment. */
    public int toViewIndex(int pointIndex) {
        // With 4 points, indices 0 to 2 map to themselves and 3 maps to 2. With fewer than two
        // points every index maps to 0.
        return Math.max(0, Math.min(pointIndex, getPointCount() - 2));
    }

    /** Takes a changed value of the model: a point array becomes the new route. */
    public void update(Object newValue) {
        if (newValue instanceof GPoint[]) {
            setPoints((GPoint[]) newValue);
        }
        // The view is refreshed for every value, not only for new points.
        refresh();
    }
}
