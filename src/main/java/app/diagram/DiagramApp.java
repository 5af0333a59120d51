/*
 * Starts a Swing program on the one diagram file named on the command line. It exits with code 2
 * on wrong usage and with code 1 when the window cannot be built. The constructor makes the frame
 * the parent of the view factory before the message dialogs are created. It stores those dialogs
 * in AppContext.log, then opens the editor and puts its canvas in a scroll pane. The menu actions
 * save, print, or flip a stored boolean setting, then re-apply it and repaint the canvas.
 */
package app.diagram;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.IOException;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import net.dalvavo.jomt.jutil.FileSaver;

/**
 * The program: a window on the diagram file named by the first argument, with Save As, Print and
 * the grid and line jump settings in its menu.
 */
public class DiagramApp {

    /**
     * It is built with no parent; the constructor gives it the frame once that exists.
     */
    private final SwingViewFactory viewFactory = new SwingViewFactory(null);
    private final DiagramEditor editor;
    private final JFrame frame;

    public static void main(String[] args) {
        if (args.length != 1) {
            System.err.println("Usage: java -jar diagram.jar <diagram.xmi>");
            System.exit(2);
        }
        File file = new File(args[0]);
        // The window is built on the event dispatch thread. An IOException or RuntimeException
        // from the constructor is shown in a dialog with no parent, and the program ends.
        SwingUtilities.invokeLater(() -> {
            try {
                new DiagramApp(file).frame.setVisible(true);
            } catch (IOException | RuntimeException e) {
                JOptionPane.showMessageDialog(null, "Cannot open " + file + ":\n" + e, "Diagram", JOptionPane.ERROR_MESSAGE);
                System.exit(1);
            }
        });
    }

    public DiagramApp(File file) throws IOException {
        frame = new JFrame();
        // This must come before createMessageDialogs so the dialogs are created with the frame as
        // their parent.
        viewFactory.setParent(frame);
        // This static field is what saveAs and print later use to report failures.
        AppContext.log = viewFactory.createMessageDialogs();
        editor = DiagramEditor.open(file);
        frame.setTitle(file.getName());
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setJMenuBar(createMenuBar());
        frame.getContentPane().add(new JScrollPane(editor.getCanvas()));
        frame.setSize(1000, 760);
        editor.getCanvas().requestFocusInWindow();
    }

    private JMenuBar createMenuBar() {
        JMenu fileMenu = new JMenu("File");
        fileMenu.add(item("Save As...", KeyEvent.VK_S, this::saveAs));
        fileMenu.add(item("Print...", KeyEvent.VK_P, this::print));
        JMenu viewMenu = new JMenu("View");
        viewMenu.add(setting("Show Grid", "grid.diagram_visibility", () -> editor.getLayout().updateGridVisibility()));
        viewMenu.add(setting("Line Jumps", "diagram.editor.jump_line", editor::refresh));
        JMenuBar bar = new JMenuBar();
        bar.add(fileMenu);
        bar.add(viewMenu);
        return bar;
    }

    private static JMenuItem item(String text, int key, Runnable action) {
        JMenuItem item = new JMenuItem(text);
        // Both items use Ctrl plus the key, so Save As is Ctrl+S and Print is Ctrl+P.
        item.setAccelerator(KeyStroke.getKeyStroke(key, InputEvent.CTRL_DOWN_MASK));
        item.addActionListener(e -> action.run());
        return item;
    }

    /** A check box for a boolean setting; changing it stores the setting and runs apply. */
    private JCheckBoxMenuItem setting(String text, String key, Runnable apply) {
        JCheckBoxMenuItem item = new JCheckBoxMenuItem(text, Settings.INSTANCE.getBoolean(key));
        item.addActionListener(e -> {
            // The setting is stored first, so apply reads the new value. The canvas is repainted
            // after apply so the change shows at once.
            Settings.INSTANCE.setBoolean(key, item.isSelected());
            apply.run();
            editor.getCanvas().repaint();
        });
        return item;
    }

    private void saveAs() {
        new FileSaver(frame, "xmi", "Diagram files (*.xmi)", editor.getFile().getName(), true).saveWithPredicate(file -> {
            try {
                editor.saveAs(file);
                // The title follows the new file only after saveAs succeeded; on an IOException it
                // keeps the old name and the predicate returns false.
                frame.setTitle(file.getName());
                return true;
            } catch (IOException e) {
                AppContext.log.showError("app", "tell_save_fail.message");
                return false;
            }
        });
    }

    /** Prints through the system's printer; with no printer, writes the pages to PNG files. */
    private void print() {
        DiagramPrinter printer = new DiagramPrinter(editor.getCanvas());
        PrinterJob job = PrinterJob.getPrinterJob();
        // When any print service exists, the print dialog decides. Cancelling it prints nothing,
        // and the PNG path below is not taken.
        if (PrinterJob.lookupPrintServices().length > 0) {
            job.setPrintable(printer);
            if (job.printDialog()) {
                try {
                    job.print();
                } catch (PrinterException e) {
                    AppContext.log.showMessage("Printing failed: " + e.getMessage());
                }
            }
            return;
        }
        PageFormat format = job.defaultPage();
        // Only the last extension is replaced: "plan.v2.xmi" becomes "plan.v2.png", and a name
        // without a dot just gets ".png" added.
        String name = editor.getFile().getName().replaceFirst("\\.[^.]*$", "") + ".png";
        new FileSaver(frame, "png", "PNG images, one per page", name, true).saveWithPredicate(file -> {
            try {
                printer.writeImages(file, format, 2);
                return true;
            } catch (IOException e) {
                AppContext.log.showError("app", "tell_save_fail.message");
                return false;
            }
        });
    }
}
