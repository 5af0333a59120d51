/*
 * Selection contract for an element view: a selected state and child selectables that form a tree.
 */
package net.dalvavo.jomt.jview;

import app.diagram.ElementView;

import java.util.Collection;

public interface Selectable {

    ElementView getPresentation();

    boolean isSelected();

    void setSelected(boolean selected);

    Collection<Selectable> getChildren();
}
