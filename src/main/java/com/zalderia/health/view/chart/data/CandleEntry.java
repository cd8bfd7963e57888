package com.zalderia.health.view.chart.data;

/**
 * One candle: a bar from open to close with a line from high to low, at x. Its y is the high
 * value, so the marker points at the top of the candle.
 */
public class CandleEntry extends Entry {
    private final float high;
    private final float low;
    private final float open;
    private final float close;
    // time of day of the candle, "HH:mm"
    private final String mTime;

    public CandleEntry(float x, float high, float low, float open, float close, String time) {
        // y is the high, so isShown and the highlight test the high against the axis bottom.
        super(x, high);
        this.high = high;
        this.low = low;
        this.open = open;
        this.close = close;
        this.mTime = time;
    }

    public float getHigh() {
        return high;
    }

    public float getLow() {
        return low;
    }

    public float getOpen() {
        return open;
    }

    public float getClose() {
        return close;
    }

    /**
     * Both getters return the same time string.
     */
    public String getmTime() {
        return mTime;
    }

    public String getTimeStr() {
        return mTime;
    }
}
