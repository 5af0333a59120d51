/*
 * An element view that can be refreshed and disposed through IDisposable.
 */
package app.diagram;

import org.eclipse.emf.edit.provider.IDisposable;

public interface DiagramOwner extends ElementView, IDisposable {
    void refresh();
}
