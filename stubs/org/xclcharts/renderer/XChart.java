// Stand-in for XCL-Charts' XChart (not served): a chart drawn on a canvas within its range less its
// padding, with a title and subtitles centred in the top padding.
package org.xclcharts.renderer;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public abstract class XChart {

	protected final float density = Resources.getSystem().getDisplayMetrics().density;
	private float width;
	private float height;
	private float paddingLeft;
	private float paddingTop;
	private float paddingRight;
	private float paddingBottom;
	private String title = "";
	private final List<String> subtitles = new ArrayList<String>();

	public void setChartRange(float width, float height) {
		this.width = width;
		this.height = height;
	}

	public void setPadding(float left, float top, float right, float bottom) {
		paddingLeft = left;
		paddingTop = top;
		paddingRight = right;
		paddingBottom = bottom;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void addSubtitle(String subtitle) {
		subtitles.add(subtitle);
	}

	public boolean render(Canvas canvas) throws Exception {
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(Color.BLACK);
		p.setTextAlign(Paint.Align.CENTER);
		p.setTextSize(16 * density);
		float y = p.getTextSize() + 4 * density;
		canvas.drawText(title, width / 2, y, p);
		p.setTextSize(12 * density);
		for (String subtitle : subtitles) {
			y += p.getTextSize() + 2 * density;
			canvas.drawText(subtitle, width / 2, y, p);
		}
		RectF plot = new RectF(paddingLeft, paddingTop, width - paddingRight, height - paddingBottom);
		if (plot.width() > 0 && plot.height() > 0)
			plot(canvas, plot);
		return true;
	}

	/** Draws the chart body in the plot area. */
	protected abstract void plot(Canvas canvas, RectF plot);
}
