package net.dalvavo.golf.widget;

/** The host a view tree is painted into; DiagramNode.paint passes it down to the children. */
public interface Widget {
}
