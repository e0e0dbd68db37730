package com.brivelio;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import org.xclcharts.renderer.XChart;

import java.util.List;

/**
 * Base of the chart views: the subclass draws its charts in render(), this view shows them scaled
 * and lets a drag move the enlarged chart. As AppMoreInfoTabChart wires its buttons, zoomIn is
 * the minus button (back toward the whole chart, never smaller than the view) and zoomOut the
 * plus button (enlarges, up to 4 times); both keep the middle of the view in place.
 */
public abstract class TouchView extends View {

    private static final float ZOOM_STEP = 1.25f;
    private static final float ZOOM_MAX = 4f;

    private float mScale = 1f;
    private float mTransX = 0, mTransY = 0;
    private float lastX, lastY;

    public TouchView(Context context) {
        super(context);
    }

    public TouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** 返回描图对象 */
    public abstract List<XChart> bindChart();

    /** 绘制图表 */
    public abstract void render(Canvas canvas);

    /**
     * Default chart padding {left, top, right, bottom} in pixels: room for the axis labels, the
     * title and subtitle above, and upright date labels below.
     */
    public int[] getBarLnDefaultSpadding() {
        float d = getResources().getDisplayMetrics().density;
        return new int[]{(int) (40 * d), (int) (60 * d), (int) (20 * d), (int) (60 * d)};
    }

    public void zoomIn() {
        setScale(mScale / ZOOM_STEP);
    }

    public void zoomOut() {
        setScale(mScale * ZOOM_STEP);
    }

    private void setScale(float scale) {
        scale = Math.max(1f, Math.min(ZOOM_MAX, scale));
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        mTransX = cx - (cx - mTransX) * scale / mScale;
        mTransY = cy - (cy - mTransY) * scale / mScale;
        mScale = scale;
        moveBy(0, 0);
    }

    private void moveBy(float dx, float dy) {
        mTransX = Math.max(getWidth() * (1 - mScale), Math.min(0, mTransX + dx));
        mTransY = Math.max(getHeight() * (1 - mScale), Math.min(0, mTransY + dy));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.translate(mTransX, mTransY);
        canvas.scale(mScale, mScale);
        render(canvas);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mScale <= 1f)
            return super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                moveBy(event.getX() - lastX, event.getY() - lastY);
                break;
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
