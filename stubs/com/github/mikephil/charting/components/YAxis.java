// Stand-in for MPAndroidChart's YAxis (not served): a value axis drawn on the left or right side of
// the content.
package com.github.mikephil.charting.components;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

public class YAxis extends AxisBase {

	public enum AxisDependency {
		LEFT, RIGHT
	}

	private final AxisDependency side;

	public YAxis(AxisDependency side) {
		this.side = side;
	}

	/** Width the labels need beside the content, in pixels. */
	public float getRequiredWidth(Paint p, float min, float max, float density) {
		if (!isEnabled() || !drawLabels)
			return 0;
		float width = 0;
		for (float v : labelValues(min, max))
			width = Math.max(width, p.measureText(getFormattedLabel(v)));
		return width + 8 * density;
	}

	public void draw(Canvas c, Paint p, RectF content, float min, float max, float density) {
		if (!isEnabled())
			return;
		boolean right = side == AxisDependency.RIGHT;
		p.setTextAlign(right ? Paint.Align.LEFT : Paint.Align.RIGHT);
		for (float v : labelValues(min, max)) {
			float y = content.bottom - (v - min) / (max - min) * content.height();
			drawGridLine(c, p, content.left, y, content.right, y, density);
			if (drawLabels) {
				p.setColor(Color.BLACK);
				c.drawText(getFormattedLabel(v), right ? content.right + 4 * density : content.left - 4 * density,
						y + p.getTextSize() / 3, p);
			}
		}
		float x = right ? content.right : content.left;
		drawAxisLine(c, p, x, content.top, x, content.bottom, density);
	}
}
