package com.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView used for the title-bar buttons and list marks. showText sets size and text in one
 * call; setCircle marks the view with a small red dot in its top-right corner (e.g. new version).
 */
public class IconTextView extends TextView {

    private boolean mCircle = false;
    private Paint mPaint;

    public IconTextView(Context context) {
        this(context, null);
    }

    public IconTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.RED);
    }

    /**
     * @param dimenRes 字体大小的dimen资源
     * @param strRes   文字资源
     */
    public void showText(int dimenRes, int strRes) {
        showText(dimenRes, getResources().getString(strRes));
    }

    public void showText(int dimenRes, String text) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(dimenRes));
        setText(text);
    }

    /**
     * 显示/隐藏右上角的红点
     */
    public void setCircle(boolean circle) {
        if (mCircle != circle) {
            mCircle = circle;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mCircle) {
            float r = getResources().getDisplayMetrics().density * 4;
            canvas.drawCircle(getWidth() - getPaddingRight() / 2f - r, getPaddingTop() / 2f + r, r, mPaint);
        }
    }
}
