// Stand-in for XCL-Charts' axis (not served): paints and visibility of an axis line, its tick
// marks and tick labels.
package org.xclcharts.renderer.axis;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;

public class Axis {

	private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint tickMarksPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint tickLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean tickMarksVisible = true;
	private boolean tickLabelVisible = true;
	private float tickLabelRotateAngle;

	public Axis() {
		axisPaint.setColor(Color.BLACK);
		tickMarksPaint.setColor(Color.BLACK);
		tickLabelPaint.setColor(Color.BLACK);
		tickLabelPaint.setTextSize(11 * Resources.getSystem().getDisplayMetrics().density);
	}

	public Paint getAxisPaint() {
		return axisPaint;
	}

	public Paint getTickMarksPaint() {
		return tickMarksPaint;
	}

	public Paint getTickLabelPaint() {
		return tickLabelPaint;
	}

	public void setTickMarksVisible(boolean visible) {
		tickMarksVisible = visible;
	}

	public boolean isTickMarksVisible() {
		return tickMarksVisible;
	}

	public void setTickLabelVisible(boolean visible) {
		tickLabelVisible = visible;
	}

	public boolean isTickLabelVisible() {
		return tickLabelVisible;
	}

	/** Degrees clockwise. */
	public void setTickLabelRotateAngle(float angle) {
		tickLabelRotateAngle = angle;
	}

	public float getTickLabelRotateAngle() {
		return tickLabelRotateAngle;
	}
}
