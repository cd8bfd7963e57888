/*
 * Runs the ECG screens through Robolectric against the Watch from StandIns: a live measurement on
 * HeartLineActivity, the watch's records on HeartListActivity with their analysis, trace and image
 * save, and the login check for the trend page. setUp resets the static Bluetooth state and
 * observers before starting StandIns, so each test that needs the watch links it through connect()
 * from a fresh handler. The test registers itself on the default EventBus and collects each
 * ECGData posted, which lets the live test count the records sent. Time moves by idling the main
 * looper; runUntil also sleeps so the screens' worker threads can progress.
 */
package com.zalderia.health.one;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jni.ecganaly.AIDataBean;
import com.zalderia.health.R;
import com.zalderia.health.aidiagnosis.AIDiagnosisActivity;
import com.zalderia.health.aidiagnosis.AIWebActivity;
import com.zalderia.health.event.ECGData;
import com.zalderia.health.observer.SubObserver;
import com.zalderia.health.standin.StandIns;
import com.zalderia.health.standin.Watch;
import com.zalderia.health.tools.BleHandler;
import com.zalderia.health.tools.DBHelper;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.tools.UserUdid;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ECG jobs against the watch stand-in: the live measurement, the records held by the watch,
 * one record's trace saved as an image, the AI analysis and the trend page.
 */
@RunWith(RobolectricTestRunner.class)
public class EcgJobsTest {
    private Application app;
    private Watch watch;
    /**
     * The ECGData events seen in one test, filled by onECGData and checked only as a count.
     */
    private final List<Object> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // the Bluetooth layer's singleton outlives one test's application
        Field field = BleHandler.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
        BleHandler.iscon = false;
        SubObserver.getInstance().deleteObservers();
        app = RuntimeEnvironment.getApplication();
        StandIns.start(app);
        watch = StandIns.watch();
        // Unregistered in tearDown; otherwise the default bus would keep delivering to this test
        // object in later tests.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        StandIns.stop();
    }

    /**
     * With no thread mode given, EventBus delivers on the posting thread, so events is added to
     * from whichever thread posts ECGData.
     */
    @Subscribe
    public void onECGData(ECGData event) {
        events.add(event);
    }

    @Test
    public void liveMeasurementShowsTheStreamThenStoresTheRecordAndOpensItsAnalysis() {
        connect();
        HeartLineActivity activity = Robolectric.buildActivity(HeartLineActivity.class).setup().get();
        // beginBtn, then beginGo, start the measurement; run(40) lets 40 seconds of looper time
        // pass so the stream can fill the trace.
        activity.findViewById(R.id.beginBtn).performClick();
        activity.findViewById(R.id.beginGo).performClick();
        run(40);

        // The static cardiographView's plist holds the points drawn; the heart rate must read 61
        // to 89 and hrv above zero.
        assertFalse(HeartLineActivity.cardiographView.plist.isEmpty());
        int heart = Integer.parseInt(text(activity, R.id.tv_heart));
        assertTrue(heart > 60 && heart < 90);
        assertTrue(Integer.parseInt(text(activity, R.id.tv_hrv)) > 0);
        // the screen's own one-second timer runs on a thread; its ticks are given here
        while (activity.isStarted) {
            activity.upTime();
        }
        run(2);

        // One finished measurement must leave a row in the hrv table with heart above 60, one
        // entry in the saved list, one ECGData event, and an AIDiagnosisActivity whose "data"
        // extra has heart 66 to 84 and no atrial fibrillation.
        Cursor cursor = DBHelper.getInstance(app).rawQuery("select heart from hrv", null);
        assertTrue(cursor.moveToFirst());
        assertTrue(cursor.getInt(0) > 60);
        cursor.close();
        assertEquals(1, Tools.readHrList(app).size());
        assertEquals(1, events.size());
        Intent analysis = shadowOf(activity).getNextStartedActivity();
        assertEquals(AIDiagnosisActivity.class.getName(), analysis.getComponent().getClassName());
        AIDataBean bean = (AIDataBean) analysis.getSerializableExtra("data");
        assertTrue(bean.heart > 65 && bean.heart < 85);
        assertFalse(bean.is_atrial_fibrillation);
    }

    @Test
    public void withTheWatchDisconnectedTheLiveScreenSaysSo() {
        // Without connect() the handler is the fresh one from setUp, so starting is refused with
        // please_connect_the_device and isStarted stays false.
        HeartLineActivity activity = Robolectric.buildActivity(HeartLineActivity.class).setup().get();
        activity.findViewById(R.id.beginBtn).performClick();
        activity.findViewById(R.id.beginGo).performClick();

        assertEquals(app.getString(R.string.please_connect_the_device), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isStarted);
    }

    @Test
    public void aRecordOfTheWatchIsFetchedAnalysedOpenedAndSaved() throws Exception {
        connect();
        HeartListActivity list = Robolectric.buildActivity(HeartListActivity.class).setup().get();
        // run(3) lets the list load the two records the watch holds.
        run(3);
        ListView listView = list.findViewById(R.id.listview);
        assertEquals(2, listView.getAdapter().getCount());
        // the older record, yesterday's irregular one
        row(listView, 1).findViewById(R.id.btn_sycn).performClick();
        // Waits until one entry is left in watch.ecgRecords after the sync click.
        runUntil(() -> watch.ecgRecords.size() == 1);
        run(2);

        // The fetched record is saved under its time key with 30 * 250 = 7500 samples.
        String time = Tools.readHrList(app).get(0);
        assertEquals(30 * 250, Tools.readHrListMsg(time, app).size());
        assertEquals(2, listView.getAdapter().getCount());
        // The list still has two rows; the fetched one is found by its time, since its row may not
        // be at the clicked position, and its sync button is gone.
        int at = listView.getAdapter().getItem(0).equals(time) ? 0 : 1;
        View row = row(listView, at);
        assertEquals(View.GONE, row.findViewById(R.id.btn_sycn).getVisibility());
        // tv_jiance starts the analysis; for this irregular record it must show ai_af_yes.
        row.findViewById(R.id.tv_jiance).performClick();
        run(2);
        Intent intent = shadowOf(list).getNextStartedActivity();
        AIDiagnosisActivity analysis = Robolectric.buildActivity(AIDiagnosisActivity.class, intent).setup().get();
        assertEquals(app.getString(R.string.ai_af_yes), text(analysis, R.id.tv_af));

        // tv_jilu opens HeartMsgActivity with all 7500 samples and a title that starts with the
        // heart string.
        row.findViewById(R.id.tv_jilu).performClick();
        HeartMsgActivity record = Robolectric.buildActivity(HeartMsgActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals(30 * 250, record.cardiographView.getDatas().size());
        assertTrue(text(record, R.id.xllal).startsWith(app.getString(R.string.heart)));
        // Storage permission is granted before nav_right2 saves the trace as an image, which must
        // toast save_success.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        run(1);
        record.findViewById(R.id.nav_right2).performClick();
        run(1);
        assertEquals(app.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theTrendPageOpensForTheUserWhenLoggedIn() {
        HeartListActivity list = Robolectric.buildActivity(HeartListActivity.class).setup().get();
        // Logged out, headLineBtn only toasts please_login; once the flag is saved it opens
        // AIWebActivity, whose WebView loads an https page ending in ?userId= and the value of
        // UserUdid.getudid.
        list.findViewById(R.id.headLineBtn).performClick();
        assertEquals(app.getString(R.string.please_login), ShadowToast.getTextOfLatestToast());

        Tools.saveLogin(true, app);
        list.findViewById(R.id.headLineBtn).performClick();
        AIWebActivity web = Robolectric.buildActivity(AIWebActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        String url = shadowOf((android.webkit.WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(url.startsWith("https://") && url.endsWith("?userId=" + UserUdid.getudid(app)));
        assertEquals(app.getString(R.string.Trend_tracking), text(web, R.id.nav_title));
    }

    /**
     * Links to Watch.MAC, gives two seconds of looper time and requires isRead before the test
     * goes on.
     */
    private void connect() {
        BleHandler.getInstance(app).conBle(Watch.MAC);
        run(2);
        assertTrue(BleHandler.isRead);
    }

    /**
     * getView with no view to reuse makes a new row, whose buttons carry the listeners the adapter
     * sets.
     */
    private static View row(ListView listView, int position) {
        return listView.getAdapter().getView(position, null, listView);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Only the looper clock moves; other threads get no extra real time.
     */
    private static void run(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
    }

    /** Runs the main looper until the condition holds, while the screens' threads work. */
    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        // At most 300 rounds of 100 ms looper time and a 20 ms real sleep, so 30 s of app clock
        // and about 6 s of real time; it returns without failing if done never holds, leaving the
        // next assertion to catch it.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }
}
