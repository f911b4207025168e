package com.im.uiutil.chart;

import chemaxon.marvin.swing.moleculeview.MoleculeViewComponent;
import chemaxon.struc.Molecule;

import com.im.df.api.chem.MarvinStructure;
import com.im.df.api.ddl.DFEntity;
import com.im.df.api.ddl.DFField;
import com.im.df.api.ddl.DFItem;
import com.im.df.api.dml.DFTermExpression;
import com.im.df.api.dml.DFTermsFactory;
import com.im.df.api.dml.Operators;
import com.im.uiutil.DFHelper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;

import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.entity.XYItemEntity;
import org.jfree.data.xy.XYDataset;

/**
 * Class provides tooltips for JFreeChart points.
 * <p>
 * Additional information about data series is necessary because JFreeChart data
 * series do not contain any information except values.
 */
public class ChartTooltipSupport {

	/** Decimal format instance. */
	private static final DecimalFormat DF = new DecimalFormat("0.00");

	/** Empty molecule instance. */
	private static final Molecule EMPTY_MOLECULE = new Molecule();

	/**
	 * One chart panel per instance; the listener registered in the constructor keeps this object
	 * reachable from the panel.
	 */
	private final ChartPanel chartPanel;
	/**
	 * Keyed by series index; a series with no entry in all three maps gets no tooltip.
	 */
	private final Map<Integer, DFItem> itemMap = new HashMap<>();
	private final Map<Integer, DFField> domainFieldMap = new HashMap<>();
	private final Map<Integer, DFField> rangeFieldMap = new HashMap<>();

	/**
	 * NaN never equals any value, so the first move onto a point always counts as new.
	 */
	private double lastX = Double.NaN;
	private double lastY = Double.NaN;

	private Popup popup = null;

	private final JPanel popupPanel = new JPanel(new BorderLayout());

	/**
	 * Half-width of the BETWEEN window used to match chart values back to rows; 0.001 around x =
	 * 2.5 searches 2.499 to 2.501.
	 */
	private double tolerance = 0.001;

	private final MoleculeViewComponent molPanel = new MoleculeViewComponent();
	private final JLabel dataLabel = new JLabel();

	public ChartTooltipSupport(ChartPanel chartPanel) {
		this.chartPanel = chartPanel;
		this.chartPanel.addChartMouseListener(mouseListener);

		// Dragging or leaving the panel closes the tooltip, because chart mouse events alone never
		// report that the cursor has gone.
		MouseAdapter adapter = new MouseAdapter() {

			@Override
			public void mouseDragged(MouseEvent e) {
				hidePopup();
			}

			@Override
			public void mouseExited(MouseEvent e) {
				hidePopup();
			}
		};
		chartPanel.addMouseMotionListener(adapter);
		chartPanel.addMouseListener(adapter);

		molPanel.setFitOnResize(true);
		molPanel.setPreferredSize(new Dimension(200, 200));

		popupPanel.setBackground(Color.WHITE);
		popupPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		dataLabel.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
		molPanel.setBackground(Color.WHITE);
		popupPanel.add(molPanel, BorderLayout.CENTER);
		popupPanel.add(dataLabel, BorderLayout.SOUTH);
	}

	/**
	 * Sets data source. Data series index is zero (0).
	 *
	 * @param item        item that is data source.
	 * @param domainField field for x value in data series item set.
	 * @param rangeField  field for y value in data series item set.
	 */
	public void setDataSource(DFItem item, DFField domainField, DFField rangeField) {
		setDataSource(0, item, domainField, rangeField);
	}

	/**
	 * Sets data source for data series with given index.
	 *
	 * @param seriesIndex data series index.
	 * @param item        item that is data source.
	 * @param domainField field for x value in data series item set.
	 * @param rangeField  field for y value in data series item set.
	 */
	public void setDataSource(int seriesIndex, DFItem item, DFField domainField, DFField rangeField) {
		this.itemMap.put(seriesIndex, item);
		this.domainFieldMap.put(seriesIndex, domainField);
		this.rangeFieldMap.put(seriesIndex, rangeField);
	}

	/**
	 * Returns chart panel.
	 *
	 * @return the chartPanel instance.
	 */
	public ChartPanel getChartPanel() {
		return chartPanel;
	}

	private final ChartMouseListener mouseListener = new ChartMouseListener() {

		@Override
		public void chartMouseClicked(ChartMouseEvent cme) {
		}

		@Override
		public void chartMouseMoved(ChartMouseEvent cme) {

			ChartEntity chartEntity = cme.getEntity();
			XYItemEntity chartItem;
			if (!(chartEntity instanceof XYItemEntity)) {
				hidePopup();
				return;
			}
			chartItem = (XYItemEntity) chartEntity;

			XYDataset dataSet = chartItem.getDataset();
			double x = dataSet.getXValue(chartItem.getSeriesIndex(), chartItem.getItem());
			double y = dataSet.getYValue(chartItem.getSeriesIndex(), chartItem.getItem());

			// Rebuilds the popup only when the point changes, so moving within one point runs no
			// query.
			if (lastX != x || lastY != y) {
				lastX = x;
				lastY = y;

				// Matching is by value within the tolerance, so several rows can match and only
				// the first structure is shown.
				List<Integer> indexes = getIndexesByEvent(ChartTooltipSupport.this, cme);
				if (indexes.isEmpty()) {
					hidePopup();
				} else {
					DFItem item = itemMap.get(chartItem.getSeriesIndex());
					DFField domainField = domainFieldMap.get(chartItem.getSeriesIndex());
					DFField rangeField = rangeFieldMap.get(chartItem.getSeriesIndex());

					DFEntity entity = DFHelper.getEntityFromItem(item);
					List<MarvinStructure> structures = DFHelper.getData(indexes, entity,
							DFHelper.getStructureField(entity).getId());
					// With no structures the previous molecule stays, which is the empty one after
					// a hide.
					if (structures.size() > 0) {
						MarvinStructure structure = structures.get(0);

						Molecule mol = structure.getNative();
						if (mol != null) {
							molPanel.setMolecule(mol);
						} else {
							molPanel.setMolecule(EMPTY_MOLECULE);
						}
					}

					// Assumes the series has a registered data source; an empty index list stops
					// unregistered series before this point.
					dataLabel.setText("<html><body><b>" + domainField.getName() + ": </b>" + DF.format(x)
							+ "<br><b>" + rangeField.getName() + ": </b>" + DF.format(y) + "</body></html>");

					// A Popup cannot be moved, so the old one is hidden and a new one is made at
					// the cursor.
					if (popup != null) {
						popup.hide();
					}
					Point chartP = cme.getTrigger().getPoint();
					SwingUtilities.convertPointToScreen(chartP, chartPanel);
					// Placed 10 pixels right of and below the cursor so the popup does not sit
					// under the pointer.
					popup = PopupFactory.getSharedInstance().getPopup(chartPanel, popupPanel, chartP.x + 10,
							chartP.y + 10);
					popup.show();
				}
			}
		}
	};

	/**
	 * Hides the popup.
	 */
	private void hidePopup() {
		// The last point is cleared only when a popup existed, so moving back to the same point
		// shows it again. The hidden popup is dropped, so it is not hidden twice.
		if (popup != null) {
			popup.hide();
			popup = null;
			lastX = Double.NaN;
			lastY = Double.NaN;
		}
		molPanel.setMolecule(EMPTY_MOLECULE);
	}

	/**
	 * Sets tolerance for graphically presented tolerance value.
	 *
	 * @param tolerance double value.
	 */
	public void setTolerance(double tolerance) {
		this.tolerance = tolerance;
	}

	/**
	 * Returns used tolerance for graphically presented values.
	 *
	 * @return the tolerance value.
	 */
	public double getTolerance() {
		return tolerance;
	}

	/**
	 * Returns entity associated with series index.
	 *
	 * @param seriesIndex index of series.
	 *
	 * @return the data entity, null if not found.
	 */
	public DFEntity getEntity(int seriesIndex) {
		DFItem item = itemMap.get(seriesIndex);
		if (item != null) {
			return DFHelper.getEntityFromItem(item);
		}
		return null;
	}

	/**
	 * Returns list of indexes of items located around given chart mouse event.
	 * {@code ChartMouseEvent} must have set {@code ChartPanel} as its source component.
	 *
	 * @param support {@code ChartTooltipSupport} initialized with the same chart
	 *                panel as chart mouse event has.
	 * @param cme     {@code ChartMouseEvent} to be processed.
	 *
	 * @return list of detected indexes. List might be empty but not {@code null}.
	 */
	public static List<Integer> getIndexesByEvent(ChartTooltipSupport support, ChartMouseEvent cme) {
		// Returns an empty, immutable list rather than null when nothing matches.
		List<Integer> indexes = Collections.emptyList();

		ChartEntity chartEntity = cme.getEntity();
		XYItemEntity chartItem;
		if (!(chartEntity instanceof XYItemEntity)) {
			return indexes;
		}
		chartItem = (XYItemEntity) chartEntity;

		DFItem item = support.itemMap.get(chartItem.getSeriesIndex());
		DFField domainField = support.domainFieldMap.get(chartItem.getSeriesIndex());
		DFField rangeField = support.rangeFieldMap.get(chartItem.getSeriesIndex());
		if (item == null || domainField == null || rangeField == null) {
			// series without a registered data source
			return indexes;
		}

		XYDataset dataSet = chartItem.getDataset();
		double x = dataSet.getXValue(chartItem.getSeriesIndex(), chartItem.getItem());
		double y = dataSet.getYValue(chartItem.getSeriesIndex(), chartItem.getItem());

		// build filter using BETWEEN operator
		List<DFTermExpression> expressions = new ArrayList<>();
		// Both axes must fall within tolerance, so a row matches only when x and y both lie in
		// their windows.
		expressions.add(DFTermsFactory.createFieldOperatorValueExpr(Operators.BETWEEN, domainField, null,
				new Object[] { x - support.tolerance, x + support.tolerance }));
		expressions.add(DFTermsFactory.createFieldOperatorValueExpr(Operators.BETWEEN, rangeField, null,
				new Object[] { y - support.tolerance, y + support.tolerance }));
		indexes = DFHelper.getIds(item, DFTermsFactory.createExprAndOr(Operators.AND, expressions, null));
		return indexes;
	}

}
