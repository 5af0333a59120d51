/*
 * Presents the labels of a BoundedShapeEditPart as a single TextControl by adapting each label
 * node to TextControl through Eclipse Adapters. Text and editability are read from the first label
 * that adapts, while setEditable reaches every label that adapts. With no such label, the text is
 * null and editability is false.
 */
package app.diagram;

import com.google.common.base.Strings;

import java.util.regex.Pattern;

import net.dalvavo.golf.control.TextControl;

import org.eclipse.core.runtime.Adapters;

public class LabelTextAdapter<E extends BoundedShapeEditPart<?, ?>> implements TextControl {

    protected E owner;

    public LabelTextAdapter(E owner) {
        this.owner = owner;
    }

    public boolean matchesPattern(Pattern pattern) {
        // A null text is matched as the empty string, and find looks for the pattern anywhere in
        // the text.
        return pattern.matcher(Strings.nullToEmpty(getText())).find();
    }

    @Override
    public String getText() {
        for (Node node : owner.getLabels()) {
            TextControl adapter = Adapters.adapt(node, TextControl.class);
            if (adapter != null) {
                return adapter.getText();
            }
        }
        return null;
    }

    @Override
    public boolean isEditable() {
        for (Node node : owner.getLabels()) {
            TextControl adapter = Adapters.adapt(node, TextControl.class);
            if (adapter != null) {
                return adapter.isEditable();
            }
        }
        return false;
    }

    @Override
    public void setEditable(boolean editable) {
        for (Node node : owner.getLabels()) {
            TextControl adapter = Adapters.adapt(node, TextControl.class);
            if (adapter != null) {
                adapter.setEditable(editable);
            }
        }
    }

}
