package net.dalvavo.golf.widget;

/** The in-place text field of a node; it holds the text being edited. */
public class TextWidget {

    /**
     * getText returns an empty string, not null, until setText is called.
     */
    private String text = "";

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
