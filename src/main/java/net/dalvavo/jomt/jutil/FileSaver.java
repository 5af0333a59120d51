/*
 * Runs a save-file loop: starting from the working directory plus an optional default name, it
 * shows a save dialog, forces the configured extension, checks new names, confirms and optionally
 * backs up existing writable files, then hands the chosen file to a caller-supplied action. A
 * false result from the action reopens the dialog. A true result counts only if the file then
 * exists; otherwise an error is shown and the loop repeats.
 */
package net.dalvavo.jomt.jutil;

import app.diagram.AppContext;

import com.google.common.base.Strings;

import java.awt.Component;
import java.io.File;
import java.util.Objects;
import java.util.function.Predicate;

import net.dalvavo.golf.widget.FileChooserDialog;
import net.dalvavo.jomt.jview.Dialogs;

public class FileSaver {

  protected final Component parentComponent;
  protected final String extension;
  protected final String extensionDescription;
  protected final String defaultFileName;

  /**
   * When true, an existing file the user agrees to overwrite is renamed to its name plus .bak
   * before the save action runs, so the action writes to a path that no longer exists.
   */
  protected final boolean backupExisting;

  public FileSaver(Component parentComponent,
      String extension, String extensionDescription,
      String defaultFileName,
      boolean backupExisting) {
    this.parentComponent = parentComponent;
    // Null becomes empty, so later code only needs isNullOrEmpty; an empty extension turns off
    // both the dialog filter and the appended suffix.
    this.extension = Strings.nullToEmpty(extension);
    this.extensionDescription = Strings.nullToEmpty(extensionDescription);
    this.defaultFileName = defaultFileName;
    this.backupExisting = backupExisting;
  }

  /**
   * Returns true once the action succeeded and the file exists, and false as soon as the user
   * cancels any dialog; a null action throws NullPointerException before anything is shown.
   */
  public boolean saveWithPredicate(Predicate<File> saveAction) {
    Objects.requireNonNull(saveAction, "saveAction");

    Dialogs log = AppContext.log;

    File file = getDefaultFile();
    while (true) {
      // Each pass starts the dialog from the previous pick, so a retry keeps the user's last
      // choice.
      file = chooseSaveFile(file);
      if (file == null) {
        return false;
      }

      // A false result reopens the dialog with no message shown.
      if (!saveAction.test(file)) {
        continue;
      }

      // Existence is the proof of success: a true result with no file on disk shows the
      // save-failure error and prompts again.
      if (file.exists()) {
        return true;
      }

      log.showError("app", "tell_save_fail.message");
    }
  }

  private File getDefaultFile() {
    if (Strings.isNullOrEmpty(this.defaultFileName)) {
      return new File(getCurrentDirectory());
    } else {
      return new File(getCurrentDirectory(), this.defaultFileName);
    }
  }

  /**
   * Overridable so subclasses can start elsewhere; by default this is the JVM working directory.
   */
  protected String getCurrentDirectory() {
    return System.getProperty("user.dir");
  }

  /**
   * Returns the file to save to, or null on cancel. A new file must pass the name check, and an
   * existing one must be writable and confirmed; either failure shows a message and reopens the
   * dialog.
   */
  private File chooseSaveFile(File file) {
    Dialogs log = AppContext.log;

    while (true) {
      file = showSaveDialog(file);

      if (file == null) {
        return null;
      } else if (!file.exists()) {
        if (!FileNameValidator.isValidFileName(file.getName())) {
          log.showValidationError("app", "tell_save_fail_illegal_file_name.message");
          continue;
        }

        break;
      } else {
        if (!file.canWrite()) {
          log.showError("app", "read_only.message");
          continue;
        }

        // 0: overwrite, 1: choose another file, otherwise cancel
        switch (log.askYesNoCancel("app", "ask_overwrite_file.message")) {
          case 0:
            // This break leaves only the switch, so flow goes on to the optional backup and then
            // the outer break.
            break;

          case 1:
            continue;

          default:
            return null;
        }

        if (backupExisting) {
          backupFile(file);
        }

        break;
      }
    }

    return file;
  }

  private File showSaveDialog(File file) {
    String currentDir;
    String fileName;
    // A directory is opened with no name; File.separator is then passed as the child name, so the
    // selection points at the directory rather than at a named file.
    if (file.isDirectory()) {
      currentDir = file.getPath();
      fileName = "";
    } else {
      currentDir = file.getParent();
      fileName = file.getName();
    }

    FileChooserDialog dialog = ViewFactory.getInstance().createSaveDialog(currentDir, "Save Dialog");
    if (!Strings.isNullOrEmpty(this.extension)) {
      dialog.addExtensionFilter(this.extension, this.extensionDescription);
    }

    dialog.setSelectedFile(new File(currentDir, fileName.isEmpty() ? File.separator : fileName));

    if (!dialog.showDialog()) {
      return null;
    }

    String selectedFile = dialog.getSelectedFile().getAbsolutePath();
    // Example with extension xml: a pick of /home/u/diagram becomes /home/u/diagram.xml, while
    // /home/u/diagram.xml is kept; the match is case-sensitive, so diagram.XML becomes
    // diagram.XML.xml.
    if (!Strings.isNullOrEmpty(this.extension)
        && !selectedFile.endsWith("." + this.extension)) {
      selectedFile += "." + this.extension;
    }

    return new File(selectedFile);
  }

  protected void backupFile(File targetFile) {
    Objects.requireNonNull(targetFile, "targetFile");

    // Example: /p/model.xml is moved to /p/model.xml.bak; any earlier backup at that path is
    // deleted first so the rename has a free target.
    String backupFilePath = targetFile + ".bak";
    File oldFile = new File(backupFilePath);
    if (oldFile.exists()) {
      oldFile.delete();
    }

    targetFile.renameTo(oldFile);
  }
}
