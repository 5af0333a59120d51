/*
 * Holds the last mouse event, the last drop-down button used as a drop target and a boolean flag
 * in static fields shared by every caller. Plain getters and setters read and write them; nothing
 * here sets them by itself.
 */
package net.dalvavo.jomt.jutil;

import app.diagram.DropDownButton;

import java.awt.event.MouseEvent;

public class InputState {
    private static DropDownButton lastDropTarget;
    private static MouseEvent lastMouseEvent;
    private static boolean flag = false;

    public static MouseEvent getLastMouseEvent() {
        return InputState.lastMouseEvent;
    }

    public static void setLastMouseEvent(MouseEvent lastMouseEvent) {
        InputState.lastMouseEvent = lastMouseEvent;
    }

    public static DropDownButton getLastDropTarget() {
        return InputState.lastDropTarget;
    }

    public static void setLastDropTarget(DropDownButton lastDropTarget) {
        InputState.lastDropTarget = lastDropTarget;
    }

    public static boolean isFlag() {
        return InputState.flag;
    }

    public static void setFlag(boolean flag) {
        InputState.flag = flag;
    }

    /**
     * Resets all three fields to their initial values: null, null and false.
     */
    public static void clear() {
        InputState.lastDropTarget = null;
        InputState.lastMouseEvent = null;
        InputState.flag = false;
    }
}
