package com.zalderia.health.tools;

import android.app.Application;
import android.os.Looper;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.google.gson.Gson;
import com.zalderia.health.MainActivity;
import com.zalderia.health.model.HistoryHeartResponse;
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
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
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
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        StandIns.start(app);
    }

    @After
    public void tearDown() {
        StandIns.stop();
    }

    interface Request {
        void send(HttpUtils.HttpCallback callback);
    }

    /**
     * Sends a request and runs the main looper until its callback comes; returns what it got.
     */
    static String await(Request request) {
        final String[] result = new String[1];
        final boolean[] done = new boolean[1];
        request.send(r -> {
            assertTrue(Looper.myLooper() == Looper.getMainLooper());
            result[0] = r;
            done[0] = true;
        });
        long end = System.currentTimeMillis() + 10000;
        while (!done[0]) {
            assertTrue("no answer", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
        }
        return result[0];
    }

    static Map<String, Object> form(Object... keysAndValues) {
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
        assertEquals("1", await(c -> HttpUtils.getInstance().postMsgAsynHttp(100, app, NetTools.LOGIN, guest, c)));
        assertNull("unknown user without the flag", post(NetTools.LOGIN, "username", "guest-1", "password", "12345678"));
        assertNull("missing field", post(NetTools.REGISTER, "username", "guest-1", "password", "12345678"));
        JSONObject registered = new JSONObject(post(NetTools.REGISTER, "username", "guest-1", "password", "12345678", "vcode", "223355", "device", "2"));
        String devId = registered.getJSONObject("data").getString("devId");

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

        StandIns.stop();
        assertNull("no server", post(NetTools.FRIENDLISTURL, "token", "x"));
    }

    @Test
    public void avatarUploadCarriesTheTokenAndIsServed() throws Exception {
        JSONObject user = new JSONObject(post(NetTools.REGISTER, "username", "13800000001", "password", "pw", "vcode", "1"));
        SPUtils.put(app, "token", user.getJSONObject("data").getString("token"));
        File image = new File(app.getCacheDir(), "head.jpg");
        Files.write(image.toPath(), "not really a jpeg".getBytes("UTF-8"));
        assertNotNull(await(c -> HttpUtils.getInstance().upload(app, NetTools.UPLOADAVATARURL, "headImg", image, c)));

        String headimg = new JSONObject(post(NetTools.LOGIN, "username", "13800000001", "password", "pw"))
                .getJSONObject("data").getString("headimg");
        assertEquals("not really a jpeg", await(c -> HttpUtils.getInstance().getMsgAsynHttp(app, headimg, null, c)));
    }

    @Test
    public void firmwareAndAppUpdateAreChecked() throws Exception {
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
        NSDictionary plist = (NSDictionary) PropertyListParser.parse(new File(DownloadUtil.get().filePath));
        assertTrue(plist.get("url").toJavaObject().toString().endsWith("/firmware/E66C.zip"));
        assertEquals("2", plist.get("bNo").toJavaObject().toString());

        // the update check of the About screen: the newer release is offered, the ECG flag kept
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        UpdateVersionService.getInstance().checkUpdate(NetTools.UPDATEVERSIONURL, activity, true);
        long end = System.currentTimeMillis() + 10000;
        while (ShadowAlertDialog.getLatestAlertDialog() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
        }
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("true", Tools.readString("ECGUPLOADENABLE", app, "none"));
    }
}
