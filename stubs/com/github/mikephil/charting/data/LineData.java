// Stand-in for MPAndroidChart's LineData (not served): the data sets of a line chart and their
// common ranges.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineData {

	private final List<ILineDataSet> dataSets;

	public LineData(List<ILineDataSet> dataSets) {
		this.dataSets = dataSets;
	}

	public int getDataSetCount() {
		return dataSets.size();
	}

	public List<ILineDataSet> getDataSets() {
		return dataSets;
	}

	public float getXMin() {
		float min = Float.NaN;
		for (ILineDataSet set : dataSets)
			if (!set.getValues().isEmpty() && !(set.getXMin() >= min)) min = set.getXMin();
		return min;
	}

	public float getXMax() {
		float max = Float.NaN;
		for (ILineDataSet set : dataSets)
			if (!set.getValues().isEmpty() && !(set.getXMax() <= max)) max = set.getXMax();
		return max;
	}

	/** NaN when no set with entries is bound to that axis. */
	public float getYMin(YAxis.AxisDependency axis) {
		float min = Float.NaN;
		for (ILineDataSet set : dataSets)
			if (set.getAxisDependency() == axis && !set.getValues().isEmpty() && !(set.getYMin() >= min)) min = set.getYMin();
		return min;
	}

	public float getYMax(YAxis.AxisDependency axis) {
		float max = Float.NaN;
		for (ILineDataSet set : dataSets)
			if (set.getAxisDependency() == axis && !set.getValues().isEmpty() && !(set.getYMax() <= max)) max = set.getYMax();
		return max;
	}
}
