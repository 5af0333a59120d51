package net.dalvavo.golf.control;

/** The searchable text of a node and its found-mark. */
public interface TextSource extends ToolAdapter {

    String getText();

    boolean isMarked();

    /**
     * Sets or clears the found-mark that isMarked reports.
     */
    void setMarked(boolean marked);
}
