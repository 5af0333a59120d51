/*
 * Implements Dialogs with blocking JOptionPane boxes owned by the given parent. Each group/key
 * method gets its text through text(), and then either show() displays it with a fixed title and
 * message type, or ask() returns the user's choice. The one-argument overloads wrap their String
 * in an array and the two-argument ones pass a null array, so all formatting happens in the
 * Object[] variant. The status variants add the IStatus message on a new line and mostly pick the
 * icon from its severity.
 */
package net.dalvavo.jomt.jview;

import app.diagram.MessageBundle;
import app.diagram.MessageBundles;

import java.awt.Component;
import java.text.MessageFormat;

import javax.swing.JOptionPane;

import org.eclipse.core.runtime.IStatus;

/**
 * Dialogs shown as modal Swing message boxes. A text is looked up in the message bundle as
 * "group.key" (the key itself when missing), and arguments fill its {0}, {1}, ... places. The ask
 * methods return the JOptionPane choice: 0 yes/OK, 1 no, 2 cancel, -1 closed.
 */
public class MessageDialogs implements Dialogs {

    /**
     * Owner of every dialog; JOptionPane accepts null here and then uses a default frame.
     */
    private final Component parent;

    public MessageDialogs(Component parent) {
        this.parent = parent;
    }

    /**
     * Looks up group + "." + key and falls back to the bare key, without the group, when there is
     * no bundle or it yields no text. A null array skips MessageFormat, so braces and quotes stay
     * literal; otherwise "Cannot open {0}" with {"a.txt"} becomes "Cannot open a.txt".
     */
    protected String text(String group, String key, Object[] arguments) {
        MessageBundle bundle = MessageBundles.getBundle();
        String text = bundle != null ? bundle.getString(group + "." + key) : null;
        if (text == null) {
            text = key;
        }
        return arguments == null ? text : MessageFormat.format(text, arguments);
    }

    protected void show(String message, String title, int type) {
        JOptionPane.showMessageDialog(parent, message, title, type);
    }

    /**
     * Always titled "Question" with the question icon; the options constant picks the buttons, and
     * the returned index follows them.
     */
    protected int ask(String message, int options) {
        return JOptionPane.showConfirmDialog(parent, message, "Question", options, JOptionPane.QUESTION_MESSAGE);
    }

    private static Object[] args(String argument) {
        return new Object[] {argument};
    }

    /**
     * Puts the status message on its own line: "Save failed" with the status "Disk full" gives
     * "Save failed\nDisk full".
     */
    private static String withStatus(String message, IStatus status) {
        return message + "\n" + status.getMessage();
    }

    /**
     * CANCEL counts as an error; OK, INFO and any other severity fall through to the information
     * icon.
     */
    private static int messageType(IStatus status) {
        switch (status.getSeverity()) {
            case IStatus.ERROR:
            case IStatus.CANCEL:
                return JOptionPane.ERROR_MESSAGE;
            case IStatus.WARNING:
                return JOptionPane.WARNING_MESSAGE;
            default:
                return JOptionPane.INFORMATION_MESSAGE;
        }
    }

    @Override
    public void showMessage(String message) {
        show(message, "Message", JOptionPane.PLAIN_MESSAGE);
    }

    @Override
    public void showInformation(String group, String key) {
        // The cast selects the Object[] overload; a bare null would match both it and the String
        // overload and would not compile.
        showInformation(group, key, (Object[]) null);
    }

    @Override
    public void showInformation(String group, String key, String argument) {
        // The single argument becomes a one-element array and fills {0}.
        showInformation(group, key, args(argument));
    }

    @Override
    public void showInformation(String group, String key, Object[] arguments) {
        show(text(group, key, arguments), "Information", JOptionPane.INFORMATION_MESSAGE);
    }

    @Override
    public void showWarning(String group, String key) {
        showWarning(group, key, (Object[]) null);
    }

    @Override
    public void showWarning(String group, String key, String argument) {
        showWarning(group, key, args(argument));
    }

    @Override
    public void showWarning(String group, String key, Object[] arguments) {
        show(text(group, key, arguments), "Warning", JOptionPane.WARNING_MESSAGE);
    }

    @Override
    public void showError(String group, String key) {
        showError(group, key, (Object[]) null);
    }

    @Override
    public void showError(String group, String key, String argument) {
        showError(group, key, args(argument));
    }

    @Override
    public void showError(String group, String key, Object[] arguments) {
        show(text(group, key, arguments), "Error", JOptionPane.ERROR_MESSAGE);
    }

    @Override
    public void showValidationError(String group, String key) {
        // Takes no arguments, so its text is shown unformatted.
        show(text(group, key, null), "Invalid Input", JOptionPane.ERROR_MESSAGE);
    }

    @Override
    public void showNotice(String group, String key) {
        showNotice(group, key, (Object[]) null);
    }

    @Override
    public void showNotice(String group, String key, String argument) {
        showNotice(group, key, args(argument));
    }

    @Override
    public void showNotice(String group, String key, Object[] arguments) {
        show(text(group, key, arguments), "Notice", JOptionPane.INFORMATION_MESSAGE);
    }

    @Override
    public void showAlert(String group, String key) {
        show(text(group, key, null), "Alert", JOptionPane.WARNING_MESSAGE);
    }

    @Override
    public void showFatalError(String group, String key) {
        showFatalError(group, key, (Object[]) null);
    }

    @Override
    public void showFatalError(String group, String key, String argument) {
        showFatalError(group, key, args(argument));
    }

    @Override
    public void showFatalError(String group, String key, Object[] arguments) {
        show(text(group, key, arguments), "Fatal Error", JOptionPane.ERROR_MESSAGE);
    }

    @Override
    public int askConfirmation(String group, String key) {
        return askConfirmation(group, key, (Object[]) null);
    }

    @Override
    public int askConfirmation(String group, String key, String argument) {
        return askConfirmation(group, key, args(argument));
    }

    @Override
    public int askConfirmation(String group, String key, Object[] arguments) {
        // OK/Cancel buttons: the result is 0 for OK, 2 for Cancel, and -1 when the box is closed.
        return ask(text(group, key, arguments), JOptionPane.OK_CANCEL_OPTION);
    }

    @Override
    public int askYesNoCancel(String group, String key) {
        return askYesNoCancel(group, key, (Object[]) null);
    }

    @Override
    public int askYesNoCancel(String group, String key, String argument) {
        return askYesNoCancel(group, key, args(argument));
    }

    @Override
    public int askYesNoCancel(String group, String key, Object[] arguments) {
        return ask(text(group, key, arguments), JOptionPane.YES_NO_CANCEL_OPTION);
    }

    @Override
    public int askYesNo(String group, String key) {
        return askYesNo(group, key, (Object[]) null);
    }

    @Override
    public int askYesNo(String group, String key, String argument) {
        return askYesNo(group, key, args(argument));
    }

    @Override
    public int askYesNo(String group, String key, Object[] arguments) {
        // Yes/No buttons only, so the result is 0, 1, or -1 when the box is closed.
        return ask(text(group, key, arguments), JOptionPane.YES_NO_OPTION);
    }

    @Override
    public void showMessageWithDetail(String group, String key, String detail) {
        // The detail is appended after a newline as plain text; only the part before it comes from
        // the bundle.
        show(text(group, key, null) + "\n" + detail, "Message", JOptionPane.INFORMATION_MESSAGE);
    }

    @Override
    public void showStatus(String title, IStatus status) {
        // Uses the caller's title and the status message alone, with no bundle lookup.
        show(status.getMessage(), title, messageType(status));
    }

    @Override
    public void showStatus(String group, String key, IStatus status) {
        show(withStatus(text(group, key, null), status), "Status", messageType(status));
    }

    @Override
    public int askWithStatus(String group, String key, IStatus status, int options) {
        // Unlike ask(), the icon follows the status severity rather than the question icon, and
        // the caller chooses the option set.
        return JOptionPane.showConfirmDialog(parent, withStatus(text(group, key, null), status), "Question",
                options, messageType(status));
    }

    @Override
    public void showStatusError(String group, String key, IStatus status) {
        // Always uses the error icon and title, whatever the status severity.
        show(withStatus(text(group, key, null), status), "Error", JOptionPane.ERROR_MESSAGE);
    }
}
