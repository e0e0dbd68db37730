// Stand-in for MPAndroidChart's Highlight (not served): which data set the selected entry is in.
package com.github.mikephil.charting.highlight;

public class Highlight {

	private final int dataSetIndex;

	public Highlight(int dataSetIndex) {
		this.dataSetIndex = dataSetIndex;
	}

	public int getDataSetIndex() {
		return dataSetIndex;
	}
}
