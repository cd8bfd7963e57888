package com.zalderia.health.view.chart.klinechart;

/**
 * One blood-pressure candle at a minute of the day. The callers pass the upper figure as open
 * and high and the lower one as close and low.
 */
public class BloodPressureBean {
    /**
     * CandleStickChart keeps the list itself and hands it to the marker on each highlight, so
     * later edits to these fields reach the marker.
     */
    public int time;
    public float maxtemper;
    public float mintemper;
    public float open;
    public float close;
    public float high;
    public float low;

    public BloodPressureBean(int time, float maxtemper, float mintemper, float open, float close, float high, float low) {
        this.time = time;
        this.maxtemper = maxtemper;
        this.mintemper = mintemper;
        this.open = open;
        this.close = close;
        this.high = high;
        this.low = low;
    }
}
