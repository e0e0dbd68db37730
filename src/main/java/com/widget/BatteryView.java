/*
 * Custom view that draws a battery outline with a terminal cap and fills it from the bottom in
 * proportion to a charge value. The fill is green at or above 21 and red below it. setElectricity
 * stores the value and redraws only when it changed. It also makes the view blink with an endless
 * fading alpha animation while the battery is discharging below the threshold. Until a value is
 * set the field holds -1 and no fill is drawn.
 */
package com.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.lorvetix.tracker.R;

public class BatteryView extends View {

    private static final String TAG = "BatteryView";
    /**
     * -1 means no value yet, and onDraw then skips the fill. The value is used as a percentage,
     * because onDraw divides it by 100.
     */
    private double electricity = -1;
    /**
     * Threshold for low charge: below it the fill is red, and discharging starts the blink.
     */
    public static final int SHIMMER = 21;
    private int distance = -1;


    public BatteryView(Context context) {
        super(context);
    }

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BatteryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 用该函数给电量的数据
     *
     * @param electricity
     * @param isOnDischarge 是否在放电中
     */
    public void setElectricity(double electricity, boolean isOnDischarge) {
        Log.i(TAG, "setElectricity --> entry , electricity - " + electricity);

        // Stopping first means the blink continues only while the latest call still meets the
        // low-and-discharging condition.
        stopShimmer(); //README:先停止闪烁

        if (electricity < SHIMMER && isOnDischarge) {
            startShimmer(); //README:低电量开始闪烁
        }

        if (this.electricity != electricity) {
            this.electricity = electricity;
            // postInvalidate, unlike invalidate, may be called from a thread other than the UI
            // thread.
            postInvalidate();
        }

        Log.i(TAG, "setElectricity --> exit");
    }

    public int getDistance() {
        if (distance == -1) {
            float density = getContext().getApplicationContext().getResources().getDisplayMetrics().density;
            // Rounds 1dp to pixels and then adds 4px. At density 3.0 this gives 3 + 4 = 7, which
            // is cached after the first call and used as the fill inset.
            distance = (int) (1 * density + 0.5f);
            distance += 4;
        }
        return distance;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Log.i(TAG, "onDraw --> entry");

        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        paint.setColor(getResources().getColor(R.color.gray)); //README:包围充电部分
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        // README:绘制充电头部分
        int maxWidth = getWidth();
        int maxHeight = getHeight();
        // The cap spans the middle half of the width. For width 100, left is 25 and right is 75.
        // Its height is one sixteenth of the view plus 2.
        float left = maxWidth / 2 - (maxWidth / 2) / 2.0f;
        float right = maxWidth / 2 + (maxWidth / 2) / 2.0f;
        float top = 0; //此时是0
        float bottom = maxHeight / 16 + 2;
        RectF rectF = new RectF(left, top, right, bottom);
        canvas.drawRect(rectF, paint);

        // README:绘制充电包围圈
        paint.setStrokeWidth(3); //线的宽度
        paint.setStyle(Paint.Style.STROKE);
        left = 2;
        top = maxHeight / 16 + 2;
        right = maxWidth - 2;
        bottom = maxHeight - 2;
        RectF rectF2 = new RectF(left, top, right, bottom);
        canvas.drawRoundRect(rectF2, 6, 6, paint);

        // README:绘制电池蓄电的包围圈内部颜色
        if (electricity >= SHIMMER) {
            paint.setColor(Color.GREEN); //README:正常电量时为绿色
        } else {
            paint.setColor(Color.RED);  //README:低电量时为红色
        }
        paint.setStyle(Paint.Style.FILL);

        // README: 根据电量的数值重新绘制矩形
        if (electricity != -1) {
            // The fill height scales the inner height by electricity/100. For height 160 and inset
            // 7: 160 - 10 - 14 = 136, so a charge of 50 fills 68 pixels.
            int dr = (int) ((maxHeight - maxHeight / 15 - getDistance() * 2) * (electricity / 100));

            // README:绘制电量的具体数值
            Rect r = new Rect();
            r.left = getDistance();
            r.right = maxWidth - getDistance();
            r.top = maxHeight - getDistance() - dr;
            r.bottom = maxHeight - getDistance();

            canvas.drawRect(r, paint);

        }
        super.onDraw(canvas);
    }

    private void startShimmer() {
        Log.i(TAG, "startShimmer...");
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(800);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        setAnimation(alphaAnimation);
        alphaAnimation.start();
    }

    public void stopShimmer() {
        if (getAnimation() != null) {
            Log.i(TAG, "stopShimmer...");
            clearAnimation();
        }
    }

}
