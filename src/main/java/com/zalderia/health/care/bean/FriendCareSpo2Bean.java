/*
 * One blood-oxygen sample with a millisecond timestamp, an hour slot and an integer reading.
 */
package com.zalderia.health.care.bean;

public class FriendCareSpo2Bean {

    public long rtime;//毫秒
    public int hour;
    public int bloodoxygen;
}
