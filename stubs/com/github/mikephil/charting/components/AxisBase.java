// Stand-in for MPAndroidChart's AxisBase (not served): the settings XAxis and YAxis share; an axis
// takes the range set on it or else the data's, and labels its values through its ValueFormatter.
package com.github.mikephil.charting.components;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.DecimalFormat;

public abstract class AxisBase {

	/** Labels are placed at this many evenly spaced values over the range. */
	static final int LABEL_COUNT = 6;

	private boolean enabled = true;
	boolean drawGridLines = true;
	boolean drawLabels = true;
	private int axisLineColor = Color.GRAY;
	private float axisLineWidth = 1f;
	private float axisMinimum = Float.NaN;
	private float axisMaximum = Float.NaN;
	private ValueFormatter valueFormatter;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setDrawGridLines(boolean enabled) {
		drawGridLines = enabled;
	}

	public void setDrawLabels(boolean enabled) {
		drawLabels = enabled;
	}

	public void setAxisLineColor(int color) {
		axisLineColor = color;
	}

	/** In dp. */
	public void setAxisLineWidth(float width) {
		axisLineWidth = width;
	}

	public void setAxisMinimum(float min) {
		axisMinimum = min;
	}

	public void setAxisMaximum(float max) {
		axisMaximum = max;
	}

	public void setValueFormatter(ValueFormatter formatter) {
		valueFormatter = formatter;
	}

	/** The minimum set on the axis, else dataMin. */
	public float getAxisMinimum(float dataMin) {
		return Float.isNaN(axisMinimum) ? dataMin : axisMinimum;
	}

	public float getAxisMaximum(float dataMax) {
		return Float.isNaN(axisMaximum) ? dataMax : axisMaximum;
	}

	public String getFormattedLabel(float value) {
		if (valueFormatter != null)
			return valueFormatter.getFormattedValue(value, this);
		return new DecimalFormat("0.#").format(value);
	}

	float[] labelValues(float min, float max) {
		float[] values = new float[LABEL_COUNT];
		for (int i = 0; i < LABEL_COUNT; i++)
			values[i] = min + (max - min) * i / (LABEL_COUNT - 1);
		return values;
	}

	void drawAxisLine(Canvas c, Paint p, float x0, float y0, float x1, float y1, float density) {
		p.setColor(axisLineColor);
		p.setStrokeWidth(axisLineWidth * density);
		c.drawLine(x0, y0, x1, y1, p);
	}

	void drawGridLine(Canvas c, Paint p, float x0, float y0, float x1, float y1, float density) {
		if (!drawGridLines)
			return;
		p.setColor(Color.LTGRAY);
		p.setStrokeWidth(density / 2);
		c.drawLine(x0, y0, x1, y1, p);
	}
}
