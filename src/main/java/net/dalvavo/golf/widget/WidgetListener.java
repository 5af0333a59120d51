package net.dalvavo.golf.widget;

/** A paint for fills, strokes and text: every colour is one. */
public interface WidgetListener {
}
