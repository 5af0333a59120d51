/*
 * A callback that receives element change events plus a separate, argument-free change notice.
 */
package app.diagram;

public interface ElementListener {

    void onEvent(ElementChangeEvent event);

    void onChanged();
}
