// Stand-in for MPAndroidChart's MarkerView (not served): a layout the chart fills through
// refreshContent for the selected entry and draws at that point, moved by the offset it gives.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

public class MarkerView extends RelativeLayout {

	private final MPPointF offset = new MPPointF();
	private Chart chart;

	public MarkerView(Context context, int layoutResource) {
		super(context);
		LayoutInflater.from(context).inflate(layoutResource, this);
	}

	/** Subclasses fill their views for e here. */
	public void refreshContent(Entry e, Highlight highlight) {
	}

	public MPPointF getOffset() {
		return offset;
	}

	public MPPointF getOffsetForDrawingAtPoint(float posX, float posY) {
		return getOffset();
	}

	public void setChartView(Chart chart) {
		this.chart = chart;
	}

	public Chart getChartView() {
		return chart;
	}

	/** Lays the marker out at its wrapped size and draws it at the point plus its offset. */
	public void draw(Canvas canvas, float posX, float posY) {
		measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
		MPPointF o = getOffsetForDrawingAtPoint(posX, posY);
		canvas.save();
		canvas.translate(posX + o.x, posY + o.y);
		draw(canvas);
		canvas.restore();
	}
}
