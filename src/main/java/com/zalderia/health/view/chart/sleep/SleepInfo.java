package com.zalderia.health.view.chart.sleep;

/**
 * One sleep segment of the sleep chart: its times as "HH:mm" and as minutes of the day, and its
 * type (1 deep, 0 light).
 */
public class SleepInfo {
    public String beginTimes;
    public String endTimes;
    public int beginTime;
    public int endTime;
    /**
     * Type 0 here is light sleep, while chart level 0 means awake.
     */
    public int type;
}
