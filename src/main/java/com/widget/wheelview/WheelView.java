package com.widget.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.widget.wheelview.adapter.NumericWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker wheel drawn on a Canvas: the current item sits in the middle between two
 * lines, the neighbours above and below. Dragging moves the items; each time an item reaches the
 * middle it becomes the current one and the changed listeners are told. On release the wheel
 * snaps to the current item. com.valmezo.WheelView draws with this one.
 */
public class WheelView extends View {

    private NumericWheelAdapter mAdapter;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();

    protected int visibleItems = 5;
    private int currentItem = 0;
    private boolean isCyclic = false;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastY;
    private float offset = 0;  // 拖动中当前项偏离中间的距离
    private boolean isScrolling = false;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setViewAdapter(NumericWheelAdapter adapter) {
        mAdapter = adapter;
        invalidate();
    }

    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0)
            return;
        if (isCyclic)
            index = ((index % count) + count) % count;
        else
            index = Math.max(0, Math.min(count - 1, index));
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            notifyChanged(old, index);
            invalidate();
        }
    }

    // ---- what the two wheel APIs supply ----

    protected int getItemsCount() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    protected String getItemText(int index) {
        return mAdapter.getItemText(index);
    }

    protected float getTextSizePx() {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, mAdapter == null ? 24 : mAdapter.getTextSize(),
                getResources().getDisplayMetrics());
    }

    protected int getTextColor() {
        return mAdapter == null ? Color.BLACK : mAdapter.getTextColor();
    }

    protected void notifyChanged(int oldValue, int newValue) {
        for (OnWheelChangedListener l : changingListeners)
            l.onChanged(this, oldValue, newValue);
    }

    protected void notifyScrolling(boolean started) {
        for (OnWheelScrollListener l : scrollingListeners) {
            if (started)
                l.onScrollingStarted(this);
            else
                l.onScrollingFinished(this);
        }
    }

    // ---- drawing and dragging ----

    private float getItemHeight() {
        return getTextSizePx() * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mPaint.setTextSize(getTextSizePx());
        int w = (int) mPaint.measureText("00:00") + getPaddingLeft() + getPaddingRight();
        int h = (int) (getItemHeight() * visibleItems) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getItemsCount();
        if (count == 0)
            return;
        float itemH = getItemHeight();
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        mPaint.setTextSize(getTextSizePx());
        int color = getTextColor();
        float baseline = -(mPaint.descent() + mPaint.ascent()) / 2;
        int half = visibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (isCyclic)
                index = ((index % count) + count) % count;
            else if (index < 0 || index >= count)
                continue;
            float y = cy + i * itemH + offset;
            // 离中间越远颜色越淡
            float dist = Math.min(1f, Math.abs(y - cy) / (itemH * (half + 0.5f)));
            mPaint.setColor(color);
            mPaint.setAlpha((int) (Color.alpha(color) * (1f - 0.7f * dist)));
            canvas.drawText(getItemText(index), cx, y + baseline, mPaint);
        }
        mPaint.setColor(Color.GRAY);
        canvas.drawLine(0, cy - itemH / 2, getWidth(), cy - itemH / 2, mPaint);
        canvas.drawLine(0, cy + itemH / 2, getWidth(), cy + itemH / 2, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0)
            return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isScrolling) {
                    isScrolling = true;
                    notifyScrolling(true);
                }
                drag(event.getY() - lastY);
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                offset = 0;
                invalidate();
                if (isScrolling) {
                    isScrolling = false;
                    notifyScrolling(false);
                }
                break;
        }
        return true;
    }

    private void drag(float dy) {
        float itemH = getItemHeight();
        offset += dy;
        // 向下拖动显示前面的项，向上拖动显示后面的项
        while (offset > itemH / 2 && (isCyclic || currentItem > 0)) {
            offset -= itemH;
            setCurrentItem(currentItem - 1);
        }
        while (offset < -itemH / 2 && (isCyclic || currentItem < getItemsCount() - 1)) {
            offset += itemH;
            setCurrentItem(currentItem + 1);
        }
        if (!isCyclic)
            offset = Math.max(-itemH / 2, Math.min(itemH / 2, offset));
        invalidate();
    }
}
