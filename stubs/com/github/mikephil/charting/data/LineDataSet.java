// Stand-in for MPAndroidChart's LineDataSet (not served): keeps its entries and style, computes its
// ranges from the entries and draws itself as a line, optionally filled, with circles and values.
package com.github.mikephil.charting.data;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet implements ILineDataSet {

	public enum Mode {
		LINEAR, CUBIC_BEZIER
	}

	private final List<Entry> values;
	private final String label;
	private int color = Color.rgb(140, 234, 255);
	private int circleColor = Color.rgb(140, 234, 255);
	private int highLightColor = Color.rgb(255, 187, 115);
	private int fillColor = Color.rgb(140, 234, 255);
	private int fillAlpha = 85;
	private float lineWidth = 1f;
	private float circleRadius = 4f;
	private float valueTextSize = 9f;
	private float cubicIntensity = 0.2f;
	private boolean drawValues = true;
	private boolean drawCircles = true;
	private boolean drawCircleHole = true;
	private boolean drawFilled;
	private boolean highlightEnabled = true;
	private Mode mode = Mode.LINEAR;
	private YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;

	public LineDataSet(List<Entry> values, String label) {
		this.values = values;
		this.label = label;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setCircleColor(int color) {
		circleColor = color;
	}

	public void setHighLightColor(int color) {
		highLightColor = color;
	}

	public void setFillColor(int color) {
		fillColor = color;
	}

	public void setFillAlpha(int alpha) {
		fillAlpha = alpha;
	}

	/** In dp. */
	public void setLineWidth(float width) {
		lineWidth = width;
	}

	/** Circle radius in dp. */
	public void setCircleSize(float size) {
		circleRadius = size;
	}

	/** In dp. */
	public void setValueTextSize(float size) {
		valueTextSize = size;
	}

	public void setCubicIntensity(float intensity) {
		cubicIntensity = intensity;
	}

	public void setDrawValues(boolean enabled) {
		drawValues = enabled;
	}

	public void setDrawCircles(boolean enabled) {
		drawCircles = enabled;
	}

	public void setDrawCircleHole(boolean enabled) {
		drawCircleHole = enabled;
	}

	public void setDrawFilled(boolean enabled) {
		drawFilled = enabled;
	}

	public void setHighlightEnabled(boolean enabled) {
		highlightEnabled = enabled;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setAxisDependency(YAxis.AxisDependency dependency) {
		axisDependency = dependency;
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public int getColor() {
		return color;
	}

	@Override
	public YAxis.AxisDependency getAxisDependency() {
		return axisDependency;
	}

	@Override
	public List<Entry> getValues() {
		return values;
	}

	@Override
	public float getXMin() {
		float min = Float.NaN;
		for (Entry e : values) if (!(e.getX() >= min)) min = e.getX();
		return min;
	}

	@Override
	public float getXMax() {
		float max = Float.NaN;
		for (Entry e : values) if (!(e.getX() <= max)) max = e.getX();
		return max;
	}

	@Override
	public float getYMin() {
		float min = Float.NaN;
		for (Entry e : values) if (!(e.getY() >= min)) min = e.getY();
		return min;
	}

	@Override
	public float getYMax() {
		float max = Float.NaN;
		for (Entry e : values) if (!(e.getY() <= max)) max = e.getY();
		return max;
	}

	@Override
	public void draw(Canvas c, Matrix valueToPixel, RectF content, float phase, float density, Entry highlighted) {
		int n = (int) Math.ceil(values.size() * phase);
		if (n == 0)
			return;
		float[] pts = new float[n * 2];
		for (int i = 0; i < n; i++) {
			pts[2 * i] = values.get(i).getX();
			pts[2 * i + 1] = values.get(i).getY();
		}
		valueToPixel.mapPoints(pts);
		Path line = new Path();
		line.moveTo(pts[0], pts[1]);
		for (int i = 2; i < pts.length; i += 2) {
			if (mode == Mode.CUBIC_BEZIER) {
				float d = (pts[i] - pts[i - 2]) * cubicIntensity;
				line.cubicTo(pts[i - 2] + d, pts[i - 1], pts[i] - d, pts[i + 1], pts[i], pts[i + 1]);
			} else {
				line.lineTo(pts[i], pts[i + 1]);
			}
		}
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		if (drawFilled) {
			Path fill = new Path(line);
			fill.lineTo(pts[pts.length - 2], content.bottom);
			fill.lineTo(pts[0], content.bottom);
			fill.close();
			p.setColor(fillColor);
			p.setAlpha(fillAlpha);
			c.drawPath(fill, p);
		}
		p.setStyle(Paint.Style.STROKE);
		p.setColor(color);
		p.setStrokeWidth(lineWidth * density);
		c.drawPath(line, p);
		p.setStyle(Paint.Style.FILL);
		p.setTextAlign(Paint.Align.CENTER);
		p.setTextSize(valueTextSize * density);
		for (int i = 0; i < n; i++) {
			float x = pts[2 * i], y = pts[2 * i + 1];
			if (drawCircles) {
				p.setColor(circleColor);
				c.drawCircle(x, y, circleRadius * density, p);
				if (drawCircleHole) {
					p.setColor(Color.WHITE);
					c.drawCircle(x, y, circleRadius * density / 2, p);
				}
			}
			if (drawValues) {
				p.setColor(color);
				c.drawText(String.valueOf(values.get(i).getY()), x, y - (circleRadius + 2) * density, p);
			}
		}
		if (highlightEnabled && highlighted != null && values.contains(highlighted)) {
			float[] h = { highlighted.getX(), highlighted.getY() };
			valueToPixel.mapPoints(h);
			p.setColor(highLightColor);
			p.setStrokeWidth(density);
			c.drawLine(h[0], content.top, h[0], content.bottom, p);
			c.drawLine(content.left, h[1], content.right, h[1], p);
		}
	}
}
