/*
 * Marker interface extending WidgetModel without adding any members.
 */
package net.dalvavo.jomt.jview;

import net.dalvavo.golf.widget.WidgetModel;

public interface ToolIconMarker extends WidgetModel {

}
