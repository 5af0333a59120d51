package app.diagram;

import java.awt.Color;

/**
 * The colours a view uses for a role rather than for a model element. A role is a style key: the
 * model's style may give it a colour, otherwise its default colour applies.
 */
public final class Palette {

    private Palette() {
    }

    public enum Role {
        /** The outline of a selected element. */
        SELECTION(new Color(0, 120, 215)),
        /** The mark of a highlighted element, e.g. an edge under the pointer. */
        HIGHLIGHT(new Color(255, 140, 0));

        /**
         * Color is immutable, so one instance serves every view that falls back on the default.
         */
        private final Color defaultColor;

        Role(Color defaultColor) {
            this.defaultColor = defaultColor;
        }

        public Color getDefaultColor() {
            return defaultColor;
        }
    }
}
