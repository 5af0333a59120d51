package net.dalvavo.jomt.jutil;

import javax.swing.SwingUtilities;

/** Runs work on the Swing event thread. */
public final class SwingTasks {

    private SwingTasks() {
    }

    public static void invokeLater(Runnable task) {
        // Returns at once; task runs later on the event thread, after events already queued.
        SwingUtilities.invokeLater(task);
    }
}
