/*
 * Drives MainActivity and MyBleService against the Watch that StandIns starts, moving the main
 * looper forward in simulated time through run(). Each test that expects the watch to answer first
 * calls connect(). setUp clears static singletons, flags and observers left by earlier tests
 * before it builds the screen, and tearDown destroys the screen and the service before it stops
 * StandIns. The helpers read texts, count list rows, find a view by its text, count database rows
 * and set static fields by reflection.
 */
package com.zalderia.health;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zalderia.health.event.ECGData;
import com.zalderia.health.observer.SubObserver;
import com.zalderia.health.one.BloodSecActivity;
import com.zalderia.health.one.CVRRSecActivity;
import com.zalderia.health.one.HRVSecActivity;
import com.zalderia.health.one.HeartSecActivity;
import com.zalderia.health.one.MainFragment;
import com.zalderia.health.one.OxygenSecActivity;
import com.zalderia.health.one.RespiratoryRateSecActivity;
import com.zalderia.health.one.SleepSecActivity;
import com.zalderia.health.one.SportSecActivity;
import com.zalderia.health.one.TemperatureSecActivity;
import com.zalderia.health.service.MyBleService;
import com.zalderia.health.setting.RealTempActivity;
import com.zalderia.health.setting.SoftUpdateActivity;
import com.zalderia.health.standin.StandIns;
import com.zalderia.health.standin.Watch;
import com.zalderia.health.tools.BleHandler;
import com.zalderia.health.tools.DBHelper;
import com.zalderia.health.tools.DBUploadHelper;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.ui.Cardiograph2View;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The data panel from the app's start (MainActivity) against the watch and backend stand-ins:
 * the sync into the tiles, the history screens the tiles open, the measurements there, the
 * firmware offer and the upload after a sync.
 */
@RunWith(RobolectricTestRunner.class)
public class DataPanelTest {
    private Application app;
    private ActivityController<MainActivity> main;
    private ServiceController<MyBleService> service;
    /**
     * The watch keeps the frames it received in received and the settings it was sent in settings,
     * keyed by group and command as one number (0x0303 is the blood-pressure calibration).
     */
    private Watch watch;

    @Before
    public void setUp() throws Exception {
        // the layer's singletons outlive one test's application
        set(BleHandler.class, "instance", null);
        set(DBUploadHelper.class, "dbUploadHelper", null);
        set(EventBus.class, "defaultInstance", null);
        // Marks the link as down, so connect() starts from no connection.
        BleHandler.iscon = false;
        // Clears the init and sync flags, so a sync left running in an earlier test does not block
        // this one.
        HealthApplication.isInit = HealthApplication.isSyncing = false;
        // the watch's firmware is older than its model's newest: the upgrade is offered after a sync
        MainActivity.isFirst = false;
        // Observers registered by an earlier test's screens would otherwise still receive this
        // test's events.
        SubObserver.getInstance().deleteObservers();
        app = RuntimeEnvironment.getApplication();
        StandIns.start(app);
        watch = StandIns.watch();
        // Built only after StandIns has started, so the screen and its layers find the watch and
        // the server already running.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Only created, not started or bound: the service's onCreate runs and nothing more.
        service = Robolectric.buildService(MyBleService.class).create();
    }

    @After
    public void tearDown() throws Exception {
        // The screen is taken down before the service and StandIns, so it does not act on a link
        // that has already gone.
        main.pause().stop().destroy();
        service.destroy();
        StandIns.stop();
        set(DBUploadHelper.class, "dbUploadHelper", null);
    }

    @Test
    public void pullingDownSyncsTheWatchIntoTheTiles() {
        SmartRefreshLayout refresh = main.get().findViewById(R.id.smartRefreshLayout);
        // The first refresh runs with no watch connected: it must show the connect toast and stop
        // refreshing rather than hang.
        refresh.autoRefresh();
        run(1);
        assertEquals(app.getString(R.string.please_connect_the_device), ShadowToast.getTextOfLatestToast());
        assertFalse(refresh.isRefreshing());

        connect();
        // These counts mark where this refresh begins, so the checks below look only at toasts and
        // frames it caused.
        int toasts = ShadowToast.shownToastCount();
        int frames = watch.received.size();
        refresh.autoRefresh();
        run(3);
        assertEquals(app.getString(R.string.synchronization_completed), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowToast.shownToastCount() > toasts);
        // Among the new frames is a 05 06, the history request for all the spot values (n = 6 in
        // group 05).
        assertTrue(watch.received.subList(frames, watch.received.size()).stream().anyMatch(f -> f[0] == 5 && f[1] == 6));
        assertFalse(refresh.isRefreshing());
        // the watch's newest records are from this hour
        assertEquals("62", text(R.id.tv_heart_latest));
        assertEquals("112/72", text(R.id.tv_recently_blood));
        assertEquals("94", text(R.id.tv_oxygen_latest));
        assertEquals("13", text(R.id.tv_recently_respiratory_rate));
        assertEquals("36.0", text(R.id.tv_temp_latest));
        assertEquals("35", text(R.id.tv_hrv_latest));
        assertEquals("3", text(R.id.tv_cvrr_latest));
        // The tile may show up to 100 steps fewer than the watch's own count.
        assertTrue(Integer.parseInt(text(R.id.nowsetplal)) > watch.steps - 100);
        // The device bar is hidden while the watch is connected; the next test checks that it
        // comes back after a disconnect.
        assertEquals(View.GONE, main.get().findViewById(R.id.devView).getVisibility());

        // The first back press only warns and the second one finishes the screen.
        main.get().onBackPressed();
        assertFalse(main.get().isFinishing());
        main.get().onBackPressed();
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void eachTileOpensItsHistoryAndTheDateArrowsMoveBetweenDays() {
        connect();
        // tiles and screens are paired by index: tile i must open screen i.
        int[] tiles = {R.id.sleepview, R.id.heartview, R.id.bloodview, R.id.blood_oxygen_view, R.id.respiratory_rate_view,
                R.id.temp_view, R.id.hrv_view, R.id.cvrr_view, R.id.conview};
        Class<?>[] screens = {SleepSecActivity.class, HeartSecActivity.class, BloodSecActivity.class, OxygenSecActivity.class,
                RespiratoryRateSecActivity.class, TemperatureSecActivity.class, HRVSecActivity.class, CVRRSecActivity.class,
                SportSecActivity.class};
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        for (int i = 0; i < tiles.length; i++) {
            main.get().findViewById(tiles[i]).performClick();
            Intent intent = shadowOf(main.get()).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            // Only the sport tile passes a value: the step count that the panel shows goes along
            // as "nowStep".
            if (tiles[i] == R.id.conview) {
                MainFragment panel = (MainFragment) main.get().getSupportFragmentManager().findFragmentByTag("tab0");
                assertTrue(panel.nowStep > 0);
                assertEquals(panel.nowStep, intent.getIntExtra("nowStep", -1));
            }
            // The history screen is built from the very intent that the tile started.
            Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), intent).setup().get();
            assertEquals(today, ((TextView) screen.findViewById(R.id.timelal)).getText().toString());
            View left = screen.findViewById(R.id.letfBtn);
            // One press goes back to yesterday, which holds records; the loop's four more presses
            // reach five days back, and one right press returns to four days back; both of those
            // days are empty.
            left.performClick();
            String name = screens[i].getSimpleName();
            assertTrue(name, rows(screen) > 0);
            for (int day = 2; day <= 5; day++) {
                left.performClick();
            }
            assertEquals(name, 0, rows(screen));
            screen.findViewById(R.id.rightBtn).performClick();
            assertEquals(name, 0, rows(screen));
        }

        // After the disconnect the device bar shows again.
        BleHandler.getInstance(app).disBle();
        run(1);
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.devView).getVisibility());
    }

    @Test
    public void heartRateIsMeasuredAndBloodPressureCalibratedFromTheirHistories() {
        connect();
        HeartSecActivity heart = Robolectric.buildActivity(HeartSecActivity.class).setup().get();
        // Starts a heart-rate measurement; two seconds later the screen shows a reading from 70 to
        // 79.
        heart.findViewById(R.id.heart_switch).performClick();
        run(2);
        assertTrue(text(heart, R.id.heardlal).matches(app.getString(R.string.heart) + ":7\\d"));

        BloodSecActivity blood = Robolectric.buildActivity(BloodSecActivity.class).setup().get();
        blood.findViewById(R.id.blood_calibration_tv).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirms the calibration dialog by its OK button, which withText finds in the dialog's
        // view tree.
        withText(dialog.getWindow().getDecorView(), app.getString(R.string.ok)).performClick();
        run(1);
        // The watch got 03 03 with 115 and 90 as the systolic and diastolic values.
        assertArrayEquals(new byte[]{115, 90}, watch.settings.get(0x0303));
        assertEquals(app.getString(R.string.calibration_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theTemperatureHistoryOpensTheRealTimeTest() {
        connect();
        TemperatureSecActivity temperature = Robolectric.buildActivity(TemperatureSecActivity.class).setup().get();
        temperature.findViewById(R.id.real_time_temp_test).performClick();
        Intent intent = shadowOf(temperature).getNextStartedActivity();
        assertEquals(RealTempActivity.class.getName(), intent.getComponent().getClassName());
        RealTempActivity test = Robolectric.buildActivity(RealTempActivity.class, intent).setup().get();
        // After five seconds the button offers to stop, so the test is running, and the shown
        // value lies from 36.3 to 36.7.
        run(5);
        assertEquals(app.getString(R.string.real_time_temp_test_stop), text(test, R.id.btn_real_time_temp_test));
        String shown = text(test, R.id.tv_real_temp);
        assertTrue(shown, shown.matches("36\\.[3-7]"));
        run(1);
        // One more second gives a new reading and the countdown still reads 09:50 to 09:59.
        assertNotEquals(shown, text(test, R.id.tv_real_temp));
        assertTrue(text(test, R.id.tv_real_countdown_time).startsWith("09:5"));
    }

    @Test
    public void aBusyWatchsLateAnswerLeavesTheRealTimeTestStarted() {
        connect();
        // the watch answers the start a second and a half late: the screen has sent it again
        Watch.HANDLERS.put(0x0318, (w, f) -> new Handler(Looper.getMainLooper()).postDelayed(() -> w.reply(0x03, 0x18, 0), 1500));
        try {
            RealTempActivity test = Robolectric.buildActivity(RealTempActivity.class).setup().get();
            // Six seconds cover the late answer at 1.5 s and the repeats that the screen sent
            // meanwhile.
            run(6);
            assertEquals(app.getString(R.string.real_time_temp_test_stop), text(test, R.id.btn_real_time_temp_test));
        } finally {
            // HANDLERS is static, so the late answer must be removed or the later tests would get
            // it too.
            Watch.HANDLERS.remove(0x0318);
        }
    }

    @Test
    public void newerFirmwareOfTheModelIsOfferedOnceAfterASync() {
        // With isFirst set, the sync after connecting offers the firmware upgrade.
        MainActivity.isFirst = true;
        connect();
        Intent intent = waitForStart();
        assertEquals(SoftUpdateActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("isMainStart", false));
        assertEquals(5, intent.getIntExtra("bNo", -1));
        assertEquals(2, intent.getIntExtra("sNo", -1));
        assertEquals(Watch.NAME, intent.getStringExtra("deviceName"));
        // The offer clears isFirst, so the second sync below finishes without opening any screen.
        assertFalse(MainActivity.isFirst);
        ((SmartRefreshLayout) main.get().findViewById(R.id.smartRefreshLayout)).autoRefresh();
        run(3);
        assertEquals(app.getString(R.string.synchronization_completed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main.get()).getNextStartedActivity());
    }

    @Test
    public void aSignedInUsersSyncedRecordsAreUploaded() throws Exception {
        // Only a signed-in user's records are uploaded, so the test signs in before connecting.
        Tools.saveLogin(true, app);
        connect();
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The 15-second limit is wall-clock time, while each pass moves the looper 50 ms of
        // simulated time.
        long end = System.currentTimeMillis() + 15000;
        // The test waits until a heart row and an SpO2 row of today are flagged as uploaded and
        // DBUploadHelper reports that its upload has finished and is no longer running.
        while (count("select * from heart where isUpload=1 and rtimeFormat=?", today) == 0
                || count("select * from spo2 where isTempUpload=1 and stimeFormat=?", today) == 0
                || !DBUploadHelper.isUploadingOver || DBUploadHelper.isUploading) {
            assertTrue("not uploaded", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void theHeartRateAndBloodPressureHistoriesCloseTheirQueries() throws Exception {
        List<Cursor> cursors = new ArrayList<>();
        // The cursor factory records every cursor opened on this database, so the test can check
        // each one after the screens have run.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(DBHelper.getInstance(app).getPath(), (database, driver, table, query) -> {
            Cursor cursor = new SQLiteCursor(driver, table, query);
            cursors.add(cursor);
            return cursor;
        }, SQLiteDatabase.OPEN_READWRITE);
        set(DBHelper.class, "db", db);
        try {
            for (Class<? extends Activity> screen : Arrays.asList(HeartSecActivity.class, BloodSecActivity.class)) {
                // Each of the two screens queries once on opening and once more on the left press,
                // four cursors in all.
                Robolectric.buildActivity(screen).setup().get().findViewById(R.id.letfBtn).performClick();
            }
            assertEquals(4, cursors.size());
            assertTrue(cursors.stream().allMatch(Cursor::isClosed));
        } finally {
            set(DBHelper.class, "db", null);
            db.close();
        }
    }

    @Test
    public void aNewEcgRecordReplacesThePanelsTrace() {
        // Two ECG records, 250 and then 200 samples, each announced by an ECGData event.
        Tools.saveHrList(Collections.nCopies(250, 300), "2024-05-01 08:00:00", app);
        EventBus.getDefault().post(new ECGData());
        Tools.saveHrList(Collections.nCopies(200, 200), "2024-05-01 09:00:00", app);
        EventBus.getDefault().post(new ECGData());
        ViewGroup trace = main.get().findViewById(R.id.car_relativelayout);
        // The panel keeps a single trace, the second record's 200 samples, not both.
        assertEquals(1, trace.getChildCount());
        assertEquals(200, ((Cardiograph2View) trace.getChildAt(0)).getDatas().size());
    }

    private void connect() {
        BleHandler.getInstance(app).conBle(Watch.MAC);
        // Four simulated seconds let the link come up and the first reads finish before
        // BleHandler.isRead is checked.
        run(4);
        assertTrue(BleHandler.isRead);
    }

    private Intent waitForStart() {
        // Polls for up to ten seconds of wall-clock time, moving the looper 50 ms at a time until
        // some screen has been started.
        long end = System.currentTimeMillis() + 10000;
        Intent intent;
        while ((intent = shadowOf(main.get()).getNextStartedActivity()) == null) {
            assertTrue("no screen opened", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        }
        return intent;
    }

    private String text(int id) {
        return text(main.get(), id);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The records listed under the screen's header. */
    private static int rows(Activity screen) {
        ListView list = screen.findViewById(R.id.listview);
        // Screens without a listview use lv_sleep.
        if (list == null) {
            list = screen.findViewById(R.id.lv_sleep);
        }
        // Header rows are part of the adapter's count, so they are taken away to count only the
        // records.
        return list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    private static View withText(View view, String text) {
        // Searches depth first and returns the first view whose text matches, or null when none
        // matches.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private int count(String sql, String day) {
        Cursor cursor = DBHelper.getInstance(app).rawQuery(sql, new String[]{day});
        int n = cursor.getCount();
        // Closed here so the counting queries leave no cursor open.
        cursor.close();
        return n;
    }

    private static void run(int seconds) {
        // Runs every task posted to the main looper that falls due within the given seconds of
        // simulated time, delayed posts included.
        shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // Sets a static field, so no instance is passed.
        field.set(null, value);
    }
}
