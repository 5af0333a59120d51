package net.dalvavo.model.extension;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;

/** Reads the mini icons of a diagram element (see ExtensionPackage) and their images. */
public final class MiniIcons {

    private MiniIcons() {
    }

    /** The element's MiniIcons in display order; empty when it is not Extensible. */
    public static List<MiniIcon> getMiniIcons(EObject model) {
        // Checked first, so miniIcons is only read from classes that declare it. Other elements
        // get an immutable empty list.
        if (!ExtensionPackage.eINSTANCE.extensible.isSuperTypeOf(model.eClass())) {
            return Collections.emptyList();
        }
        @SuppressWarnings("unchecked")
        List<MiniIcon> icons = (List<MiniIcon>) model.eGet(ExtensionPackage.eINSTANCE.extensibleMiniIcons);
        return icons;
    }

    public static boolean hasMiniIcons(EObject model) {
        return !getMiniIcons(model).isEmpty();
    }

    /**
     * The icon's image, its URI resolved against the diagram file. A missing file gives an
     * ImageIcon whose load status is MediaTracker.ERRORED.
     */
    public static Icon getImage(MiniIcon icon) {
        URI uri = URI.createURI(icon.getImage());
        URI base = icon.eResource() != null ? icon.eResource().getURI() : null;
        // The URI is resolved only against an absolute resource URI. For example, "icons/a.png" in
        // file:/d/x.di becomes file:/d/icons/a.png. With no resource, or a relative base, the URI
        // is left as it is.
        if (uri.isRelative() && base != null && !base.isRelative()) {
            uri = uri.resolve(base);
        }
        // A file URI is loaded by path. Anything else goes through URL, and a string URL cannot
        // parse becomes an IllegalArgumentException.
        if (uri.isFile()) {
            return new ImageIcon(uri.toFileString());
        }
        try {
            return new ImageIcon(new URL(uri.toString()));
        } catch (MalformedURLException ex) {
            throw new IllegalArgumentException("Not an image location: " + uri, ex);
        }
    }
}
