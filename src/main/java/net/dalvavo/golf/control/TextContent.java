package net.dalvavo.golf.control;

/** The text a widget shows. */
public class TextContent {

    /**
     * Set once in the constructor, with no null check.
     */
    private final String text;

    public TextContent(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
