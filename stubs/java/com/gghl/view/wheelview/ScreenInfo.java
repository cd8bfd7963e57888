package com.gghl.view.wheelview;

import android.app.Activity;

/**
 * Stand-in for the gghl wheel view (see WheelMain): the screen's size in pixels.
 */
public class ScreenInfo {
    private final Activity activity;

    public ScreenInfo(Activity activity) {
        this.activity = activity;
    }

    public int getHeight() {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }
}
