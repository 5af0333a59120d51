package net.dalvavo.dd.dg;

import net.dalvavo.dd.dc.AlignmentKind;
import net.dalvavo.dd.dc.Bounds;

/**
 * An unset alignment reads as START, because START is the enum's first literal.
 */
public interface Text extends GraphicalElement {

    /** The text, or null. */
    String getText();

    /** The same value as {@link #getText()}. */
    String getContent();

    /** The box the text is aligned in. */
    Bounds getBounds();

    /** The horizontal alignment in the box. */
    AlignmentKind getAlignment();
}
