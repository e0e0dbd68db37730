/*
 * View that draws an image from a raw resource, placed relative to a given point. The image is
 * decoded again on every onDraw call.
 */
package com.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class DrawShape extends View {

    private Context context;
    private int res;
    private int centerX;
    private int centerY;

    public DrawShape(Context context) {
        super(context);
    }

    public DrawShape(Context context, int res, int centerX, int centerY) {
        super(context);
        this.context = context;
        this.res = res;
        this.centerX = centerX;
        this.centerY = centerY;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        InputStream in = context.getResources().openRawResource(res);
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(in);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
        // The image is centred horizontally on centerX, and its bottom edge sits on centerY. For
        // example, a 40x60 bitmap with centre (100, 200) is drawn with its top-left corner at (80,
        // 140).
        canvas.drawBitmap(bitmap, centerX - bitmap.getWidth()/2, centerY - bitmap.getHeight(), new Paint());
    }
}
