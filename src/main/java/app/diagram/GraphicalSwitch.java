package app.diagram;

import net.dalvavo.dd.dg.Ellipse;
import net.dalvavo.dd.dg.GraphicalElement;
import net.dalvavo.dd.dg.Group;
import net.dalvavo.dd.dg.Image;
import net.dalvavo.dd.dg.Line;
import net.dalvavo.dd.dg.Polyline;
import net.dalvavo.dd.dg.Rectangle;
import net.dalvavo.dd.dg.Text;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.util.Switch;

/**
 * A switch over the dd.dg graphics, in the form of an EMF generated switch: doSwitch calls the
 * case of the element's kind and, while a case returns null, the supertype case
 * caseGraphicalElement and then defaultCase. Every case returns null unless overridden.
 */
public class GraphicalSwitch<T> extends Switch<T> {

    /** Dispatch is on the dd.dg interface an object implements, whatever package its class is in. */
    @Override
    protected boolean isSwitchFor(EPackage ePackage) {
        return true;
    }

    @Override
    protected T doSwitch(int classifierID, EObject object) {
        // Non-graphics go straight to defaultCase; classifierID is never used.
        if (!(object instanceof GraphicalElement)) {
            return defaultCase(object);
        }
        GraphicalElement element = (GraphicalElement) object;
        T result = null;
        // Order matters: an element implementing several of these interfaces gets only the first
        // matching case.
        if (element instanceof Group) {
            result = caseGroup((Group) element);
        } else if (element instanceof Rectangle) {
            result = caseRectangle((Rectangle) element);
        } else if (element instanceof Ellipse) {
            result = caseEllipse((Ellipse) element);
        } else if (element instanceof Line) {
            result = caseLine((Line) element);
        } else if (element instanceof Polyline) {
            result = casePolyline((Polyline) element);
        } else if (element instanceof Image) {
            result = caseImage((Image) element);
        } else if (element instanceof Text) {
            result = caseText((Text) element);
        }
        // When every case returns null, the result is whatever defaultCase gives, which in Switch
        // is null unless overridden.
        if (result == null) {
            result = caseGraphicalElement(element);
        }
        if (result == null) {
            result = defaultCase(object);
        }
        return result;
    }

    /**
     * Return non-null from an override to stop the fall-through to defaultCase.
     */
    public T caseGraphicalElement(GraphicalElement object) {
        return null;
    }

    public T caseGroup(Group object) {
        return null;
    }

    public T caseRectangle(Rectangle object) {
        return null;
    }

    public T caseEllipse(Ellipse object) {
        return null;
    }

    public T caseLine(Line object) {
        return null;
    }

    public T casePolyline(Polyline object) {
        return null;
    }

    public T caseImage(Image object) {
        return null;
    }

    public T caseText(Text object) {
        return null;
    }
}
