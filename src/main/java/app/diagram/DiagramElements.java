package app.diagram;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.dalvavo.dd.di.DiagramElement;
import net.dalvavo.dd.di.Edge;

import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Edge queries on diagram elements. Edges are searched in the element's resource, or in its
 * containment tree when it is in none, in tree order.
 */
public final class DiagramElements {

    private DiagramElements() {
    }

    /** The edges whose source is the element. */
    public static Iterable<Edge> getSourceEdges(DiagramElement element) {
        return findEdges(element, true);
    }

    /** The edges whose target is the element. */
    public static Iterable<Edge> getTargetEdges(DiagramElement element) {
        return findEdges(element, false);
    }

    private static List<Edge> findEdges(DiagramElement element, boolean source) {
        List<Edge> edges = new ArrayList<>();
        // With a resource, every object in the whole resource is scanned, so edges under other
        // roots of it are found too. Without one, only the element's own containment tree is
        // searched. Each call costs a full pass.
        Iterator<? extends Notifier> it = element.eResource() != null ? element.eResource().getAllContents()
                : EcoreUtil.getRootContainer(element).eAllContents();
        while (it.hasNext()) {
            Notifier o = it.next();
            if (o instanceof Edge) {
                Edge edge = (Edge) o;
                // Ends are compared by identity, so an edge pointing at an equal but distinct
                // object is not matched.
                if ((source ? edge.getSource() : edge.getTarget()) == element) {
                    edges.add(edge);
                }
            }
        }
        return edges;
    }
}
