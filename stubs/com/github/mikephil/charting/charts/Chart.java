// Stand-in for MPAndroidChart's Chart (not served): a plain View that draws its LineData against
// the x axis and the left/right y axes, with legend, description and an optional marker; a tap
// selects the nearest entry and reports it to the OnChartValueSelectedListener. It shows the whole
// x range: scaling, dragging and pinch zoom are not done.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

public abstract class Chart extends View {

	LineData mData;
	private final XAxis mXAxis = new XAxis();
	private final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
	private final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
	private final Legend mLegend = new Legend();
	private Description mDescription = new Description();
	private OnChartValueSelectedListener mSelectionListener;
	private boolean mTouchEnabled = true;
	private boolean mDrawBorders;
	private boolean mDrawGridBackground = true;
	private float mPhaseX = 1f;
	private Entry mHighlighted;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mContent = new RectF();
	private final Matrix mLeftMatrix = new Matrix();
	private final Matrix mRightMatrix = new Matrix();

	public Chart(Context context) {
		super(context);
	}

	public Chart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Chart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setData(LineData data) {
		mData = data;
		mHighlighted = null;
		invalidate();
	}

	/** Removes the data and the selection. */
	public void clear() {
		mData = null;
		mHighlighted = null;
		invalidate();
	}

	/** Ranges are computed from the entries at each draw, so a redraw picks up changed entries. */
	public void notifyDataSetChanged() {
		invalidate();
	}

	public XAxis getXAxis() {
		return mXAxis;
	}

	public YAxis getAxisLeft() {
		return mAxisLeft;
	}

	public YAxis getAxisRight() {
		return mAxisRight;
	}

	public Legend getLegend() {
		return mLegend;
	}

	public Description getDescription() {
		return mDescription;
	}

	public void setDescription(Description description) {
		mDescription = description;
	}

	public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
		mSelectionListener = listener;
	}

	public void setTouchEnabled(boolean enabled) {
		mTouchEnabled = enabled;
	}

	public void setDrawBorders(boolean enabled) {
		mDrawBorders = enabled;
	}

	public void setDrawGridBackground(boolean enabled) {
		mDrawGridBackground = enabled;
	}

	// The stand-in always shows the whole range; these gestures are not done.
	public void setDragEnabled(boolean enabled) {
	}

	public void setScaleEnabled(boolean enabled) {
	}

	public void setScaleYEnabled(boolean enabled) {
	}

	public void setPinchZoom(boolean enabled) {
	}

	/** Draws the lines from left to right over the given time. */
	public void animateX(int durationMillis) {
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(durationMillis);
		animator.addUpdateListener(a -> {
			mPhaseX = (Float) a.getAnimatedValue();
			invalidate();
		});
		animator.start();
	}

	private boolean hasEntries() {
		if (mData != null)
			for (ILineDataSet set : mData.getDataSets())
				if (!set.getValues().isEmpty())
					return true;
		return false;
	}

	/** {min, max} of an axis: its own limits, else its sets' (or the other side's) data, never empty. */
	private float[] range(YAxis axis, YAxis.AxisDependency side, YAxis.AxisDependency other) {
		float dataMin = mData.getYMin(side), dataMax = mData.getYMax(side);
		if (Float.isNaN(dataMin)) {
			dataMin = mData.getYMin(other);
			dataMax = mData.getYMax(other);
		}
		float min = axis.getAxisMinimum(dataMin), max = axis.getAxisMaximum(dataMax);
		if (!(max > min))
			max = min + 1;
		return new float[] { min, max };
	}

	private static void map(Matrix m, float xMin, float xMax, float yMin, float yMax, RectF content) {
		m.setTranslate(-xMin, -yMin);
		m.postScale(content.width() / (xMax - xMin), -content.height() / (yMax - yMin));
		m.postTranslate(content.left, content.bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float density = getResources().getDisplayMetrics().density;
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextSize(10 * density);
		if (!hasEntries()) {
			mPaint.setColor(Color.rgb(247, 189, 51));
			mPaint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, mPaint);
			return;
		}
		float xMin = mXAxis.getAxisMinimum(mData.getXMin()), xMax = mXAxis.getAxisMaximum(mData.getXMax());
		if (!(xMax > xMin))
			xMax = xMin + 1;
		float[] left = range(mAxisLeft, YAxis.AxisDependency.LEFT, YAxis.AxisDependency.RIGHT);
		float[] right = range(mAxisRight, YAxis.AxisDependency.RIGHT, YAxis.AxisDependency.LEFT);
		float pad = 8 * density;
		float legendHeight = mLegend.getRequiredHeight(density);
		mContent.set(pad + mAxisLeft.getRequiredWidth(mPaint, left[0], left[1], density), pad,
				getWidth() - pad - mAxisRight.getRequiredWidth(mPaint, right[0], right[1], density),
				getHeight() - pad - legendHeight - mXAxis.getRequiredHeight(mPaint, xMin, xMax, density));
		if (mContent.width() <= 0 || mContent.height() <= 0)
			return;
		map(mLeftMatrix, xMin, xMax, left[0], left[1], mContent);
		map(mRightMatrix, xMin, xMax, right[0], right[1], mContent);

		if (mDrawGridBackground) {
			mPaint.setColor(Color.rgb(240, 240, 240));
			canvas.drawRect(mContent, mPaint);
		}
		mXAxis.draw(canvas, mPaint, mContent, xMin, xMax, density);
		mAxisLeft.draw(canvas, mPaint, mContent, left[0], left[1], density);
		mAxisRight.draw(canvas, mPaint, mContent, right[0], right[1], density);
		if (mDrawBorders) {
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setColor(Color.BLACK);
			mPaint.setStrokeWidth(density);
			canvas.drawRect(mContent, mPaint);
			mPaint.setStyle(Paint.Style.FILL);
		}

		canvas.save();
		canvas.clipRect(mContent);
		for (ILineDataSet set : mData.getDataSets())
			set.draw(canvas, matrixOf(set), mContent, mPhaseX, density, mHighlighted);
		canvas.restore();

		mDescription.draw(canvas, mPaint, getWidth() - pad, getHeight() - pad);
		mLegend.draw(canvas, mPaint, mData.getDataSets(), pad, getHeight(), density);
	}

	private Matrix matrixOf(ILineDataSet set) {
		return set.getAxisDependency() == YAxis.AxisDependency.RIGHT ? mRightMatrix : mLeftMatrix;
	}

	private int dataSetIndexOf(Entry e) {
		List<ILineDataSet> sets = mData.getDataSets();
		for (int i = 0; i < sets.size(); i++)
			if (sets.get(i).getValues().contains(e))
				return i;
		return -1;
	}

	/**
	 * A tap selects the entry nearest to it on screen (a tap on the selected one clears the
	 * selection) and tells the listener.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mTouchEnabled || !hasEntries())
			return false;
		if (event.getAction() != MotionEvent.ACTION_UP)
			return true;
		Entry nearest = null;
		int nearestSet = -1;
		double best = Double.MAX_VALUE;
		float[] pt = new float[2];
		List<ILineDataSet> sets = mData.getDataSets();
		for (int i = 0; i < sets.size(); i++) {
			for (Entry e : sets.get(i).getValues()) {
				pt[0] = e.getX();
				pt[1] = e.getY();
				matrixOf(sets.get(i)).mapPoints(pt);
				double d = Math.hypot(pt[0] - event.getX(), pt[1] - event.getY());
				if (d < best) {
					best = d;
					nearest = e;
					nearestSet = i;
				}
			}
		}
		mHighlighted = nearest == mHighlighted ? null : nearest;
		invalidate();
		if (mSelectionListener != null) {
			if (mHighlighted == null)
				mSelectionListener.onNothingSelected();
			else
				mSelectionListener.onValueSelected(nearest, new Highlight(nearestSet));
		}
		return true;
	}
}
