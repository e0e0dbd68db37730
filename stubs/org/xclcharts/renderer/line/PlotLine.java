// Stand-in for XCL-Charts' PlotLine (not served): the paints of a line and its dots, and the dot style.
package org.xclcharts.renderer.line;

import android.content.res.Resources;
import android.graphics.Paint;

import org.xclcharts.renderer.XEnum;

public class PlotLine {

	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private XEnum.DotStyle dotStyle = XEnum.DotStyle.DOT;

	public PlotLine() {
		linePaint.setStrokeWidth(2 * Resources.getSystem().getDisplayMetrics().density);
	}

	public Paint getLinePaint() {
		return linePaint;
	}

	public Paint getDotPaint() {
		return dotPaint;
	}

	public void setDotStyle(XEnum.DotStyle style) {
		dotStyle = style;
	}

	public XEnum.DotStyle getDotStyle() {
		return dotStyle;
	}
}
