/*
 * Runs a demonstration window for the item choosers against a project folder named on the command
 * line. main resolves the folder to a project and hands the build to the event thread. Each input
 * selection change writes the label and redraws the chart from the chosen entity or list, and each
 * output change only writes the label. showChart reads the rows through DFHelper, plots two
 * numeric fields and rebinds the one shared ChartTooltipSupport to the new item and fields.
 */
package com.im.uiutil.example;

import com.im.df.api.ddl.DFEntity;
import com.im.df.api.ddl.DFField;
import com.im.df.api.ddl.DFItem;
import com.im.uiutil.DFHelper;
import com.im.uiutil.chart.ChartTooltipSupport;
import com.im.uiutil.difui.dfitemchooser.DFItemChooser;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.netbeans.api.project.Project;
import org.netbeans.api.project.ProjectManager;
import org.openide.filesystems.FileUtil;

/**
 * A window with an input chooser and an output chooser over the project folder given as the
 * argument, a label that shows each change of their selection, and a scatter chart of the first two
 * numeric fields of the input, whose points show their structure and values when hovered.
 */
public class ChooserExample {

    public static void main(String[] args) throws Exception {
        // args[0] must be present, or this line throws before any window exists; findProject gives
        // null when the folder is not recognised as a project.
        Project project = ProjectManager.getDefault().findProject(FileUtil.toFileObject(FileUtil.normalizeFile(new File(args[0]))));
        if (project == null) {
            throw new IllegalArgumentException("Not a folder holding .schema files: " + args[0]);
        }
        // Every Swing component is created and wired on the event thread, not on the launcher
        // thread.
        SwingUtilities.invokeLater(() -> show(project));
    }

    private static void show(Project project) {
        DFItemChooser input = DFItemChooser.createInputSelector(project);
        DFItemChooser output = DFItemChooser.createOutputSelector(project);
        JLabel status = new JLabel(" ");
        // The panel starts with no chart, so it stays blank until the first input selection.
        ChartPanel chartPanel = new ChartPanel(null);
        chartPanel.setPreferredSize(new Dimension(500, 350));
        // One tooltip support serves every redraw; showChart only calls setDataSource on it again
        // for each new item.
        ChartTooltipSupport tooltips = new ChartTooltipSupport(chartPanel);
        input.addPropertyChangeListener(DFItemChooser.PROPERTY_KEY_SELECTION_CHANGED, evt -> {
            status.setText("Input: " + evt.getNewValue());
            // The redraw reads input.getItem() rather than the event value, which the label uses
            // only as text.
            showChart(input.getItem(), chartPanel, tooltips);
        });
        output.addPropertyChangeListener(DFItemChooser.PROPERTY_KEY_SELECTION_CHANGED,
                evt -> status.setText("Output: " + output.getSelectedItemPath() + " (" + output.getSelectedItemName() + ")"));

        // Zero rows and one column put each added component on its own row, in the order of the
        // add calls below.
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
        frame.add(chartPanel, BorderLayout.CENTER);
        frame.pack();
        frame.setVisible(true);
    }

    private static void showChart(DFItem item, ChartPanel chartPanel, ChartTooltipSupport tooltips) {
        DFEntity entity = DFHelper.getEntityFromItem(item);
        // Skips the id field and any field whose class is not a Number, then keeps the first two
        // in field order; on the test schema's Compounds this gives MW then Count, with Structure,
        // Name, Active and Made filtered out.
        List<DFField> fields = entity.getFields().getItems().stream()
                .filter(field -> field != entity.getIdField() && Number.class.isAssignableFrom(field.getFieldClass()))
                .limit(2).collect(Collectors.toList());
        // With fewer than two numeric fields the old chart is removed, so no plot from an earlier
        // item stays on screen.
        if (fields.size() < 2) {
            chartPanel.setChart(null);
            return;
        }
        List ids = DFHelper.getIds(item);
        // getData returns values in the order of the ids it is given and drops unknown ids; since
        // both calls use the same ids from getIds, xs.get(i) and ys.get(i) belong to the same row.
        List<Number> xs = DFHelper.getData(ids, entity, fields.get(0).getId());
        List<Number> ys = DFHelper.getData(ids, entity, fields.get(1).getId());
        XYSeries series = new XYSeries(item.getName());
        for (int i = 0; i < xs.size(); i++) {
            // Only a missing x value skips a row.
            if (xs.get(i) != null) {
                series.add(xs.get(i), ys.get(i));
            }
        }
        chartPanel.setChart(ChartFactory.createScatterPlot(item.getName(), fields.get(0).getName(), fields.get(1).getName(),
                new XYSeriesCollection(series)));
        // Binds the hover popups to the same item and field pair the chart was just drawn from.
        tooltips.setDataSource(item, fields.get(0), fields.get(1));
    }
}
