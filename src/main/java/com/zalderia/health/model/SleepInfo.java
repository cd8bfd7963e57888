/*
 * Loads one sleep row from a cursor, including its segment list, which is parsed from the JSON
 * text in the mlist column. The plain columns are read by name from the cursor's current row, and
 * the segment list is then rebuilt as SleepMegInfo objects. toString gives a short one-line
 * summary for logs.
 */
package com.zalderia.health.model;

import android.database.Cursor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One sleep record of the local table sleep; its segments are kept in the mlist column as a JSON
 * array of {stime, sleepLong, sleepType}.
 */
public class SleepInfo {
    public long beginTime;//毫秒
    public long endTime;
    public String timeFormet;//yyyy-MM-dd
    public String beginFormet;//HH:mm
    public String endFormet;
    public int dsTimes;//深睡秒数
    public int qsTimes;//浅睡秒数
    public int dsCount;
    public int qsCount;
    public int isUpload;
    public List<SleepMegInfo> mlist = new ArrayList<>();

    public void setCursor(Cursor c) {
        beginTime = c.getLong(c.getColumnIndex("beginTime"));
        endTime = c.getLong(c.getColumnIndex("endTime"));
        timeFormet = c.getString(c.getColumnIndex("timeFormet"));
        beginFormet = c.getString(c.getColumnIndex("beginFormet"));
        endFormet = c.getString(c.getColumnIndex("endFormet"));
        dsTimes = c.getInt(c.getColumnIndex("dsTimes"));
        qsTimes = c.getInt(c.getColumnIndex("qsTimes"));
        dsCount = c.getInt(c.getColumnIndex("dsCount"));
        qsCount = c.getInt(c.getColumnIndex("qsCount"));
        isUpload = c.getInt(c.getColumnIndex("isUpload"));
        // Clearing first lets one object be reused across rows without piling up segments.
        mlist.clear();
        String json = c.getString(c.getColumnIndex("mlist"));
        // A null or empty column leaves an empty list.
        if (json == null || json.isEmpty()) return;
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                SleepMegInfo meg = new SleepMegInfo();
                meg.stime = o.getLong("stime");
                meg.sleepLong = o.getInt("sleepLong");
                meg.sleepType = o.getInt("sleepType");
                mlist.add(meg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows only the number of segments, not their contents.
     */
    @Override
    public String toString() {
        return "SleepInfo{" + timeFormet + " " + beginFormet + "-" + endFormet + ", ds=" + dsTimes
                + ", qs=" + qsTimes + ", segments=" + mlist.size() + "}";
    }
}
