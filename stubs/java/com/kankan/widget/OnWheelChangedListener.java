package com.kankan.widget;

/**
 * Stand-in for android-wheel (see WheelView): told each change of the current item.
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
