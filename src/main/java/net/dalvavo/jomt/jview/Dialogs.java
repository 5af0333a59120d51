/*
 * Shows messages and asks questions, with texts looked up by a group and a key. Most calls come in
 * overloads that add one string argument or an argument array. The show methods return nothing,
 * while the ask methods return an int code for the user's answer. Status variants also take an
 * IStatus.
 */
package net.dalvavo.jomt.jview;

import org.eclipse.core.runtime.IStatus;

public interface Dialogs {

	public void showMessage(String message);

	public void showInformation(String group, String key);

	public void showInformation(String group, String key, String argument);

	public void showWarning(String group, String key);

	public void showWarning(String group, String key, String argument);

	public void showInformation(String group, String key, Object[] arguments);

	public void showError(String group, String key);

	public void showError(String group, String key, String argument);

	/**
	 * Reports input that failed validation, such as an illegal file name.
	 */
	public void showValidationError(String group, String key);

	public void showNotice(String group, String key);

	public void showNotice(String group, String key, String argument);

	public void showWarning(String group, String key, Object[] arguments);

	public void showError(String group, String key, Object[] arguments);

	public void showAlert(String group, String key);

	public void showNotice(String group, String key, Object[] arguments);

	public void showFatalError(String group, String key);

	public void showFatalError(String group, String key, String argument);

	public void showFatalError(String group, String key, Object[] arguments);

	public int askConfirmation(String group, String key);

	public int askConfirmation(String group, String key, String argument);

	public int askConfirmation(String group, String key, Object[] arguments);

	/**
	 * FileSaver treats a result of 0 as overwrite, 1 as pick another file and any other value as
	 * cancel, so implementations must return codes in that order.
	 */
	public int askYesNoCancel(String group, String key);

	public int askYesNoCancel(String group, String key, String argument);

	public int askYesNoCancel(String group, String key, Object[] arguments);

	public int askYesNo(String group, String key);

	public int askYesNo(String group, String key, Object[] arguments);

	public int askYesNo(String group, String key, String argument);

	public void showMessageWithDetail(String group, String key, String detail);

	/**
	 * Takes a title instead of a group and key, unlike the overload below it.
	 */
	public void showStatus(String title, IStatus status);

	public void showStatus(String group, String key, IStatus status);

	public int askWithStatus(String group, String key, IStatus status, int options);

	public void showStatusError(String group, String key, IStatus status);

}
