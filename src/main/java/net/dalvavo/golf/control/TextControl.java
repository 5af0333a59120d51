package net.dalvavo.golf.control;

/** The editable text of a label. */
public interface TextControl {

    /**
     * The label text as it stands now; isEditable says whether it may change.
     */
    String getText();

    boolean isEditable();

    void setEditable(boolean editable);
}
