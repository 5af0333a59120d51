/*
 * Exposes a diagram node's label text and marked state through TextSource, and tests that text
 * against a regular expression.
 */
package app.diagram;

import com.google.common.base.Strings;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.dalvavo.golf.control.TextSource;

public class DiagramTextAdapter implements TextSource {

    private Node diagram;

    public DiagramTextAdapter(Node diagram) {
        this.diagram = diagram;
    }

    public boolean matchesPattern(Pattern pattern) {
        // A node without a model never matches, even if its label has text.
        if(diagram.getModel() == null) {
            return false;
        }
        // find() succeeds on a match anywhere in the label, not only on the whole text.
        Matcher matcher = pattern.matcher(getText());
        return matcher.find();
    }

    @Override
    public String getText() {
        // A null label text becomes "", so the matcher and callers never receive null.
        return Strings.nullToEmpty(diagram.labelWidget.getText());
    }

    @Override
    public boolean isMarked() {
        return diagram.labelWidget.isMarked();
    }

    @Override
    public void setMarked(boolean value) {
        // The widget is told only when the state actually changes.
        if(value != isMarked()) {
            diagram.labelWidget.setMarked(value);
        }
    }
}
