package net.dalvavo.golf.control;

/** Marker for the tool and text adapters a node hands out through getAdapter. */
public interface ToolAdapter {
}
