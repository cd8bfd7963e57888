package com.zalderia.health.model;

import android.database.Cursor;

/**
 * One blood-pressure reading of the local table blood. As the screens read it, SBP holds the
 * lower value and DBP the higher one (they show "DBP/SBP").
 */
public class BloodInfo {
    public long rtime;//毫秒
    public String rtimeFormat;//yyyy-MM-dd
    public int hour;
    public String timeStr;//HH:mm
    public int SBP;
    public int DBP;
    public int isUpload;

    /**
     * Every column must be in the query. A missing one makes getColumnIndex return -1, and the
     * read fails.
     */
    public void setCursor(Cursor c) {
        rtime = c.getLong(c.getColumnIndex("rtime"));
        rtimeFormat = c.getString(c.getColumnIndex("rtimeFormat"));
        hour = c.getInt(c.getColumnIndex("hour"));
        timeStr = c.getString(c.getColumnIndex("timeStr"));
        SBP = c.getInt(c.getColumnIndex("SBP"));
        DBP = c.getInt(c.getColumnIndex("DBP"));
        isUpload = c.getInt(c.getColumnIndex("isUpload"));
    }
}
