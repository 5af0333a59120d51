package net.dalvavo.golf.widget;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * A modal file chooser. Settings are kept until showDialog() opens a JFileChooser save dialog
 * with them; a confirmed choice is then read with getSelectedFile().
 */
public class FileChooserDialog {

    protected final Component parent;
    protected final String directory;
    protected final String title;
    protected final List<FileNameExtensionFilter> filters = new ArrayList<>();
    protected File selectedFile;

    public FileChooserDialog(Component parent, String directory, String title) {
        this.parent = parent;
        this.directory = directory;
        this.title = title;
    }

    /**
     * FileNameExtensionFilter takes the description first. The extension is given without the dot
     * and matched case-insensitively.
     */
    public void addExtensionFilter(String extension, String description) {
        filters.add(new FileNameExtensionFilter(description, extension));
    }

    public void setSelectedFile(File file) {
        this.selectedFile = file;
    }

    public File getSelectedFile() {
        return selectedFile;
    }

    /**
     * Blocks until the user closes the dialog. Returns false on cancel, leaving the selection as
     * it was.
     */
    public boolean showDialog() {
        // Each call builds a new chooser, so only these fields carry over between calls. A null
        // directory opens the user's default directory.
        JFileChooser chooser = new JFileChooser(directory);
        chooser.setDialogTitle(title);
        for (FileNameExtensionFilter filter : filters) {
            chooser.addChoosableFileFilter(filter);
            // Selecting each filter as it is added leaves the last added one active.
            chooser.setFileFilter(filter);
        }
        // A directory only opens the chooser there, with an empty name.
        if (selectedFile != null && selectedFile.isDirectory()) {
            chooser.setCurrentDirectory(selectedFile);
        } else if (selectedFile != null) {
            chooser.setSelectedFile(selectedFile);
        }
        // Cancel, closing the window and an error all return false without touching selectedFile.
        if (chooser.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION) {
            return false;
        }
        // As a save dialog, the chosen file may not exist yet, and no extension from the active
        // filter is appended.
        selectedFile = chooser.getSelectedFile();
        return true;
    }
}
