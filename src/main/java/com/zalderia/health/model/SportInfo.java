/*
 * Holds one row of the sport table, which MyBleService fills from the watch's history and
 * SportSecActivity lists.
 */
package com.zalderia.health.model;

import android.database.Cursor;

/**
 * One sport segment of the local table sport.
 */
public class SportInfo {
    public long begindate;//毫秒
    public long enddate;
    public String timeFormet;//yyyy-MM-dd
    public String beginhhmm;//HH:mm
    public String endhhmm;
    public int hour;
    public int step;
    public int des;//米
    public int cakl;
    public int isUpload;

    /**
     * Reads the cursor's current row by column name, so the query must return all ten columns;
     * moving the cursor is the caller's job.
     */
    public void setCursor(Cursor c) {
        begindate = c.getLong(c.getColumnIndex("begindate"));
        enddate = c.getLong(c.getColumnIndex("enddate"));
        timeFormet = c.getString(c.getColumnIndex("timeFormet"));
        beginhhmm = c.getString(c.getColumnIndex("beginhhmm"));
        endhhmm = c.getString(c.getColumnIndex("endhhmm"));
        hour = c.getInt(c.getColumnIndex("hour"));
        step = c.getInt(c.getColumnIndex("step"));
        des = c.getInt(c.getColumnIndex("des"));
        cakl = c.getInt(c.getColumnIndex("cakl"));
        isUpload = c.getInt(c.getColumnIndex("isUpload"));
    }
}
