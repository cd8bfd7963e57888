package com.zalderia.health.view.chart.utils;

/**
 * A point in pixels (the marker's offset from the point it marks).
 */
public class MPPointF {
    /**
     * Public and mutable; getOffset makes a new one on each call.
     */
    public float x;
    public float y;

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
