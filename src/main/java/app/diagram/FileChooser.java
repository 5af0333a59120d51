package app.diagram;

/** A file chooser component, as ViewFactory.createFileChooser makes it. */
public interface FileChooser {
}
