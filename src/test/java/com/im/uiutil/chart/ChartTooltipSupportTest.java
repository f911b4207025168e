/*
 * Checks that ChartTooltipSupport shows, for a hovered point of its bound series, a popup with the
 * row's structure and field values, and none for empty space, for a series with no data source or
 * after the mouse leaves. It also checks how a point maps to row ids and how the tolerance widens
 * that match. The test calls the panel's chart mouse listeners directly and finds the popup by
 * searching every window.
 */
package com.im.uiutil.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import chemaxon.marvin.swing.moleculeview.MoleculeViewComponent;

import com.im.df.api.ddl.DFEntity;
import com.im.df.api.ddl.DFField;
import com.im.uiutil.DFHelper;
import com.im.uiutil.TestSupport;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.EventListener;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.entity.XYItemEntity;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ChartTooltipSupportTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private final XYSeriesCollection dataset = new XYSeriesCollection();
    private ChartPanel panel;
    private ChartTooltipSupport support;
    private JFrame frame;

    /** A scatter chart of MW against Count of the compounds, and a series that has no data source. */
    @Before
    public void showChart() throws Exception {
        DFEntity compounds = TestSupport.load(TestSupport.schemaFile(temp.getRoot(), "Demo", TestSupport.SCHEMA))
                .getEntities().findItemByName("Compounds");
        DFField mw = DFHelper.getField(compounds, "MW");
        DFField count = DFHelper.getField(compounds, "Count");
        // Ids 1 to 3 give MW 46.07, 78.11, 60.05 and Count 2, 6, 2.
        List ids = DFHelper.getIds(compounds);
        List<Double> xs = DFHelper.getData(ids, compounds, mw.getId());
        List<Integer> ys = DFHelper.getData(ids, compounds, count.getId());
        // An XYSeries sorts by x unless told otherwise, so item 0 is Ethanol (46.07), item 1
        // Acetic acid (60.05) and item 2 Benzene (78.11).
        XYSeries series = new XYSeries("Compounds");
        for (int i = 0; i < xs.size(); i++) {
            series.add(xs.get(i), ys.get(i));
        }
        dataset.addSeries(series);
        // A second series with no data source bound to it, sitting at Ethanol's coordinates.
        XYSeries unknown = new XYSeries("Unknown");
        unknown.add(46.07, 2);
        dataset.addSeries(unknown);
        // The chart is built and shown on the event thread; the popup test further down looks only
        // at components that are showing.
        SwingUtilities.invokeAndWait(() -> {
            panel = new ChartPanel(ChartFactory.createScatterPlot("Compounds", "MW", "Count", dataset));
            support = new ChartTooltipSupport(panel);
            support.setDataSource(compounds, mw, count);
            frame = new JFrame();
            frame.add(panel);
            frame.setSize(400, 300);
            frame.setVisible(true);
        });
    }

    @After
    public void close() throws Exception {
        SwingUtilities.invokeAndWait(frame::dispose);
    }

    private ChartMouseEvent event(int series, int item) {
        // A negative series stands for a move over empty chart space, with no chart entity;
        // otherwise a small item entity at 100,100.
        ChartEntity entity = series < 0 ? null : new XYItemEntity(new Rectangle(100, 100, 4, 4), dataset, series, item, null, null);
        return new ChartMouseEvent(panel.getChart(), new MouseEvent(panel, MouseEvent.MOUSE_MOVED, 0, 0, 100, 100, 0, false), entity);
    }

    /** Moves the mouse through the panel's chart mouse listeners, and gives the popup's text, or null. */
    private String move(ChartMouseEvent event) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // Calls each chart mouse listener directly rather than posting a native event.
            for (EventListener listener : panel.getListeners(ChartMouseListener.class)) {
                ((ChartMouseListener) listener).chartMouseMoved(event);
            }
        });
        // Read only after invokeAndWait returns, once the listeners have run on the event thread.
        return popup();
    }

    private static String popup() {
        for (Window window : Window.getWindows()) {
            // The popup is whichever showing molecule view exists in any window; its text is that
            // of its parent's labels and text components.
            MoleculeViewComponent view = TestSupport.find(window, MoleculeViewComponent.class);
            if (view != null && view.isShowing()) {
                return TestSupport.text(view.getParent());
            }
        }
        return null;
    }

    @Test
    public void pointShowsStructureAndValues() throws Exception {
        // Item 1 of series 0 is Acetic acid; Count is shown with two decimals although it is an
        // integer.
        assertEquals("CC(=O)O<html><body><b>MW: </b>60.05<br><b>Count: </b>2.00</body></html>", move(event(0, 1)));
        assertNull(move(event(-1, 0)));
        assertTrue(move(event(0, 0)).startsWith("CCO<html>"));
        // A mouse exit outside the panel hides the popup.
        SwingUtilities.invokeAndWait(() -> panel.dispatchEvent(
                new MouseEvent(panel, MouseEvent.MOUSE_EXITED, 0, 0, 500, 500, 0, false)));
        assertNull(popup());

        // Item 1 maps to row id 3.
        assertEquals(List.of(3), ChartTooltipSupport.getIndexesByEvent(support, event(0, 1)));
        support.setTolerance(15);
        // With tolerance 15, id 1 (46.07, 2) also matches next to id 3 (60.05, 2); the two points
        // differ by 13.98 in MW and not at all in Count.
        assertEquals(List.of(1, 3), ChartTooltipSupport.getIndexesByEvent(support, event(0, 1)));
    }

    @Test
    public void seriesWithoutDataSourceHasNoPopup() throws Exception {
        // The Unknown series has no bound rows, so no ids and no popup.
        assertEquals(List.of(), ChartTooltipSupport.getIndexesByEvent(support, event(1, 0)));
        assertNull(move(event(1, 0)));
    }
}
