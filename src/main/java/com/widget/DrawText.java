/*
 * View that draws one string in a fixed blue at 16 dp, centred horizontally on a given point.
 */
package com.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;

public class DrawText extends View {

    private Context context;
    private int centerX;
    private int centerY;
    private String text;

    public DrawText(Context context) {
        super(context);
    }

    public DrawText(Context context, String text, int centerX, int centerY) {
        super(context);
        this.context = context;
        this.text = text;
        this.centerX = centerX;
        this.centerY = centerY;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.parseColor("#0000bb"));
        // applyDimension converts 16 dp into pixels for the current display density, for example
        // 48 px at density 3.0.
        textPaint.setTextSize(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics()));
        // measureText returns the drawn width, and subtracting half of it centres the string. For
        // centerX 100 and a 60 px wide string, the text starts at x = 70, with its baseline at
        // centerY + 50.
        float offset = textPaint.measureText(text);
        canvas.drawText(text, centerX - offset / 2, centerY + 50, textPaint);
    }
}
