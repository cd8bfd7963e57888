package com.zalderia.health.tools;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.google.gson.Gson;
import com.zalderia.health.care.bean.FriendCareDataBean;
import com.zalderia.health.model.HistorySleepResponse;
import com.zalderia.health.model.HistorySportResponse;
import com.zalderia.health.standin.StandIns;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DBUploadHelperTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        StandIns.start(app);
    }

    @After
    public void tearDown() {
        StandIns.stop();
    }

    private String read(String url, String devId, String day) {
        return HttpUtilsTest.await(c -> HttpUtils.getInstance().postMsgAsynHttp(app, url, HttpUtilsTest.form("userId", devId, "day", day), c));
    }

    private static Object[] values(Object... v) {
        return v;
    }

    @Test
    public void syncedRecordsArriveAndTheCareReadsReturnThem() throws Exception {
        // a signed-in user whose watch measures SpO2, HRV, breathing and temperature
        MySharedPf.getInstance(app).setUid("100007");
        for (String key : new String[]{"isHasBloodOxygen", "isHasHrv", "isHasRespiratoryRate", "isHasTemp"}) {
            SupportFunctionSPUtils.put(app, key, 1);
        }
        long t = System.currentTimeMillis() - 60000;
        String day = Tools.transformNowTime(t);
        SQLiteDatabase db = DBHelper.getInstance(app);
        db.execSQL("INSERT INTO sport (begindate, enddate, timeFormet, hour, step, des, cakl) VALUES (?,?,?,?,?,?,?)",
                values(t, t + 1000, day, 9, 1200, 900, 50));
        db.execSQL("INSERT INTO sleep (beginTime, endTime, timeFormet, dsTimes, qsTimes, mlist) VALUES (?,?,?,?,?,?)",
                values(t, t + 3600000, day, 1800, 1800, "[{\"stime\":" + t + ",\"sleepLong\":1800,\"sleepType\":1}]"));
        db.execSQL("INSERT INTO heart (rtime, rtimeFormat, hour, heartTimes) VALUES (?,?,?,?)", values(t, day, 9, 71));
        db.execSQL("INSERT INTO blood (rtime, rtimeFormat, hour, SBP, DBP) VALUES (?,?,?,?,?)", values(t, day, 9, 80, 120));
        db.execSQL("INSERT INTO spo2 (stime, stimeFormat, hour, SPo2, hrv, breathPer, tempInteger, tempDouble) VALUES (?,?,?,?,?,?,?,?)",
                values(t, day, 9, 97, 45, 16, 36, 5));

        DBUploadHelper.getInstance(app).uploadLocalSportData();
        long end = System.currentTimeMillis() + 20000;
        while (!DBUploadHelper.isUploadingOver) {
            assertTrue("upload not over", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
        }

        Gson gson = new Gson();
        JSONObject sport = new JSONArray(gson.fromJson(read(NetTools.SPORTDAYURL, "100007", day), HistorySportResponse.class).data.get(0).mlist).getJSONObject(0);
        assertEquals(1200, sport.getInt("step"));
        HistorySleepResponse.SleepBean sleep = gson.fromJson(read(NetTools.SLEEPDAYURL, "100007", day), HistorySleepResponse.class).data.get(0);
        assertEquals(t / 1000 * 1000, Tools.getTime(sleep.beginTime));
        assertEquals(t / 1000, new JSONArray(sleep.mlist).getJSONObject(0).getLong("stime"));
        assertEquals(71, new JSONArray(new JSONObject(read(NetTools.HEARTDAYURL, "100007", day)).getJSONArray("data").getJSONObject(0).getString("mlist")).getJSONObject(0).getInt("heartTimes"));
        assertEquals(120, new JSONArray(new JSONObject(read(NetTools.BLOODDAYURL, "100007", day)).getJSONArray("data").getJSONObject(0).getString("mlist")).getJSONObject(0).getInt("DBP"));
        String[][] spo2 = {{NetTools.BLOODOXYGENDAYURL, "bloodoxygen", "97"}, {NetTools.HRVDAYURL, "hrv", "45"},
                {NetTools.RESPIRATORYRATEDAYURL, "respiratoryrate", "16"}, {NetTools.TEMPERATUREDAYURL, "temperature", "36.5"}};
        for (String[] kind : spo2) {
            FriendCareDataBean bean = gson.fromJson(read(kind[0], "100007", day), FriendCareDataBean.class);
            JSONObject item = new JSONArray(bean.data.get(0).mlist).getJSONObject(0);
            assertEquals(kind[1], Double.parseDouble(kind[2]), item.getDouble(kind[1]), 0.001);
            assertEquals(t, item.getLong("rtime"));
        }
        JSONObject mode = new JSONObject(HttpUtilsTest.await(c -> HttpUtils.getInstance().postMsgAsynHttp(app, NetTools.CHECKBYDEVIDURL, HttpUtilsTest.form("devId", "100007"), c))).getJSONObject("data");
        assertEquals(1, mode.getInt("temperature"));
        assertEquals(0, mode.getInt("heartLine"));

        // the rows are marked as sent
        try (Cursor c = db.rawQuery("select isUpload, isHrvUpload, isBreathPerUpload, isTempUpload from spo2", null)) {
            assertTrue(c.moveToFirst());
            for (int i = 0; i < 4; i++) {
                assertEquals(1, c.getInt(i));
            }
        }
        try (Cursor c = db.rawQuery("select isUpload from sport", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getInt(0));
        }
    }
}
