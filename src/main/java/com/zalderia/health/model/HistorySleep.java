/*
 * Holds one segment of sleep history as plain fields with getters and setters: its start time, its
 * stage code and how many seconds it lasts. Being Serializable lets a segment be written out as an
 * object stream.
 */
package com.zalderia.health.model;

import java.io.Serializable;

public class HistorySleep implements Serializable {

    private long stime;//睡眠开始时间
    private int sleepType;//睡眠类型，0：深睡， 1：浅睡，2： 觉醒 ,此类型运动状态和睡眠状态都符合
    private int sleepLong;//每种睡眠时长，单位秒

    public long getStime() {
        return stime;
    }

    public void setStime(long stime) {
        this.stime = stime;
    }

    public int getSleepType() {
        return sleepType;
    }

    public void setSleepType(int sleepType) {
        this.sleepType = sleepType;
    }

    public int getSleepLong() {
        return sleepLong;
    }

    public void setSleepLong(int sleepLong) {
        this.sleepLong = sleepLong;
    }
}
