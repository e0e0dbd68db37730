// Stand-in for MPAndroidChart's Legend (not served): one square in the data set's colour and its
// label per data set, in a row under the chart.
package com.github.mikephil.charting.components;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class Legend {

	public enum LegendForm {
		SQUARE
	}

	private LegendForm form = LegendForm.SQUARE;
	private float formSize = 8f;
	private float textSize = 10f;
	private int textColor = Color.BLACK;
	private boolean enabled = true;

	public void setForm(LegendForm form) {
		this.form = form;
	}

	/** In dp. */
	public void setFormSize(float size) {
		formSize = size;
	}

	/** In dp. */
	public void setTextSize(float size) {
		textSize = size;
	}

	public void setTextColor(int color) {
		textColor = color;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public float getRequiredHeight(float density) {
		return enabled ? (Math.max(formSize, textSize) + 8) * density : 0;
	}

	public void draw(Canvas c, Paint p, List<ILineDataSet> sets, float left, float bottom, float density) {
		if (!enabled)
			return;
		float x = left;
		float y = bottom - 4 * density;
		p.setTextSize(textSize * density);
		p.setTextAlign(Paint.Align.LEFT);
		for (ILineDataSet set : sets) {
			p.setColor(set.getColor());
			c.drawRect(x, y - formSize * density, x + formSize * density, y, p);
			x += (formSize + 4) * density;
			p.setColor(textColor);
			c.drawText(set.getLabel(), x, y, p);
			x += p.measureText(set.getLabel()) + 12 * density;
		}
	}
}
