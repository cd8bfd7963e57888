/*
 * Holds one spot-measurement row, filled either from a cursor or from one of the friend-care
 * beans. setCursor copies every column of the current row by name. Each friend-care setter fills
 * the time fields through setTime and then sets one measurement, leaving the others as they were,
 * so a fresh object holds zeros for the rest.
 */
package com.zalderia.health.model;

import android.database.Cursor;

import com.zalderia.health.care.bean.FriendCareBloodSugarBean;
import com.zalderia.health.care.bean.FriendCareHrvBean;
import com.zalderia.health.care.bean.FriendCareRateBean;
import com.zalderia.health.care.bean.FriendCareSpo2Bean;
import com.zalderia.health.care.bean.FriendCareTempBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One spot measurement of the local table spo2, which holds SpO2, HRV, CVRR, respiratory rate,
 * temperature (tempInteger.tempDouble °C; tempDouble 15 = no reading) and blood sugar (tenths of
 * mmol/L).
 */
public class Spo2Info {
    public long stime;//毫秒
    public String stimeFormat;//yyyy-MM-dd
    public int hour;
    public String timeStr;//HH:mm
    public int SPo2;
    public int hrv;
    public int cvrr;
    public int breathPer;
    public int tempInteger;
    public int tempDouble;
    public int bloodSugar;
    public int isUpload;
    public int isHrvUpload;
    public int isBreathPerUpload;
    public int isTempUpload;

    public int getSPo2() {
        return SPo2;
    }

    public void setCursor(Cursor c) {
        stime = c.getLong(c.getColumnIndex("stime"));
        stimeFormat = c.getString(c.getColumnIndex("stimeFormat"));
        hour = c.getInt(c.getColumnIndex("hour"));
        timeStr = c.getString(c.getColumnIndex("timeStr"));
        SPo2 = c.getInt(c.getColumnIndex("SPo2"));
        hrv = c.getInt(c.getColumnIndex("hrv"));
        cvrr = c.getInt(c.getColumnIndex("cvrr"));
        breathPer = c.getInt(c.getColumnIndex("breathPer"));
        tempInteger = c.getInt(c.getColumnIndex("tempInteger"));
        tempDouble = c.getInt(c.getColumnIndex("tempDouble"));
        bloodSugar = c.getInt(c.getColumnIndex("bloodSugar"));
        isUpload = c.getInt(c.getColumnIndex("isUpload"));
        isHrvUpload = c.getInt(c.getColumnIndex("isHrvUpload"));
        isBreathPerUpload = c.getInt(c.getColumnIndex("isBreathPerUpload"));
        isTempUpload = c.getInt(c.getColumnIndex("isTempUpload"));
    }

    public void setFriendCareHrvBean(FriendCareHrvBean b) {
        setTime(b.rtime, b.hour);
        hrv = b.hrv;
    }

    public void setFriendCareSpo2Bean(FriendCareSpo2Bean b) {
        setTime(b.rtime, b.hour);
        SPo2 = b.bloodoxygen;
    }

    public void setFriendCareRateBean(FriendCareRateBean b) {
        setTime(b.rtime, b.hour);
        breathPer = b.respiratoryrate;
    }

    public void setFriendCareTempBean(FriendCareTempBean b) {
        setTime(b.rtime, b.hour);
        // Rounds to tenths and then splits the value: 36.6 °C gives 366, so tempInteger is 36 and
        // tempDouble is 6. abs keeps the decimal digit non-negative, so this path gives 0 to 9 and
        // never the no-reading value.
        int tenths = Math.round(b.temperature * 10);
        tempInteger = tenths / 10;
        tempDouble = Math.abs(tenths % 10);
    }

    public void setFriendCareBloodSugarBean(FriendCareBloodSugarBean b) {
        setTime(b.rtime, b.hour);
        // Stored in tenths: 5.6 gives 56.
        bloodSugar = Math.round(b.bloodSugar * 10);
    }

    /**
     * hour is taken from the bean as given, not worked out from rtime, and the date and time
     * strings use the device's default locale and time zone.
     */
    private void setTime(long rtime, int hour) {
        stime = rtime;
        this.hour = hour;
        // One Date feeds both formats, so the day and the HH:mm strings describe the same instant.
        Date d = new Date(rtime);
        stimeFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(d);
        timeStr = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(d);
    }
}
