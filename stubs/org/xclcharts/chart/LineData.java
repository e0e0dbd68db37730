// Stand-in for XCL-Charts' LineData (not served): one line: its key, its values (one per category)
// and how its line, dots and dot labels are painted.
package org.xclcharts.chart;

import android.content.res.Resources;
import android.graphics.Paint;

import org.xclcharts.renderer.XEnum;
import org.xclcharts.renderer.line.PlotLine;

import java.util.ArrayList;
import java.util.List;

public class LineData {

	private String key = "";
	private List<Double> values = new ArrayList<Double>();
	private final PlotLine plotLine = new PlotLine();
	private final Paint dotLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/** An empty line. */
	public LineData() {
		dotLabelPaint.setTextSize(11 * Resources.getSystem().getDisplayMetrics().density);
		dotLabelPaint.setTextAlign(Paint.Align.CENTER);
	}

	public LineData(String key, List<Double> values, int color) {
		this();
		this.key = key;
		this.values = values;
		plotLine.getLinePaint().setColor(color);
		plotLine.getDotPaint().setColor(color);
		dotLabelPaint.setColor(color);
	}

	public String getLineKey() {
		return key;
	}

	public List<Double> getLinePoint() {
		return values;
	}

	public void setDotStyle(XEnum.DotStyle style) {
		plotLine.setDotStyle(style);
	}

	public PlotLine getPlotLine() {
		return plotLine;
	}

	public Paint getDotLabelPaint() {
		return dotLabelPaint;
	}
}
