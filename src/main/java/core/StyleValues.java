package core;

import app.diagram.ModelUpdater;

import net.dalvavo.golf.widget.RgbColor;

import org.eclipse.emf.common.notify.Notifier;

/** Resolves a style role of a model to the colour figures are painted with. */
public final class StyleValues {

    private StyleValues() {
    }

    /**
     * Whatever role is passed, the colour comes from ModelUpdater.getHighlightColor for that
     * model.
     */
    public static RgbColor resolve(Notifier model, Object role) {
        return ModelUpdater.getHighlightColor(model, role);
    }
}
