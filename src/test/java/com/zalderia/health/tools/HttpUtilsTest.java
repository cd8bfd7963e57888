package com.zalderia.health.tools;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;
import com.zalderia.health.MainActivity;
import com.zalderia.health.R;
import com.zalderia.health.care.bean.FriendCareDataBean;
import com.zalderia.health.model.HistoryHeartResponse;
import com.zalderia.health.model.HistorySleepResponse;
import com.zalderia.health.model.HistorySportResponse;
import com.zalderia.health.standin.StandIns;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        // the upload chain's singleton keeps the application of the test that made it
        Field helper = DBUploadHelper.class.getDeclaredField("dbUploadHelper");
        helper.setAccessible(true);
        helper.set(null, null);
        app = RuntimeEnvironment.getApplication();
        // Stopped in tearDown; the JSON upload test stops it early to see requests fail.
        StandIns.start(app);
    }

    @After
    public void tearDown() {
        StandIns.stop();
    }

    /**
     * Lets a lambda start any HttpUtils call with the callback that await supplies.
     */
    interface Request {
        void send(HttpUtils.HttpCallback callback);
    }

    /**
     * Sends a request and runs the main looper until its callback comes; returns what it got.
     */
    static String await(Request request) {
        // One-element arrays, because the lambda can only capture effectively final locals.
        final String[] result = new String[1];
        final boolean[] done = new boolean[1];
        request.send(r -> {
            // Callbacks must arrive on the main thread, so nothing comes until its looper is idled
            // below.
            assertTrue(Looper.myLooper() == Looper.getMainLooper());
            result[0] = r;
            done[0] = true;
        });
        // Wall-clock bound of 10 seconds; each pass moves the looper on 10 ms.
        long end = System.currentTimeMillis() + 10000;
        while (!done[0]) {
            assertTrue("no answer", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
        }
        return result[0];
    }

    static Map<String, Object> form(Object... keysAndValues) {
        // Arguments are key, value pairs; a null value is kept, an odd count throws, a repeated
        // key keeps its last value.
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    String post(String url, Object... keysAndValues) {
        return await(c -> HttpUtils.getInstance().postMsgAsynHttp(app, url, form(keysAndValues), c));
    }

    @Test
    public void guestLoginRegistersAnUnknownUserThenSignsIn() throws Exception {
        Map<String, Object> guest = form("username", "guest-1", "password", "12345678");
        // With the leading argument an unknown user is registered and the answer is "1"; without
        // it the same login gives null.
        assertEquals("1", await(c -> HttpUtils.getInstance().postMsgAsynHttp(100, app, NetTools.LOGIN, guest, c)));
        assertNull("unknown user without the flag", post(NetTools.LOGIN, "username", "guest-1", "password", "12345678"));
        assertNull("missing field", post(NetTools.REGISTER, "username", "guest-1", "password", "12345678"));
        // Registration needs vcode; without it the answer is null.
        JSONObject registered = new JSONObject(post(NetTools.REGISTER, "username", "guest-1", "password", "12345678", "vcode", "223355", "device", "2"));
        String devId = registered.getJSONObject("data").getString("devId");

        // The later login must return the devId that registration gave.
        JSONObject login = new JSONObject(await(c -> HttpUtils.getInstance().postMsgAsynHttp(100, app, NetTools.LOGIN, guest, c)));
        assertEquals(devId, login.getJSONObject("data").getString("devId"));
        assertEquals("guest-1", login.getJSONObject("data").getString("username"));
        assertNull("wrong password", post(NetTools.LOGIN, "username", "guest-1", "password", "wrong"));
    }

    @Test
    public void jsonUploadsAreReadBackAndFailuresGiveNull() throws Exception {
        long time = System.currentTimeMillis();
        String json = "[{\"hour\":9,\"rtime\":" + time + ",\"heartTimes\":72,\"userId\":\"100009\"}]";
        assertNotNull(await(c -> HttpUtils.getInstance().postJsonMsgAsynHttp(app, NetTools.UPHEART, json, c)));
        // The day key is the upload's rtime as yyyy-MM-dd in the default time zone.
        String day = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(time));
        HistoryHeartResponse heart = new Gson().fromJson(post(NetTools.HEARTDAYURL, "userId", "100009", "day", day), HistoryHeartResponse.class);
        JSONObject item = new JSONArray(heart.data.get(0).mlist).getJSONObject(0);
        assertEquals(72, item.getInt("heartTimes"));
        assertEquals(time, item.getLong("rtime"));

        // a null value is left out of the form; the reply of a GET is handed on as it is
        assertNotNull(post(NetTools.UPMAC, "mac", "AA:BB", "version", null, "upStatus", "20"));
        assertEquals(20, new JSONObject(post(NetTools.SELECTMAC, "mac", "AA:BB")).getJSONObject("data").getInt("upStatus"));
        String xml = await(c -> HttpUtils.getInstance().getMsgAsynHttp(app, NetTools.UPDATEVERSIONURL, null, c));
        assertTrue(xml.contains("<versionCode>"));

        // With the server gone the callback still fires, with null; if it never fired, await would
        // fail on its 10 second bound.
        StandIns.stop();
        assertNull("no server", post(NetTools.FRIENDLISTURL, "token", "x"));
    }

    @Test
    public void avatarUploadCarriesTheTokenAndIsServed() throws Exception {
        JSONObject user = new JSONObject(post(NetTools.REGISTER, "username", "13800000001", "password", "pw", "vcode", "1"));
        // Stored where the upload takes its token from, so it must be set before the call.
        SPUtils.put(app, "token", user.getJSONObject("data").getString("token"));
        File image = new File(app.getCacheDir(), "head.jpg");
        Files.write(image.toPath(), "not really a jpeg".getBytes("UTF-8"));
        assertNotNull(await(c -> HttpUtils.getInstance().upload(app, NetTools.UPLOADAVATARURL, "headImg", image, c)));

        String headimg = new JSONObject(post(NetTools.LOGIN, "username", "13800000001", "password", "pw"))
                .getJSONObject("data").getString("headimg");
        // headimg is a full URL; its GET returns the uploaded bytes unchanged.
        assertEquals("not really a jpeg", await(c -> HttpUtils.getInstance().getMsgAsynHttp(app, headimg, null, c)));
    }

    @Test
    public void firmwareAndAppUpdateAreChecked() throws Exception {
        // The latch is awaited without idling the main looper, so the listener must be called from
        // another thread or the wait times out.
        CountDownLatch done = new CountDownLatch(1);
        final boolean[] ok = new boolean[1];
        DownloadUtil.get().download(NetTools.getFirmwareurl() + "E66C.plist", "health", new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess() {
                ok[0] = true;
                done.countDown();
            }

            @Override
            public void onDownloading(int progress) {
            }

            @Override
            public void onDownloadFailed() {
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertTrue(ok[0]);
        // filePath names the file the download just wrote.
        NSDictionary plist = (NSDictionary) PropertyListParser.parse(new File(DownloadUtil.get().filePath));
        assertTrue(plist.get("url").toJavaObject().toString().endsWith("/firmware/E66C.zip"));
        assertEquals("5", plist.get("bNo").toJavaObject().toString());

        // the update check of the About screen: the newer release is offered, the ECG flag kept
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        UpdateVersionService.getInstance().checkUpdate(NetTools.UPDATEVERSIONURL, activity, true);
        long end = System.currentTimeMillis() + 10000;
        while (ShadowAlertDialog.getLatestAlertDialog() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
        }
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The default "none" tells an unset flag from a stored "false".
        assertEquals("true", Tools.readString("ECGUPLOADENABLE", app, "none"));
        main.pause().stop().destroy();
    }

    @Test
    public void anUpdateDocumentWithoutThisFlavoursCodeOffersNoUpdate() throws Exception {
        byte[] xml = "<update><versionCode>3</versionCode></update>".getBytes("UTF-8");
        // Port 0 lets the system choose a free port on the loopback address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, xml.length);
            exchange.getResponseBody().write(xml);
            exchange.close();
        });
        server.start();
        try {
            UpdateVersionService.getInstance().checkUpdate("http://127.0.0.1:" + server.getAddress().getPort() + "/app_version.xml", app, true);
            String latest = app.getString(R.string.update_version_loast);
            long end = System.currentTimeMillis() + 10000;
            // The toast is the only sign the check has ended; no alert dialog may follow it.
            while (!ShadowToast.showedToast(latest)) {
                assertTrue("no answer", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            }
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        } finally {
            // Stops the server even when an assertion fails.
            server.stop(0);
        }
    }

    private String read(String url, String devId, String day) {
        return post(url, "userId", devId, "day", day);
    }

    /**
     * Turns the arguments into the Object[] that execSQL binds.
     */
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
        // isUploadingOver is a static flag, polled with a 20 second bound while the looper runs.
        while (!DBUploadHelper.isUploadingOver) {
            assertTrue("upload not over", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
        }

        Gson gson = new Gson();
        JSONObject sport = new JSONArray(gson.fromJson(read(NetTools.SPORTDAYURL, "100007", day), HistorySportResponse.class).data.get(0).mlist).getJSONObject(0);
        assertEquals(1200, sport.getInt("step"));
        HistorySleepResponse.SleepBean sleep = gson.fromJson(read(NetTools.SLEEPDAYURL, "100007", day), HistorySleepResponse.class).data.get(0);
        // Sleep comes back in whole seconds: with t = 1700000000123, beginTime reads 1700000000000
        // and the mlist stime 1700000000, while the other kinds keep rtime in milliseconds.
        assertEquals(t / 1000 * 1000, Tools.getTime(sleep.beginTime));
        assertEquals(t / 1000, new JSONArray(sleep.mlist).getJSONObject(0).getLong("stime"));
        assertEquals(71, new JSONArray(new JSONObject(read(NetTools.HEARTDAYURL, "100007", day)).getJSONArray("data").getJSONObject(0).getString("mlist")).getJSONObject(0).getInt("heartTimes"));
        assertEquals(120, new JSONArray(new JSONObject(read(NetTools.BLOODDAYURL, "100007", day)).getJSONArray("data").getJSONObject(0).getString("mlist")).getJSONObject(0).getInt("DBP"));
        // Each row is day URL, field, expected value; temperature 36 and 5 reads back as 36.5.
        String[][] spo2 = {{NetTools.BLOODOXYGENDAYURL, "bloodoxygen", "97"}, {NetTools.HRVDAYURL, "hrv", "45"},
                {NetTools.RESPIRATORYRATEDAYURL, "respiratoryrate", "16"}, {NetTools.TEMPERATUREDAYURL, "temperature", "36.5"}};
        for (String[] kind : spo2) {
            FriendCareDataBean bean = gson.fromJson(read(kind[0], "100007", day), FriendCareDataBean.class);
            JSONObject item = new JSONArray(bean.data.get(0).mlist).getJSONObject(0);
            // The 0.001 tolerance absorbs floating-point rounding of the decimal reading.
            assertEquals(kind[1], Double.parseDouble(kind[2]), item.getDouble(kind[1]), 0.001);
            assertEquals(t, item.getLong("rtime"));
        }
        JSONObject mode = new JSONObject(await(c -> HttpUtils.getInstance().postMsgAsynHttp(app, NetTools.CHECKBYDEVIDURL, form("devId", "100007"), c))).getJSONObject("data");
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

    @Test
    public void theUploadIsOverOnlyWhenEveryDaysTemperatureIsSent() {
        MySharedPf.getInstance(app).setUid("100008");
        SupportFunctionSPUtils.put(app, "isHasTemp", 1);
        long t = System.currentTimeMillis() - 60000;
        // Two rows a day apart fall on different stimeFormat days; isUploadingOver must wait for
        // both.
        for (long time : new long[]{t, t - 24 * 3600000L}) {
            DBHelper.getInstance(app).execSQL("INSERT INTO spo2 (stime, stimeFormat, hour, tempInteger, tempDouble) VALUES (?,?,?,?,?)",
                    values(time, Tools.transformNowTime(time), 9, 36, 5));
        }

        DBUploadHelper.getInstance(app).uploadLocalSportData();
        long end = System.currentTimeMillis() + 20000;
        while (!DBUploadHelper.isUploadingOver) {
            assertTrue("upload not over", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
        }
        // No row may keep isTempUpload 0 once the upload is over.
        try (Cursor c = DBHelper.getInstance(app).rawQuery("select * from spo2 where isTempUpload=0", null)) {
            assertEquals(0, c.getCount());
        }
    }
}
