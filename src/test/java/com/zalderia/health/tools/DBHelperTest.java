package com.zalderia.health.tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalderia.health.model.SleepInfo;
import com.zalderia.health.model.Spo2Info;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/**
 * Rows written through db are read back through a fresh getInstance call, so both must reach the
 * same database.
 */
@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void rowsComeBackThroughTheBeansAndTheUploadFlagIsSet() {
        SQLiteDatabase db = DBHelper.getInstance(context);
        ContentValues v = new ContentValues();
        v.put("stime", 1700000000000L);
        v.put("stimeFormat", "2023-11-14");
        v.put("timeStr", "22:13");
        v.put("SPo2", 97);
        // Temperature is stored as two integers; 36 and 5 come back as 36.5 from the temperature
        // day request in HttpUtilsTest.
        v.put("tempInteger", 36);
        v.put("tempDouble", 5);
        db.insert("spo2", null, v);
        ContentValues s = new ContentValues();
        s.put("beginTime", 1700000000000L);
        s.put("timeFormet", "2023-11-14");
        s.put("beginFormet", "22:13");
        s.put("endFormet", "06:40");
        s.put("mlist", "[{\"stime\":1700000000000,\"sleepLong\":1800,\"sleepType\":1}]");
        db.insert("sleep", null, s);

        // the statements as the screens and DBUploadHelper give them
        Cursor c = DBHelper.getInstance(context).rawQuery("select * from spo2  where stimeFormat=? order by stime asc", new String[]{"2023-11-14"});
        c.moveToNext();
        Spo2Info info = new Spo2Info();
        info.setCursor(c);
        c.close();
        assertEquals(97, info.getSPo2());
        assertEquals(5, info.tempDouble);
        assertEquals("22:13", info.timeStr);
        // isUpload is never inserted, so 0 here is the column's value for a new row.
        assertEquals(0, info.isUpload);
        // The flag is set by stime, so every row sharing that stime is marked, not just this one.
        DBHelper.getInstance(context).execSQL("UPDATE spo2 set isUpload='1' where stime='" + info.stime + "'");
        c = db.rawQuery("select * from spo2  where stimeFormat=? order by stime desc", new String[]{"2023-11-14"});
        c.moveToNext();
        info.setCursor(c);
        c.close();
        assertEquals(1, info.isUpload);

        c = db.rawQuery("select * from sleep where timeFormet=? order by endTime asc", new String[]{"2023-11-14"});
        c.moveToNext();
        SleepInfo sleep = new SleepInfo();
        sleep.setCursor(c);
        c.close();
        assertEquals(1, sleep.mlist.size());
        assertEquals(1800, sleep.mlist.get(0).sleepLong);
        assertEquals(1, sleep.mlist.get(0).sleepType);

        // The hrv row keeps its numbers as quoted text and is read back with getString.
        db.execSQL("INSERT INTO hrv (stimeFormat,heart,bp,hrv,maxBP,minBP, afflag, qrstype, age, sex) VALUES "
                + "('2023-11-14 22:13:00','72','0','45','0','0','0','1','30','1')");
        c = db.rawQuery("select * from hrv where stimeFormat=? order by stimeFormat asc", new String[]{"2023-11-14 22:13:00"});
        c.moveToNext();
        assertEquals("45", c.getString(c.getColumnIndex("hrv")));
        c.close();
    }
}
