/*
 * Callback that receives a DiagramViewEvent whenever a diagram view reports a change.
 */
package app.diagram;

public interface DiagramViewListener {

    public void diagramViewChanged(DiagramViewEvent event);

}
