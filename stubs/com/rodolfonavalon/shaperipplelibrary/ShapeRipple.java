// Stand-in for ShapeRipple's ShapeRipple view (not served): a plain View drawing rippleCount shapes
// that grow from the centre to the view's edge and fade, each lap lasting rippleDuration ms.
package com.rodolfonavalon.shaperipplelibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.rodolfonavalon.shaperipplelibrary.model.Circle;

public class ShapeRipple extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Circle shape = new Circle();
	private int rippleColor = Color.BLUE;
	private int rippleDuration = 1500;
	private int rippleCount = 3;

	public ShapeRipple(Context context) {
		super(context);
	}

	public ShapeRipple(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRippleShape(Circle shape) {
		this.shape = shape;
		invalidate();
	}

	public void setRippleColor(int color) {
		rippleColor = color;
		invalidate();
	}

	public void setRippleDuration(int millis) {
		rippleDuration = millis;
		invalidate();
	}

	public void setRippleCount(int count) {
		rippleCount = count;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
		if (maxRadius <= 0 || rippleCount <= 0 || rippleDuration <= 0)
			return;
		float lap = (SystemClock.uptimeMillis() % rippleDuration) / (float) rippleDuration;
		for (int i = 0; i < rippleCount; i++) {
			// Ripples are spread evenly over one lap.
			float f = (lap + i / (float) rippleCount) % 1f;
			paint.setColor(rippleColor);
			paint.setAlpha((int) (Color.alpha(rippleColor) * (1f - f)));
			shape.onDraw(canvas, getWidth() / 2f, getHeight() / 2f, maxRadius * f, paint);
		}
		postInvalidateOnAnimation();
	}
}
