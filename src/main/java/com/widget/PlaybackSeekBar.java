/*
 * SeekBar that draws a bitmap thumb from a mipmap resource over the progress track. The bitmap is
 * decoded once in the constructor. On the first draw its size sets the padding, which insets the
 * track by half the bitmap width on each side. Each onDraw then places the bitmap by the current
 * progress, and any exception during drawing is printed and swallowed.
 */
package com.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.lorvetix.tracker.R;

public class PlaybackSeekBar extends SeekBar {

    /**
     * True until the first onDraw has dimmed the progress drawable and set the padding.
     */
    private boolean eFirst = true;
    private Paint mPaint;
    private Bitmap bm;
    private Resources res;
    private float mImgWidth;// bitmap width & height
    private float mImgHei;

    public PlaybackSeekBar(Context context) {
        this(context, null);
    }

    public PlaybackSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlaybackSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        res = getResources();
        initBitmap();
        initDraw();
    }

    private void initDraw() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    private void initBitmap() {

        bm = BitmapFactory.decodeResource(res, R.mipmap.map_bar_player_progress_button);
        // If decoding fails, both sizes are 0.
        if (bm != null) {
            mImgWidth = bm.getWidth();
            mImgHei = bm.getHeight();
        } else {
            mImgWidth = 0;
            mImgHei = 0;
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
            Drawable pro = getProgressDrawable();
            Rect bounds = pro.getBounds();// 进度条背景框
            if (eFirst) {
                pro.mutate().setAlpha(200); // 设置透明度但要mutate不然透明的规则将对所有使用此drawable资源的View都起作用，即使没掉用过这个方法，因为它们是共用一个drawable
                // The track bounds are read before the padding changes, so the top padding uses
                // the track height at that moment. For example, a 30 px tall bitmap over a 10 px
                // track gives 30 - 2 - 5 = 23 px.
                setPadding(bounds);
                eFirst = false;
            }
            // The integer arithmetic runs before the result becomes a float. For example, width
            // 400, progress 30 and max 100 give 12000 / 100 = 120. A max of 0 throws, and the
            // catch below absorbs it.
            float field = bounds.width() * getProgress() / getMax();
            // The left padding is half the bitmap width, so drawing the bitmap's left edge at
            // field puts its centre field pixels past the start of the track.
            canvas.drawBitmap(bm, field, 0, mPaint);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setPadding(Rect bounds) {
        int ver = getBitmapHeigh() - 2 - bounds.height() / 2;
        setPadding(getBitmapWidth() / 2, ver, getBitmapWidth() / 2, 0);
    }

    private int getBitmapWidth() {
        // Rounds the size up before the caller halves it with integer division, so a 41 px wide
        // bitmap gives 20 px of padding on each side.
        return (int) Math.ceil(mImgWidth);
    }

    private int getBitmapHeigh() {
        return (int) Math.ceil(mImgHei);
    }
}
