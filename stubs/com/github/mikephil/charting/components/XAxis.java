// Stand-in for MPAndroidChart's XAxis (not served): drawn below the content, with labels that may
// be rotated.
package com.github.mikephil.charting.components;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

public class XAxis extends AxisBase {

	public enum XAxisPosition {
		BOTTOM
	}

	private XAxisPosition position = XAxisPosition.BOTTOM;
	private float labelRotationAngle;

	public void setPosition(XAxisPosition position) {
		this.position = position;
	}

	/** Degrees; negative turns the labels counter-clockwise. */
	public void setLabelRotationAngle(float angle) {
		labelRotationAngle = angle;
	}

	/** Height the labels need below the content, in pixels. */
	public float getRequiredHeight(Paint p, float min, float max, float density) {
		if (!isEnabled() || !drawLabels)
			return 0;
		float width = 0;
		for (float v : labelValues(min, max))
			width = Math.max(width, p.measureText(getFormattedLabel(v)));
		double rad = Math.toRadians(labelRotationAngle);
		return (float) (width * Math.abs(Math.sin(rad)) + p.getTextSize() * Math.abs(Math.cos(rad))) + 6 * density;
	}

	public void draw(Canvas c, Paint p, RectF content, float min, float max, float density) {
		if (!isEnabled())
			return;
		float textSize = p.getTextSize();
		for (float v : labelValues(min, max)) {
			float x = content.left + (v - min) / (max - min) * content.width();
			drawGridLine(c, p, x, content.top, x, content.bottom, density);
			if (!drawLabels)
				continue;
			String label = getFormattedLabel(v);
			float y = content.bottom + 4 * density;
			p.setColor(Color.BLACK);
			c.save();
			if (labelRotationAngle == 0) {
				p.setTextAlign(Paint.Align.CENTER);
				c.drawText(label, x, y + textSize, p);
			} else {
				// The end of the label (or its start, for a positive angle) touches the axis.
				c.rotate(labelRotationAngle, x, y);
				p.setTextAlign(labelRotationAngle < 0 ? Paint.Align.RIGHT : Paint.Align.LEFT);
				c.drawText(label, x, y + textSize / 3, p);
			}
			c.restore();
		}
		drawAxisLine(c, p, content.left, content.bottom, content.right, content.bottom, density);
	}
}
