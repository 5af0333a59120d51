package app.diagram;

/**
 * Enum representing corners of a rectangle for ordinal-based corner ID conversion.
 */
public enum Corner {
    TOP_LEFT,
    BOTTOM_LEFT,
    BOTTOM_RIGHT,
    TOP_RIGHT;

    /**
     * Returns null for an ordinal outside 0 to 3. The constant order is the contract, so
     * reordering the constants changes which corner an id maps to.
     */
    public static Corner fromOrdinal(int ordinal) {
        for (Corner c : values()) {
            if (c.ordinal() == ordinal) {
                return c;
            }
        }
        return null;
    }
}
