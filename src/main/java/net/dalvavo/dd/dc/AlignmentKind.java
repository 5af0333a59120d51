/*
 * Horizontal alignment as an EMF enumerator whose literal is lower case and whose value is its
 * ordinal.
 */
package net.dalvavo.dd.dc;

import org.eclipse.emf.common.util.Enumerator;

public enum AlignmentKind implements Enumerator {
    START("start"), CENTER("center"), END("end");

    private final String literal;

    AlignmentKind(String literal) {
        this.literal = literal;
    }

    @Override
    public int getValue() {
        // START is 0, CENTER 1 and END 2, so reordering the constants changes these values.
        return ordinal();
    }

    @Override
    public String getName() {
        return name();
    }

    @Override
    public String getLiteral() {
        return literal;
    }
}
