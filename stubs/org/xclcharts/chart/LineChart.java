// Stand-in for XCL-Charts' LineChart (not served): draws its lines over the categories against a
// data axis from 0 to its maximum, with grid, axes, tick labels, dot labels and a key per line.
package org.xclcharts.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import org.xclcharts.common.IFormatterDoubleCallBack;
import org.xclcharts.renderer.XChart;
import org.xclcharts.renderer.XEnum;
import org.xclcharts.renderer.axis.Axis;
import org.xclcharts.renderer.axis.DataAxis;
import org.xclcharts.renderer.plot.PlotGrid;

import java.util.ArrayList;
import java.util.List;

public class LineChart extends XChart {

	private List<String> categories = new ArrayList<String>();
	private List<LineData> dataSource = new ArrayList<LineData>();
	private final Axis categoryAxis = new Axis();
	private final DataAxis dataAxis = new DataAxis();
	private final PlotGrid plotGrid = new PlotGrid();
	private boolean topAxisVisible = true;
	private boolean rightAxisVisible = true;
	private IFormatterDoubleCallBack itemLabelFormatter;

	public void setCategories(List<String> categories) {
		this.categories = categories;
	}

	public void setDataSource(List<LineData> dataSource) {
		this.dataSource = dataSource;
	}

	public Axis getCategoryAxis() {
		return categoryAxis;
	}

	public DataAxis getDataAxis() {
		return dataAxis;
	}

	public PlotGrid getPlotGrid() {
		return plotGrid;
	}

	public void setTopAxisVisible(boolean visible) {
		topAxisVisible = visible;
	}

	public void setRightAxisVisible(boolean visible) {
		rightAxisVisible = visible;
	}

	public void setItemLabelFormatter(IFormatterDoubleCallBack formatter) {
		itemLabelFormatter = formatter;
	}

	/** Categories sit at the middles of equal slots across the plot. */
	private float categoryX(RectF plot, int i) {
		return plot.left + (i + 0.5f) * plot.width() / Math.max(1, categories.size());
	}

	private float valueY(RectF plot, double value) {
		return (float) (plot.bottom - value / dataAxis.getAxisMax() * plot.height());
	}

	@Override
	protected void plot(Canvas canvas, RectF plot) {
		Paint tickPaint = dataAxis.getTickMarksPaint();
		Paint labelPaint = dataAxis.getTickLabelPaint();
		float tick = 4 * density;
		double step = dataAxis.getAxisSteps();
		double fine = step / Math.max(1, dataAxis.getDetailModeSteps());
		labelPaint.setTextAlign(Paint.Align.RIGHT);
		for (int i = 0; step > 0 && fine > 0 && i * fine <= dataAxis.getAxisMax() + 1e-9; i++) {
			double value = i * fine;
			float y = valueY(plot, value);
			boolean major = Math.abs(value / step - Math.rint(value / step)) < 1e-6;
			if (major && plotGrid.isShowHorizontalLines())
				canvas.drawLine(plot.left, y, plot.right, y, plotGrid.getLinePaint());
			if (dataAxis.isTickMarksVisible())
				canvas.drawLine(plot.left - (major ? tick : tick / 2), y, plot.left, y, tickPaint);
			if (major && dataAxis.isTickLabelVisible())
				canvas.drawText(dataAxis.getFormatterLabel(value), plot.left - tick - 2 * density,
						y + labelPaint.getTextSize() / 3, labelPaint);
		}

		Paint catLabelPaint = categoryAxis.getTickLabelPaint();
		float angle = categoryAxis.getTickLabelRotateAngle();
		for (int i = 0; i < categories.size(); i++) {
			float x = categoryX(plot, i);
			if (plotGrid.isShowVerticalLines())
				canvas.drawLine(x, plot.top, x, plot.bottom, plotGrid.getLinePaint());
			if (categoryAxis.isTickMarksVisible())
				canvas.drawLine(x, plot.bottom, x, plot.bottom + tick, categoryAxis.getTickMarksPaint());
			if (!categoryAxis.isTickLabelVisible())
				continue;
			canvas.save();
			float y = plot.bottom + tick + 2 * density;
			if (angle == 0) {
				catLabelPaint.setTextAlign(Paint.Align.CENTER);
				canvas.drawText(categories.get(i), x, y + catLabelPaint.getTextSize(), catLabelPaint);
			} else {
				canvas.rotate(angle, x, y);
				catLabelPaint.setTextAlign(angle > 0 ? Paint.Align.LEFT : Paint.Align.RIGHT);
				canvas.drawText(categories.get(i), x, y + catLabelPaint.getTextSize() / 3, catLabelPaint);
			}
			canvas.restore();
		}

		canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, dataAxis.getAxisPaint());
		canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, categoryAxis.getAxisPaint());
		if (topAxisVisible)
			canvas.drawLine(plot.left, plot.top, plot.right, plot.top, categoryAxis.getAxisPaint());
		if (rightAxisVisible)
			canvas.drawLine(plot.right, plot.top, plot.right, plot.bottom, dataAxis.getAxisPaint());

		float keyX = plot.right;
		for (LineData line : dataSource) {
			List<Double> values = line.getLinePoint();
			if (values.isEmpty())
				continue;
			Paint linePaint = line.getPlotLine().getLinePaint();
			linePaint.setStyle(Paint.Style.STROKE);
			Path path = new Path();
			for (int i = 0; i < values.size(); i++) {
				if (i == 0)
					path.moveTo(categoryX(plot, i), valueY(plot, values.get(i)));
				else
					path.lineTo(categoryX(plot, i), valueY(plot, values.get(i)));
			}
			canvas.drawPath(path, linePaint);
			for (int i = 0; i < values.size(); i++)
				drawDot(canvas, line, categoryX(plot, i), valueY(plot, values.get(i)), values.get(i));

			// Key: a short line and the line's name, right-aligned above the plot, one after another.
			Paint keyPaint = line.getDotLabelPaint();
			Paint.Align align = keyPaint.getTextAlign();
			keyPaint.setTextAlign(Paint.Align.RIGHT);
			float keyY = plot.top - 4 * density;
			canvas.drawText(line.getLineKey(), keyX, keyY, keyPaint);
			keyX -= keyPaint.measureText(line.getLineKey()) + 4 * density;
			canvas.drawLine(keyX - 16 * density, keyY - keyPaint.getTextSize() / 3, keyX, keyY - keyPaint.getTextSize() / 3, linePaint);
			keyX -= 28 * density;
			keyPaint.setTextAlign(align);
		}
	}

	private void drawDot(Canvas canvas, LineData line, float x, float y, Double value) {
		Paint dotPaint = line.getPlotLine().getDotPaint();
		float r = 3 * density;
		if (line.getPlotLine().getDotStyle() == XEnum.DotStyle.PRISMATIC) {
			Path diamond = new Path();
			diamond.moveTo(x, y - r * 1.5f);
			diamond.lineTo(x + r, y);
			diamond.lineTo(x, y + r * 1.5f);
			diamond.lineTo(x - r, y);
			diamond.close();
			canvas.drawPath(diamond, dotPaint);
		} else {
			canvas.drawCircle(x, y, r, dotPaint);
		}
		String label = itemLabelFormatter == null ? String.valueOf(value) : itemLabelFormatter.doubleFormatter(value);
		Paint labelPaint = line.getDotLabelPaint();
		canvas.drawText(label, labelPaint.getTextAlign() == Paint.Align.LEFT ? x + r : x, y - r * 2, labelPaint);
	}
}
