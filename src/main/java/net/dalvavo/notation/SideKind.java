package net.dalvavo.notation;

import org.eclipse.emf.common.util.Enumerator;

/** The sides of a bounds: kSv is the top side, kSw the bottom side. */
public enum SideKind implements Enumerator {
    /**
     * getValue returns the ordinal. Inserting or reordering constants therefore changes the value
     * of every constant after the change.
     */
    kSv("top"), kSw("bottom"), LEFT("left"), RIGHT("right");

    private final String literal;

    SideKind(String literal) {
        this.literal = literal;
    }

    @Override
    public int getValue() {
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
