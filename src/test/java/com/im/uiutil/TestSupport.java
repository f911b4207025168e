package com.im.uiutil;

import com.im.df.api.ddl.DFSchema;
import com.im.ijc.core.api.cookie.SchemaProviderCookie;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;

/** Schema files in temporary project folders, and a user's hands on the platform's dialogs. */
public final class TestSupport {

    /** A schema with a structure entity (rows, two lists, two views) and one without structures. */
    public static final String SCHEMA = String.join("\n",
            "entity\tCompounds", "field\tStructure\tstructure", "field\tName\ttext", "field\tMW\tfloat",
            "field\tCount\tinteger", "field\tActive\tboolean", "field\tMade\tdate",
            "row\tCCO\tEthanol\t46.07\t2\ttrue\t2020-01-02", "row\tc1ccccc1\tBenzene\t78.11\t6\tfalse\t2021-03-04",
            "row\tCC(=O)O\tAcetic acid\t60.05\t2\ttrue\t2019-05-06",
            "list\tFavourites\t1\t3", "list\tEmpty", "view\tGrid", "view\tForm",
            "entity\tPlain", "field\tLabel\ttext", "row\tx");

    private TestSupport() {
    }

    /** Writes the schema file into the project folder, made when missing. */
    public static FileObject schemaFile(File folder, String name, String text) throws Exception {
        folder.mkdirs();
        Files.write(new File(folder, name + ".schema").toPath(), text.getBytes(StandardCharsets.UTF_8));
        FileObject folderObject = FileUtil.toFileObject(FileUtil.normalizeFile(folder));
        folderObject.refresh();
        return folderObject.getFileObject(name, "schema");
    }

    /** The schema of the file, once its provider has loaded it on the event thread. */
    public static DFSchema load(FileObject schemaFile) throws Exception {
        SchemaProviderCookie cookie = DFHelper.getSchemaProviderCookie(schemaFile.getNameExt(), schemaFile);
        cookie.getSchemaProvider(true);
        SwingUtilities.invokeAndWait(() -> { });
        return cookie.getSchemaProvider(false).getState().getSchema();
    }

    /** The showing dialog of that title, waited for. */
    public static Dialog dialog(String title) throws Exception {
        Dialog[] found = new Dialog[1];
        waitFor(() -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof Dialog && window.isShowing() && title.equals(((Dialog) window).getTitle())) {
                    found[0] = (Dialog) window;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The text of the labels and text components in the container. */
    public static String text(Container container) {
        StringBuilder text = new StringBuilder();
        for (Component component : container.getComponents()) {
            if (component instanceof JLabel) {
                text.append(((JLabel) component).getText());
            } else if (component instanceof JTextComponent) {
                text.append(((JTextComponent) component).getText());
            } else if (component instanceof Container) {
                text.append(text((Container) component));
            }
        }
        return text.toString();
    }

    public static <T> T find(Container container, Class<T> type) {
        return find(container, type, component -> true);
    }

    public static AbstractButton button(Container container, String text) {
        return find(container, AbstractButton.class, button -> text.equals(button.getText()));
    }

    private static <T> T find(Container container, Class<T> type, Predicate<T> test) {
        for (Component component : container.getComponents()) {
            if (type.isInstance(component) && test.test(type.cast(component))) {
                return type.cast(component);
            }
            T found = component instanceof Container ? find((Container) component, type, test) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Presses the button of the dialog later on the event thread, since it may open a modal dialog. */
    public static void press(Dialog dialog, String text) {
        AbstractButton button = button(dialog, text);
        SwingUtilities.invokeLater(button::doClick);
    }

    public static void waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("Waited in vain");
        }
    }
}
