package net.dalvavo.model.extension;

import net.dalvavo.dd.impl.ModelObject;
import net.dalvavo.dd.impl.ModelPackage;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcorePackage;

/**
 * The extension data a diagram element can carry. Extensible is a supertype of the notation
 * DiagramElement, so in a diagram file an element holds it directly:
 * {@code <... extended="true"><miniIcons position="inner" image="icons/a.png"/></...>}.
 */
public class ExtensionPackage extends ModelPackage {

    public static final String eNS_URI = "http://www.dalvavo.net/model/extension";

    /**
     * NotationPackageImpl reads extensible from this instance when it builds DiagramElement. That
     * makes every notation element Extensible.
     */
    public static final ExtensionPackage eINSTANCE = new ExtensionPackage();

    /** An element that may be extended and carry mini icons. */
    public final EClass extensible;
    /** Whether the element is extended, which shows its badge. */
    public final EAttribute extensibleExtended;
    /** The mini icons of the element, in display order. */
    public final EReference extensibleMiniIcons;
    public final EAttribute miniIconPosition;
    public final EAttribute miniIconImage;

    private ExtensionPackage() {
        super(eNS_URI, "ext", new Factory());
        extensible = cls("Extensible", null, true);
        EClass miniIcon = cls("MiniIcon", MiniIcon.class, false);
        extensibleExtended = attr(extensible, "extended", EcorePackage.Literals.EBOOLEAN, null);
        // MiniIcons.getMiniIcons casts this value to a List, so the reference has to stay
        // multi-valued.
        extensibleMiniIcons = ref(extensible, "miniIcons", miniIcon, true, true);
        miniIconPosition = attr(miniIcon, "position", EcorePackage.Literals.ESTRING, null);
        miniIconImage = attr(miniIcon, "image", EcorePackage.Literals.ESTRING, null);
    }

    static class Factory extends ModelPackage.Factory {

        @Override
        public EObject create(EClass eClass) {
            // Only MiniIcon is matched, and the match is by class name. Renaming the class in cls
            // without changing it here would give an object that is not a MiniIconImpl.
            return eClass.getName().equals("MiniIcon") ? new MiniIconImpl(eClass) : super.create(eClass);
        }
    }

    public static class MiniIconImpl extends ModelObject implements MiniIcon {

        public MiniIconImpl(EClass eClass) {
            super(eClass);
        }

        @Override public String getPosition() { return get(eINSTANCE.miniIconPosition); }
        @Override public String getImage() { return get(eINSTANCE.miniIconImage); }
    }
}
