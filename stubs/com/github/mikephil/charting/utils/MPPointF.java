// Stand-in for MPAndroidChart's MPPointF (not served): a mutable point, used as a marker offset.
package com.github.mikephil.charting.utils;

public class MPPointF {

	public float x;
	public float y;
}
