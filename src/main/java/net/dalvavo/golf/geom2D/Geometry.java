package net.dalvavo.golf.geom2D;

/**
 * Marker for a geometry value.
 */
public interface Geometry {
}
