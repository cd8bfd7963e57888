package com.zalderia.health.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One segment of a sleep record: its start (ms), its length (s) and its type (1 = deep sleep).
 */
public class SleepMegInfo {
    public long stime;
    public int sleepLong;
    public int sleepType;

    /**
     * The segment as the JSON object that the sleep table's mlist column and the upload hold.
     */
    public Object objectToDictionary() {
        JSONObject o = new JSONObject();
        try {
            o.put("stime", stime);
            o.put("sleepLong", sleepLong);
            o.put("sleepType", sleepType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o;
    }
}
