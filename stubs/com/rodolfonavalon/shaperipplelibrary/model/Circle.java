// Stand-in for ShapeRipple's Circle model (not served): draws one ripple as a circle.
package com.rodolfonavalon.shaperipplelibrary.model;

import android.graphics.Canvas;
import android.graphics.Paint;

public class Circle {

	public void onDraw(Canvas canvas, float x, float y, float radius, Paint paint) {
		canvas.drawCircle(x, y, radius, paint);
	}
}
