package com.valmezo;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Picker wheel over an ArrayWheelAdapter, text size TEXT_SIZE pixels (shared by all wheels).
 * Drawing and dragging are those of com.widget.wheelview.WheelView; this class has its own
 * adapter and listener types.
 */
public class WheelView extends com.widget.wheelview.WheelView {

    /** 文字大小(像素) */
    public static int TEXT_SIZE = 40;

    private ArrayWheelAdapter<?> adapter;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(ArrayWheelAdapter<?> adapter) {
        this.adapter = adapter;
        requestLayout();
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    @Override
    protected int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    @Override
    protected String getItemText(int index) {
        return adapter.getItem(index);
    }

    @Override
    protected float getTextSizePx() {
        return TEXT_SIZE;
    }

    @Override
    protected int getTextColor() {
        return Color.BLACK;
    }

    @Override
    protected void notifyChanged(int oldValue, int newValue) {
        for (OnWheelChangedListener l : changingListeners)
            l.onChanged(this, oldValue, newValue);
    }

    @Override
    protected void notifyScrolling(boolean started) {
        for (OnWheelScrollListener l : scrollingListeners) {
            if (started)
                l.onScrollingStarted(this);
            else
                l.onScrollingFinished(this);
        }
    }
}
