package com.widget.wheelview;

/**
 * Told when a drag of a WheelView starts and when it ends.
 */
public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
