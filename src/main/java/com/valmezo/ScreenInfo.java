package com.valmezo;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Size of the screen the activity is shown on, in pixels.
 */
public class ScreenInfo {

    private final int height;

    public ScreenInfo(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        height = metrics.heightPixels;
    }

    public int getHeight() {
        return height;
    }
}
