/*
 * Keeps the sedentary-reminder settings as one JSON string in private preferences. setValue lays
 * stored values over the current fields, so a missing entry, a missing key or text that won't
 * parse leaves the field defaults: 09:00-12:00 and 14:00-18:00, gap code 2, switched off, Monday
 * to Friday. saveValue writes every field back in one go. The getTime methods turn the window
 * bounds into display text.
 */
package com.zalderia.health.model;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * The sedentary reminder as the settings screen shows it: two time windows, the gap code
 * (1..4 = 15/30/45/60 min), the switch and the weekdays. Kept as JSON under "longsit" in the
 * "smartam" preferences, where the settings list (SetAdapter) reads the gap.
 */
public class LongSittingInfo {
    private static final String PF = "smartam";
    private static final String KEY = "longsit";
    public int s_hour1 = 9, s_min1, e_hour1 = 12, e_min1;
    public int s_hour2 = 14, s_min2, e_hour2 = 18, e_min2;
    public int remindGap = 2;
    public boolean open;
    public String valueArray = "1,2,3,4,5";

    public void setValue(Context context) {
        String json = context.getSharedPreferences(PF, Context.MODE_PRIVATE).getString(KEY, null);
        // No settings are stored yet, so the field initialisers stay in force.
        if (json == null) {
            return;
        }
        try {
            // Malformed text throws here, before any field is touched, so the object keeps its
            // earlier values.
            JSONObject o = new JSONObject(json);
            s_hour1 = o.optInt("s_hour1", s_hour1);
            s_min1 = o.optInt("s_min1", s_min1);
            e_hour1 = o.optInt("e_hour1", e_hour1);
            e_min1 = o.optInt("e_min1", e_min1);
            s_hour2 = o.optInt("s_hour2", s_hour2);
            s_min2 = o.optInt("s_min2", s_min2);
            e_hour2 = o.optInt("e_hour2", e_hour2);
            e_min2 = o.optInt("e_min2", e_min2);
            remindGap = o.optInt("remindGap", remindGap);
            open = o.optBoolean("open", open);
            valueArray = o.optString("valueArray", valueArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void saveValue(Context context) {
        try {
            JSONObject o = new JSONObject()
                    .put("s_hour1", s_hour1).put("s_min1", s_min1)
                    .put("e_hour1", e_hour1).put("e_min1", e_min1)
                    .put("s_hour2", s_hour2).put("s_min2", s_min2)
                    .put("e_hour2", e_hour2).put("e_min2", e_min2)
                    .put("remindGap", remindGap).put("open", open)
                    .put("valueArray", valueArray);
            // apply() updates the preferences in memory at once and writes them to disk in the
            // background.
            context.getSharedPreferences(PF, Context.MODE_PRIVATE).edit().putString(KEY, o.toString()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * getTime1 and getTime2 are the start and end of the first window, and getTime3 and getTime4
     * are those of the second.
     */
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
        // Locale.US keeps the digits ASCII; for example, hour 9 and minute 5 give "09:05".
        return String.format(Locale.US, "%02d:%02d", h, m);
    }
}
