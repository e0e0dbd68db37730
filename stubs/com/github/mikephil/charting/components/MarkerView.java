// Stand-in for MPAndroidChart's MarkerView (not served): the layout a marker subclass fills in
// refreshContent; no chart of the app attaches one.
package com.github.mikephil.charting.components;

import android.content.Context;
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

	public Chart getChartView() {
		return chart;
	}
}
