package net.dalvavo.jomt.jutil;

import static org.junit.jupiter.api.Assertions.*;

import app.diagram.AppContext;
import app.diagram.DiagramEditor;
import app.diagram.SwingViewFactory;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Predicate;

import net.dalvavo.golf.widget.FileChooserDialog;
import net.dalvavo.jomt.jview.MessageDialogs;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileSaverTest {

    /**
     * TempDir gives each test a fresh directory, so the listing at the end holds only files the
     * test made.
     */
    @TempDir
    Path dir;
    /** The files the dialog returns in turn; null cancels it. */
    final LinkedList<File> choices = new LinkedList<>();
    /**
     * Answers to the overwrite question, taken in order; as the tests read them, 0 overwrites with
     * a backup, 1 reopens the dialog to choose another file and 2 cancels the save.
     */
    final LinkedList<Integer> answers = new LinkedList<>();
    /** What the user was shown: the dialog's start selection, questions and errors. */
    final List<String> shown = new ArrayList<>();
    final List<File> saved = new ArrayList<>();

    @BeforeEach
    void setUp() {
        // Only the constructor is called and the object is dropped, so the test relies on
        // construction making this factory the one FileSaver uses; tearDown builds a plain factory
        // to undo it.
        new SwingViewFactory(null) {
            @Override
            public FileChooserDialog createSaveDialog(String directory, String title) {
                return new FileChooserDialog(null, directory, title) {
                    @Override
                    public boolean showDialog() {
                        // Logs the preset selection name and the first filter's first extension,
                        // which lets the tests check the suggested name and the xmi filter before
                        // each choice.
                        shown.add("dialog " + getSelectedFile().getName() + " " + filters.get(0).getExtensions()[0]);
                        // remove() throws NoSuchElementException on an empty queue, so a dialog
                        // the script did not expect fails the test instead of looping.
                        File choice = choices.remove();
                        setSelectedFile(choice);
                        return choice != null;
                    }
                };
            }
        };
        // Questions and errors are logged by key only; the group argument is ignored.
        AppContext.log = new MessageDialogs(null) {
            @Override
            public int askYesNoCancel(String group, String key) {
                shown.add(key);
                return answers.remove();
            }

            @Override
            public void showError(String group, String key) {
                shown.add(key);
            }

            @Override
            public void showValidationError(String group, String key) {
                shown.add(key);
            }
        };
    }

    @AfterEach
    void tearDown() {
        new SwingViewFactory(null);
        AppContext.log = null;
    }

    private boolean saveAs(String name, Predicate<File> action) {
        return new FileSaver(null, "xmi", "Diagram files (*.xmi)", name, true).saveWithPredicate(action);
    }

    private File existing(String name) throws IOException {
        return Files.writeString(dir.resolve(name), "old").toFile();
    }

    @Test
    void saveAsAddsTheExtensionAndBacksUpAnOverwrittenFileAfterAsking() throws IOException {
        DiagramEditor editor = DiagramEditor.open(new File("samples/sample.xmi"));
        Predicate<File> save = f -> {
            try {
                editor.saveAs(f);
            } catch (IOException ex) {
                return false;
            }
            saved.add(f);
            return true;
        };
        File target = existing("a.xmi");
        // Script: the first save picks b, which gains .xmi and is new, so it saves without asking;
        // the second picks the existing a.xmi, answer 1 reopens the dialog, a.xmi comes again, and
        // answer 0 overwrites it and keeps the old text in a.xmi.bak.
        choices.addAll(List.of(new File(dir.toFile(), "b"), target, target));
        answers.addAll(List.of(1, 0));
        assertTrue(saveAs(editor.getFile().getName(), save));
        // The dialog now starts at b.xmi because the name passed is the editor's file, which moved
        // there after the first save.
        assertTrue(saveAs(editor.getFile().getName(), save));
        File b = new File(dir.toFile(), "b.xmi");
        assertEquals(List.of(b, target), saved);
        assertEquals(List.of("dialog sample.xmi xmi", "dialog b.xmi xmi", "ask_overwrite_file.message",
                "dialog a.xmi xmi", "ask_overwrite_file.message"), shown, "'choose another' reopens the dialog");
        assertEquals("old", Files.readString(dir.resolve("a.xmi.bak")));
        String xmi = Files.readString(target.toPath());
        assertTrue(xmi.contains("<di:Diagram"), xmi);
        assertEquals(Files.readString(b.toPath()), xmi);
        assertEquals(target, editor.getFile());
    }

    @Test
    void anInvalidNameOrAFailedSaveReopensTheDialogAndCancelSavesNothing() throws IOException {
        File target = existing("a.xmi");
        // Each of the first three choices is turned away: the question mark gives an illegal-name
        // error, and neither failed.xmi nor gone.xmi (whose predicate returns true but writes
        // nothing) ends the loop; the existing a.xmi then meets the overwrite question, answered 2
        // to cancel.
        choices.addAll(List.of(new File(dir.toFile(), "bad?name"), new File(dir.toFile(), "failed.xmi"),
                new File(dir.toFile(), "gone.xmi"), target));
        answers.add(2);
        assertFalse(saveAs("orders.xmi", f -> f.getName().equals("gone.xmi")));
        assertEquals(List.of("dialog orders.xmi xmi", "tell_save_fail_illegal_file_name.message", "dialog bad?name.xmi xmi",
                "dialog failed.xmi xmi", "tell_save_fail.message", "dialog gone.xmi xmi", "ask_overwrite_file.message"), shown);
        assertEquals("old", Files.readString(target.toPath()), "cancel at the question keeps the file");
        assertFalse(new File(target + ".bak").exists());

        // A null choice cancels the dialog itself: saveAs returns false, the predicate is never
        // called and the directory still holds only a.xmi, with no backup.
        choices.add(null);
        assertFalse(saveAs("orders.xmi", saved::add));
        assertTrue(saved.isEmpty());
        assertEquals(List.of("a.xmi"), List.of(dir.toFile().list()));
    }
}
