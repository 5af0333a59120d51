package app.diagram;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.dalvavo.dd.dc.Bounds;
import net.dalvavo.dd.dc.DCFactory;
import net.dalvavo.dd.di.Diagram;
import net.dalvavo.dd.di.DiagramElement;
import net.dalvavo.dd.di.Edge;
import net.dalvavo.golf.geom2D.Geometry;

import org.eclipse.emf.ecore.EObject;

/**
 * The root view of one diagram: its children are the views of the diagram's top-level elements,
 * its links every edge view below it.
 */
public class DiagramLayout extends AbstractDiagramLayout<Diagram, DiagramElement> {

    private boolean locked;
    private boolean highlighted;

    public DiagramLayout(Diagram diagram) {
        super(diagram);
    }

    /** The union of the elements' bounds with their contents; empty when none has bounds. */
    @Override
    protected Bounds getElementBounds(List<DiagramElement> children) {
        Bounds b = new LayoutCalculator().unionBounds(children, true);
        // Callers never get null: when no child has bounds the result is 0, 0, 0, 0.
        return b != null ? b : DCFactory.eINSTANCE.createBounds(0, 0, 0, 0);
    }

    @Override
    protected List<? extends DiagramElement> getModelChildren() {
        return getNotifier().getElements();
    }

    /**
     * Makes every view follow the model: pending change notices are dropped, the child views are
     * reconciled and updated, laid out, and the listeners told.
     */
    @Override
    public void refresh() {
        // Queued notices are dropped unread; the full reconcile and update below read the model
        // directly instead.
        refresher.drainTo(new ArrayList<>());
        reconcileChildren(null, null);
        forEachElement(view -> view.updateAndNotify(null, null));
        // The bit is ORed in so that other pending layout bits survive until applyLayout runs.
        pendingLayoutWork |= 0x10;
        applyLayout();
        notifyViewChanged();
    }

    /**
     * Also gives the edge views depths 1, 2, ... in model order, over the shapes: an edge jumps
     * only the edges of equal or greater depth, so two crossing edges get one jump between them.
     */
    @Override
    protected void assignLayers() {
        // The superclass runs first so that the edge depths set below replace whatever it gave
        // those views.
        super.assignLayers();
        // One counter serves all edges, so the views of one edge get consecutive depths. For
        // example, edges A (two views) and B (one view) give A 1, 2 and B 3.
        int depth = 1;
        for (Iterator<EObject> it = getNotifier().eAllContents(); it.hasNext();) {
            EObject element = it.next();
            if (element instanceof Edge) {
                for (ElementView view : getChildrenOf(element)) {
                    // setIndex, not setDepth, so the depth stays on the edge view itself and is
                    // not passed on to its parts.
                    view.setIndex(depth++);
                }
            }
        }
    }

    @Override
    public List<DiagramNode> getLinks() {
        List<DiagramNode> links = new ArrayList<>();
        forEachOfType(links::add, EdgeView.class);
        return links;
    }

    @Override
    public boolean isValid() {
        // Valid exactly while a diagram is set as notifier.
        return getNotifier() != null;
    }

    @Override
    public double getMinX() {
        return layoutBounds.getMinX();
    }

    @Override
    public double getMinY() {
        return layoutBounds.getMinY();
    }

    @Override
    public double getWidth() {
        return layoutBounds.getWidth();
    }

    @Override
    public double getHeight() {
        return layoutBounds.getHeight();
    }

    @Override
    public boolean isLocked() {
        return locked;
    }

    @Override
    public void setLocked(boolean value) {
        locked = value;
    }

    @Override
    public boolean isHighlighted() {
        return highlighted;
    }

    @Override
    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    @Override
    public void setMoving(boolean moveFlg) {
    }

    @Override
    public boolean isConnected() {
        return getEditingDomain() != null;
    }

    @Override
    public Geometry getGeometry() {
        return null;
    }

    @Override
    public void clearCache() {
    }
}
