// Stand-in for MPAndroidChart's ILineDataSet (not served): what the chart reads from a line data set.
package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;

import java.util.List;

public interface ILineDataSet {

	String getLabel();

	int getColor();

	YAxis.AxisDependency getAxisDependency();

	List<Entry> getValues();

	float getXMin();

	float getXMax();

	float getYMin();

	float getYMax();

	/**
	 * Draws the first phase (0..1) part of the line; valueToPixel maps entry values into content.
	 * highlighted, when it belongs to this set, gets the highlight cross.
	 */
	void draw(Canvas c, Matrix valueToPixel, RectF content, float phase, float density, Entry highlighted);
}
