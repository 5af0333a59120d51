/*
 * Event object for diagram view changes, carrying the source plus an int kind and an int detail;
 * both default to 0 when the shorter constructors are used.
 */
package app.diagram;

import java.util.EventObject;

public class DiagramViewEvent extends EventObject {

    private static final long serialVersionUID = 1490403726476268315L;

    public static final int KIND_0 = 0;
    public static final int KIND_1 = 1;
    public static final int KIND_2 = 2;
    public static final int KIND_3 = 3;

    int kind = KIND_0;
    int detail = 0;

    /**
     * The shorter constructors chain down to the three-argument one, filling in KIND_0 and detail
     * 0.
     */
    public DiagramViewEvent(Object source) {
        this(source, KIND_0);
    }

    public DiagramViewEvent(Object source, int kind) {
        this(source, kind, 0);
    }

    public DiagramViewEvent(Object source, int kind, int detail) {
        super(source);
        this.setKind(kind);
        this.setDetail(detail);
    }

    /**
     * Any int is stored; nothing limits it to the four KIND constants.
     */
    public void setKind(int kind) {
        this.kind = kind;
    }

    public int getKind() {
        return kind;
    }

    public void setDetail(int detail) {
        this.detail = detail;
    }

    public int getDetail() {
        return detail;
    }
}
