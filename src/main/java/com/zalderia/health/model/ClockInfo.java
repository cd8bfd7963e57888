package com.zalderia.health.model;

import java.io.Serializable;

/**
 * One alarm of the watch. The week byte has bit i set for weekday i+1 (1 = Monday) and bit 7 set
 * while the alarm is on, as LongSitActivity builds it.
 */
public class ClockInfo implements Serializable {
    public int type;
    public int c_hour;
    public int c_min;
    public boolean t_open = true;
    public String valueArray = "1,2,3,4,5";

    public ClockInfo() {
    }

    /**
     * From the watch's 5-byte alarm record: type, hour, minute, week byte, snooze.
     */
    public ClockInfo(byte[] t) {
        // & 0xff maps signed bytes to 0..255; for example, byte -1 reads as 255.
        type = t[0] & 0xff;
        c_hour = t[1] & 0xff;
        c_min = t[2] & 0xff;
        t_open = (t[3] & 0x80) != 0;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            if ((t[3] & (1 << i)) != 0) {
                if (sb.length() > 0) sb.append(",");
                sb.append(i + 1);
            }
        }
        // No day bits gives "0", which getweek skips, so an empty week survives the round trip.
        valueArray = sb.length() == 0 ? "0" : sb.toString();
    }

    public int getweek() {
        // For example, an alarm that is on with "1,3" gives 0x80 | 0x01 | 0x04 = 0x85.
        int week = t_open ? 0x80 : 0;
        for (String s : valueArray.split(",")) {
            // Blank entries are skipped and days outside 1..7 are dropped. A non-numeric entry
            // throws NumberFormatException.
            int day = s.trim().isEmpty() ? 0 : Integer.parseInt(s.trim());
            if (day >= 1 && day <= 7) week |= 1 << (day - 1);
        }
        return week;
    }
}
