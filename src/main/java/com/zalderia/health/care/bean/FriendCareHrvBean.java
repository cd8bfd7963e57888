/*
 * One heart-rate-variability sample: its millisecond timestamp, hour slot and hrv value.
 */
package com.zalderia.health.care.bean;

public class FriendCareHrvBean {

    public long rtime;//毫秒
    public int hour;
    public int hrv;
}
