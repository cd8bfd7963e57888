/*
 * Opens the app's single SQLite file and creates six tables in it the first time it is opened.
 * getInstance keeps one writable SQLiteDatabase in a static field and hands the same object to
 * every caller. It opens a new one only when none exists, the old one has been closed, or the
 * application context differs. Upload and measurement columns with DEFAULT values take those
 * values on insert unless the writer sets them.
 */
package com.zalderia.health.tools;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local database. Times are ms, the *Format/timeFormet columns the day "yyyy-MM-dd" (hrv:
 * the record's "yyyy-MM-dd HH:mm:ss"), timeStr and the hhmm/Formet columns "HH:mm". The
 * Bluetooth layer writes the measurements; the screens read them through each bean's setCursor.
 * The ECG screens also read hrv columns under an empty name, which the table has (nothing fills it).
 */
public class DBHelper extends SQLiteOpenHelper {
    private static final String TAG = "DBHelper";
    private static final String DB_NAME = "health.db";
    /**
     * getWritableDatabase runs onCreate only when the file does not yet exist.
     */
    private static final int VERSION = 1;
    /**
     * This field and dbContext are shared by all callers and are changed only inside the
     * synchronized getInstance.
     */
    private static SQLiteDatabase db;
    private static Context dbContext;

    private DBHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    /**
     * The open database of this application.
     */
    public static synchronized SQLiteDatabase getInstance(Context context) {
        // Holding the application context rather than the caller's keeps no activity alive through
        // the static field, and it gives one stable value to compare against dbContext.
        Context app = context.getApplicationContext();
        if (db == null || !db.isOpen() || dbContext != app) {
            // The helper is not kept; only the database it opens is. If any caller closes the
            // database, the next call opens a new one through a new helper.
            db = new DBHelper(app).getWritableDatabase();
            dbContext = app;
        }
        return db;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // One spo2 row carries several readings at once; tempDouble defaults to 15 while the other
        // numeric columns default to 0.
        db.execSQL("CREATE TABLE spo2 (id INTEGER PRIMARY KEY AUTOINCREMENT, stime INTEGER, stimeFormat TEXT,"
                + " hour INTEGER, timeStr TEXT, SPo2 INTEGER DEFAULT 0, hrv INTEGER DEFAULT 0, cvrr INTEGER DEFAULT 0,"
                + " breathPer INTEGER DEFAULT 0, tempInteger INTEGER DEFAULT 0, tempDouble INTEGER DEFAULT 15,"
                + " bloodSugar INTEGER DEFAULT 0, isUpload INTEGER DEFAULT 0, isHrvUpload INTEGER DEFAULT 0,"
                + " isBreathPerUpload INTEGER DEFAULT 0, isTempUpload INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE heart (id INTEGER PRIMARY KEY AUTOINCREMENT, rtime INTEGER, rtimeFormat TEXT,"
                + " hour INTEGER, timeStr TEXT, heartTimes INTEGER, isUpload INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE blood (id INTEGER PRIMARY KEY AUTOINCREMENT, rtime INTEGER, rtimeFormat TEXT,"
                + " hour INTEGER, timeStr TEXT, SBP INTEGER, DBP INTEGER, isUpload INTEGER DEFAULT 0)");
        // Sleep and sport rows span a begin and end time instead of a single stime/rtime plus
        // hour.
        db.execSQL("CREATE TABLE sleep (id INTEGER PRIMARY KEY AUTOINCREMENT, beginTime INTEGER, endTime INTEGER,"
                + " timeFormet TEXT, beginFormet TEXT, endFormet TEXT, dsTimes INTEGER DEFAULT 0,"
                + " qsTimes INTEGER DEFAULT 0, dsCount INTEGER DEFAULT 0, qsCount INTEGER DEFAULT 0, mlist TEXT,"
                + " isUpload INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE sport (id INTEGER PRIMARY KEY AUTOINCREMENT, begindate INTEGER, enddate INTEGER,"
                + " timeFormet TEXT, beginhhmm TEXT, endhhmm TEXT, hour INTEGER, step INTEGER, des INTEGER,"
                + " cakl INTEGER, isUpload INTEGER DEFAULT 0)");
        // Unlike the other tables, hrv has no ms time column and no hour or timeStr, so it can be
        // keyed by day only through its text stimeFormat.
        db.execSQL("CREATE TABLE hrv (id INTEGER PRIMARY KEY AUTOINCREMENT, stimeFormat TEXT, heart INTEGER,"
                + " bp INTEGER, hrv INTEGER, maxBP INTEGER, minBP INTEGER, afflag INTEGER, qrstype INTEGER,"
                + " age INTEGER, sex INTEGER, \"\" TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
