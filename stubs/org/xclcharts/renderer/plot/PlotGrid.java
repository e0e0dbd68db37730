// Stand-in for XCL-Charts' PlotGrid (not served): which grid lines the plot area shows.
package org.xclcharts.renderer.plot;

import android.graphics.Color;
import android.graphics.Paint;

public class PlotGrid {

	private final Paint linePaint = new Paint();

	private boolean horizontalLines;
	private boolean verticalLines;

	public void showHorizontalLines() {
		horizontalLines = true;
	}

	public void showVerticalLines() {
		verticalLines = true;
	}

	public PlotGrid() {
		linePaint.setColor(Color.LTGRAY);
	}

	public Paint getLinePaint() {
		return linePaint;
	}

	public boolean isShowHorizontalLines() {
		return horizontalLines;
	}

	public boolean isShowVerticalLines() {
		return verticalLines;
	}
}
