/*
 * Runs the --marvinServices command-line option against a services file in a temporary home
 * folder. Before each test the home holds two services, LogP and Kept. Merging a file that holds
 * pKa and LogP must replace LogP's URL in its place, keep Kept with its timeout, and append pKa. A
 * URL that cannot be read must raise an Information dialog, answered on another thread, and leave
 * the file's text unchanged.
 */
package com.im.uiutil.marvinservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.im.uiutil.TestSupport;

import java.awt.Dialog;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.netbeans.api.sendopts.CommandLine;

public class MarvinServicesOptionTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private Path servicesFile;

    @Before
    public void userHome() throws Exception {
        // Pointing user.home at the temporary folder makes the .chemtoolkit dot folder resolve
        // inside it. The property stays set for the rest of the JVM.
        System.setProperty("user.home", temp.getRoot().getPath());
        servicesFile = temp.newFolder(".chemtoolkit").toPath().resolve("servicesconfig.xml");
        Files.writeString(servicesFile, "<services><service name=\"LogP\" url=\"http://old/logp\"/>"
                + "<service name=\"Kept\" url=\"http://old/kept\" timeout=\"5\"/></services>");
    }

    @Test
    public void servicesAreMergedByName() throws Exception {
        File newServices = temp.newFile("new.xml");
        Files.writeString(newServices.toPath(), "<services><service name=\"pKa\" url=\"http://new/pka\"/>"
                + "<service name=\"LogP\" url=\"http://new/logp\"/></services>");

        CommandLine.getDefault().process(new String[]{"--marvinServices", newServices.toURI().toString()});

        // Whitespace before each tag is removed, so indentation in the written file does not
        // affect the comparison. The expected text lists Kept's attributes as timeout, then url.
        String merged = Files.readString(servicesFile, StandardCharsets.UTF_8).replaceAll("\\s+<", "<");
        assertTrue(merged, merged.contains("<services><service name=\"LogP\" url=\"http://new/logp\"/>"
                + "<service name=\"Kept\" timeout=\"5\" url=\"http://old/kept\"/>"
                + "<service name=\"pKa\" url=\"http://new/pka\"/></services>"));
    }

    @Test
    public void unreadableUrlIsReportedAndChangesNothing() throws Exception {
        String before = Files.readString(servicesFile);
        AtomicReference<String> message = new AtomicReference<>();
        // The dialog is answered on a separate thread because process runs on this one. Any
        // failure there is stored as the message, so the assertion below shows it.
        Thread user = new Thread(() -> {
            try {
                Dialog dialog = TestSupport.dialog("Information");
                message.set(TestSupport.text(dialog));
                TestSupport.press(dialog, "OK");
            } catch (Exception ex) {
                message.set(ex.toString());
            }
        });
        user.start();

        CommandLine.getDefault().process(new String[]{"--marvinServices", new File(temp.getRoot(), "missing.xml").toURI().toString()});

        // join makes sure the dialog thread has finished and set the message before it is read.
        user.join();
        assertTrue(message.get(), message.get().contains("The services could not be installed: "));
        assertEquals(before, Files.readString(servicesFile));
    }
}
