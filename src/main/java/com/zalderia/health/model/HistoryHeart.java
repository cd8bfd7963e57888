/*
 * Holds one heart-rate entry from a friend's day, matching the hour, rtime and heartTimes keys of
 * the mlist entries in HistoryHeartResponse; hour can be set but has no getter.
 */
package com.zalderia.health.model;

/**
 * A friend's heart-rate reading from the server.
 */
public class HistoryHeart {
    private int hour;
    private long rtime;//毫秒
    private int heartTimes;

    public void setHour(int hour) {
        this.hour = hour;
    }

    public long getRtime() {
        return rtime;
    }

    public void setRtime(long rtime) {
        this.rtime = rtime;
    }

    public int getHeartTimes() {
        return heartTimes;
    }

    public void setHeartTimes(int heartTimes) {
        this.heartTimes = heartTimes;
    }
}
