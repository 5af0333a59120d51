package app.diagram;

import java.util.List;

import net.dalvavo.dd.dg.GraphicalElement;

/**
 * Marker names on graphical elements. A graphic's style lists the markers it carries (feature
 * "markers"), such as "Arrowhead-Start", "Arrowhead-End" or "Highlighter"; a graphic carries the
 * markers its groups' styles list too.
 */
public final class GraphicMarkers {

    private GraphicMarkers() {
    }

    /** True when the element is marked as a highlighter under the given marker name. */
    public static boolean isHighlighter(GraphicalElement element, String key) {
        // Only the key decides which marker is tested.
        return hasMarker(element, key);
    }

    /** True when the line or polyline carries the named arrowhead at its start. */
    public static boolean hasStartArrowhead(GraphicalElement line, String key) {
        // Start and end differ only in the name passed as key.
        return hasMarker(line, key);
    }

    /** True when the line or polyline carries the named arrowhead at its end. */
    public static boolean hasEndArrowhead(GraphicalElement line, String key) {
        return hasMarker(line, key);
    }

    private static boolean hasMarker(GraphicalElement element, String name) {
        Object markers = StyleAdapter.lookup(element, "markers");
        // Anything but a List means no marker. Names are matched with equals.
        return markers instanceof List && ((List<?>) markers).contains(name);
    }
}
