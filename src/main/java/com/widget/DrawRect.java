/*
 * View that paints one rectangle with a caller-supplied Paint on every draw. The context-only
 * constructor leaves the rectangle and paint unset, so onDraw has something to paint only after
 * the three-argument constructor.
 */
package com.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

public class DrawRect extends View {

    private Rect m_r = null;
    private Paint m_p = null;
    public DrawRect(Context context) {
        super(context);
    }
    public DrawRect(Context context, Rect r, Paint p) {
        super(context);
        this.m_r = r;
        this.m_p = p;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(m_r.left, m_r.top, m_r.right, m_r.bottom, m_p);
    }
}
