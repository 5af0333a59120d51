/*
 * Interface for a widget model that exposes grid settings (spacing, rows, columns, margin, label
 * visibility), its widgets by name, and a way to refresh the layout.
 */
package net.dalvavo.jomt.jview;

import java.util.Map;

import net.dalvavo.golf.widget.WidgetElement;
import net.dalvavo.golf.widget.WidgetModel;

public interface IconLayoutHost extends WidgetModel {

    int getIconSpacing();

    int getRowCount();

    Map<String, WidgetElement> getWidgetsByName();

    boolean isShowingLabels();

    int getColumnCount();

    int getMargin();

    void refreshLayout();

}
