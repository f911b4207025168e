package com.im.uiutil.example;

import com.im.uiutil.difui.dfitemchooser.DFItemChooser;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.netbeans.api.project.Project;
import org.netbeans.api.project.ProjectManager;
import org.openide.filesystems.FileUtil;

/**
 * A window with an input chooser and an output chooser over the project folder given as the
 * argument, and a label that shows each change of their selection.
 */
public class ChooserExample {

    public static void main(String[] args) throws Exception {
        Project project = ProjectManager.getDefault().findProject(FileUtil.toFileObject(FileUtil.normalizeFile(new File(args[0]))));
        if (project == null) {
            throw new IllegalArgumentException("Not a folder holding .schema files: " + args[0]);
        }
        SwingUtilities.invokeLater(() -> show(project));
    }

    private static void show(Project project) {
        DFItemChooser input = DFItemChooser.createInputSelector(project);
        DFItemChooser output = DFItemChooser.createOutputSelector(project);
        JLabel status = new JLabel(" ");
        input.addPropertyChangeListener(DFItemChooser.PROPERTY_KEY_SELECTION_CHANGED,
                evt -> status.setText("Input: " + evt.getNewValue()));
        output.addPropertyChangeListener(DFItemChooser.PROPERTY_KEY_SELECTION_CHANGED,
                evt -> status.setText("Output: " + output.getSelectedItemPath() + " (" + output.getSelectedItemName() + ")"));

        JPanel choosers = new JPanel(new GridLayout(0, 1, 5, 5));
        choosers.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        choosers.add(new JLabel("Input:"));
        choosers.add(input);
        choosers.add(new JLabel("Output:"));
        choosers.add(output);
        choosers.add(status);
        JFrame frame = new JFrame("Chooser example");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.add(choosers, BorderLayout.NORTH);
        frame.pack();
        frame.setVisible(true);
    }
}
