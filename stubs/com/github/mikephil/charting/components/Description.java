// Stand-in for MPAndroidChart's Description (not served): a text drawn at the chart's bottom right.
package com.github.mikephil.charting.components;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class Description {

	private String text = "";

	public void setText(String text) {
		this.text = text;
	}

	public void draw(Canvas c, Paint p, float right, float bottom) {
		p.setColor(Color.BLACK);
		p.setTextAlign(Paint.Align.RIGHT);
		c.drawText(text, right, bottom, p);
	}
}
