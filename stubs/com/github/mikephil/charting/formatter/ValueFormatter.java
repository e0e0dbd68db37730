// Stand-in for MPAndroidChart's ValueFormatter (not served): turns an axis value into its label.
// The chart asks getFormattedValue(value, axis), which by default hands on to getFormattedValue(value),
// so callers may override either.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public abstract class ValueFormatter {

	public String getFormattedValue(float value) {
		return String.valueOf(value);
	}

	public String getFormattedValue(float value, AxisBase axis) {
		return getFormattedValue(value);
	}
}
