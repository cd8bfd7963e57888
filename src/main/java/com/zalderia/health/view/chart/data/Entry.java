package com.zalderia.health.view.chart.data;

/**
 * One point of a chart: x (minutes of the day in this app) and y (the reading), with the unit
 * that the marker prints after the value.
 */
public class Entry {
    protected float x;
    protected float y;
    /**
     * Public and empty by default, so the marker has no unit to print unless a caller sets one.
     */
    public String unit = "";
    // Blood-pressure figures that the marker can print for a plain entry.
    protected float maxtemper;
    protected float mintemper;
    protected float mOpen;
    protected float mClose;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getMaxtemper() {
        return maxtemper;
    }

    public float getMintemper() {
        return mintemper;
    }

    public float getmOpen() {
        return mOpen;
    }

    public float getmClose() {
        return mClose;
    }

    /**
     * All four stay 0 until this is called.
     */
    public void setBlood(float maxtemper, float mintemper, float open, float close) {
        this.maxtemper = maxtemper;
        this.mintemper = mintemper;
        this.mOpen = open;
        this.mClose = close;
    }
}
