/*
 * Holds one heart-rate row, and setCursor copies the columns of the row the cursor points at,
 * looking each one up by name.
 */
package com.zalderia.health.model;

import android.database.Cursor;

/**
 * One heart-rate reading of the local table heart.
 */
public class HeartInfo {
    public long rtime;//毫秒
    public String rtimeFormat;//yyyy-MM-dd
    public int hour;
    public String timeStr;//HH:mm
    public int heartTimes;
    public int isUpload;

    /**
     * The cursor must already be moved to a row, and it is only read here, never moved or closed.
     */
    public void setCursor(Cursor c) {
        rtime = c.getLong(c.getColumnIndex("rtime"));
        rtimeFormat = c.getString(c.getColumnIndex("rtimeFormat"));
        hour = c.getInt(c.getColumnIndex("hour"));
        timeStr = c.getString(c.getColumnIndex("timeStr"));
        heartTimes = c.getInt(c.getColumnIndex("heartTimes"));
        isUpload = c.getInt(c.getColumnIndex("isUpload"));
    }
}
