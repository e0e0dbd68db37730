/*
 * View that draws a single circle in its own coordinates, using the centre, radius and Paint given
 * to the five-argument constructor. The context-only constructor sets no paint, centre or radius.
 */
package com.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public class DrawRound extends View  {

    private Paint m_paint = null;
    private float m_fCx;
    private float m_fCy;
    private float m_fRadius;

    public DrawRound(Context context) {
        super(context);
    }
    public DrawRound(Context context, Paint paint, float fCx, float fCy, float fRadius) {
        super(context);
        this.m_paint = paint;
        this.m_fCx = fCx;
        this.m_fCy = fCy;
        this.m_fRadius = fRadius;
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(m_fCx, m_fCy, m_fRadius, m_paint);
    }
}
