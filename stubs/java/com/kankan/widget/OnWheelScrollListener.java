package com.kankan.widget;

/**
 * Stand-in for android-wheel (see WheelView): told when a drag of the wheel starts and ends.
 */
public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
