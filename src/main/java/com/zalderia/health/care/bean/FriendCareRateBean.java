/*
 * One respiratory-rate sample with a millisecond timestamp, an hour slot and an integer rate.
 */
package com.zalderia.health.care.bean;

public class FriendCareRateBean {

    public long rtime;//毫秒
    public int hour;
    public int respiratoryrate;
}
