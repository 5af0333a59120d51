/*
 * Contract for a diagram element that is both a model element and EMF-disposable. It exposes its
 * child and link nodes, its bounding box, lock, highlight and moving flags, and its place in the
 * view hierarchy and grid. Listeners can subscribe to its view-change events.
 */
package app.diagram;

import java.util.List;

import net.dalvavo.golf.geom2D.Geometry;
import net.dalvavo.golf.model.ModelElement;

import org.eclipse.emf.edit.provider.IDisposable;

/**
 * Extending IDisposable makes every implementer also carry EMF's dispose obligation.
 */
public interface Disposable extends ModelElement, IDisposable {

    public List<DiagramNode> getChildren();

    public List<DiagramNode> getLinks();

    public boolean isValid();

    public void addListener(DiagramViewListener listener);

    public void removeListener(DiagramViewListener listener);

    double getMinX();

    double getMinY();

    double getWidth();

    double getHeight();

    public boolean isLocked();

    public void setLocked(boolean value);

    public boolean isHighlighted();

    public void setHighlighted(boolean highlighted);

    public void setMoving(boolean moveFlg);

    public boolean isConnected();

    public ElementView getParentElement();

    public GridNode getGridNode();

    public Geometry getGeometry();

    public void refresh();

    public void clearCache();

}
