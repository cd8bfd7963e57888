package com.zalderia.health.bean;

/**
 * The sedentary reminder settings as ProtocolWriter sends them to the watch.
 */
public class LongSitInfo {
    public int s_hour1, s_min1, e_hour1, e_min1;
    public int s_hour2, s_min2, e_hour2, e_min2;
    public int remindGap;//1..4 = 15/30/45/60 分钟
    public boolean open;
    public String valueArray;
}
