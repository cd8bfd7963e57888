/*
 * One temperature sample; unlike its sibling beans, the value is a float, not an int.
 */
package com.zalderia.health.care.bean;

public class FriendCareTempBean {

    public long rtime;//毫秒
    public int hour;
    public float temperature;
}
