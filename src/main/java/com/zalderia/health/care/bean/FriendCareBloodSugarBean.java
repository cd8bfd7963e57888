/*
 * One blood sugar reading, filled by Gson from each record's mlist string.
 */
package com.zalderia.health.care.bean;

public class FriendCareBloodSugarBean {
    public float bloodSugar;
    public int hour;
    public long rtime;
}
