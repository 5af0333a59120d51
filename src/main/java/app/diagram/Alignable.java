package app.diagram;

/**
 * Marker for handlers whose elements offer alignment lines to other dragged elements.
 */
public interface Alignable {
}
