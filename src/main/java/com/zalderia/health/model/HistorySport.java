package com.zalderia.health.model;

/**
 * A friend's sport segment from the server (times in ms, distance in metres).
 */
public class HistorySport {
    private long begindate;
    private long enddate;
    private int step;
    private int des;

    /**
     * des is a distance in metres, like des in the server's mlist entries.
     */
    public long getBegindate() {
        return begindate;
    }

    public long getEnddate() {
        return enddate;
    }

    public int getStep() {
        return step;
    }

    public int getDes() {
        return des;
    }
}
