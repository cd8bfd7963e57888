package com.zalderia.health.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

/**
 * The sedentary reminder as the settings screen shows it: two time windows, the gap code
 * (1..4 = 15/30/45/60 min), the switch and the weekdays. Kept in its own preferences.
 */
public class LongSittingInfo {
    private static final String PF = "long_sitting";
    public int s_hour1 = 9, s_min1, e_hour1 = 12, e_min1;
    public int s_hour2 = 14, s_min2, e_hour2 = 18, e_min2;
    public int remindGap = 2;
    public boolean open;
    public String valueArray = "1,2,3,4,5";

    public void setValue(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PF, Context.MODE_PRIVATE);
        s_hour1 = sp.getInt("s_hour1", s_hour1);
        s_min1 = sp.getInt("s_min1", s_min1);
        e_hour1 = sp.getInt("e_hour1", e_hour1);
        e_min1 = sp.getInt("e_min1", e_min1);
        s_hour2 = sp.getInt("s_hour2", s_hour2);
        s_min2 = sp.getInt("s_min2", s_min2);
        e_hour2 = sp.getInt("e_hour2", e_hour2);
        e_min2 = sp.getInt("e_min2", e_min2);
        remindGap = sp.getInt("remindGap", remindGap);
        open = sp.getBoolean("open", open);
        valueArray = sp.getString("valueArray", valueArray);
    }

    public void saveValue(Context context) {
        context.getSharedPreferences(PF, Context.MODE_PRIVATE).edit()
                .putInt("s_hour1", s_hour1).putInt("s_min1", s_min1)
                .putInt("e_hour1", e_hour1).putInt("e_min1", e_min1)
                .putInt("s_hour2", s_hour2).putInt("s_min2", s_min2)
                .putInt("e_hour2", e_hour2).putInt("e_min2", e_min2)
                .putInt("remindGap", remindGap).putBoolean("open", open)
                .putString("valueArray", valueArray).apply();
    }

    public String getTime1() {
        return hhmm(s_hour1, s_min1);
    }

    public String getTime2() {
        return hhmm(e_hour1, e_min1);
    }

    public String getTime3() {
        return hhmm(s_hour2, s_min2);
    }

    public String getTime4() {
        return hhmm(e_hour2, e_min2);
    }

    private static String hhmm(int h, int m) {
        return String.format(Locale.US, "%02d:%02d", h, m);
    }
}
