package com.zalderia.health.sport;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.zalderia.health.MainActivity;
import com.zalderia.health.R;
import com.zalderia.health.model.RunInfo;
import com.zalderia.health.observer.SubObserver;
import com.zalderia.health.service.MyBleService;
import com.zalderia.health.service.RunService;
import com.zalderia.health.standin.Watch;
import com.zalderia.health.tools.BleHandler;
import com.zalderia.health.tools.SPUtils;
import com.zalderia.health.tools.SupportFunctionSPUtils;
import com.zalderia.health.tools.Tools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sport tab's jobs against the watch stand-in: the weather, a run on the map, the run
 * history, a live session of a sport type, and a session without the location permission.
 */
@RunWith(RobolectricTestRunner.class)
public class SportJobsTest {
    private Application app;
    private Watch watch;
    private ServiceController<MyBleService> ble;
    private ServiceController<RunService> runService;
    private ActivityController<MainActivity> mainController;
    private SensorManager sensors;
    private int steps;

    @Before
    public void setUp() throws Exception {
        Field instance = BleHandler.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        BleHandler.iscon = false;
        SubObserver.getInstance().deleteObservers();
        app = RuntimeEnvironment.getApplication();
        sensors = (SensorManager) app.getSystemService(Application.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        watch = new Watch();
        watch.start();
        ble = Robolectric.buildService(MyBleService.class).create();
        BleHandler.getInstance(app).conBle(Watch.MAC);
        run(2);
        runService = Robolectric.buildService(RunService.class).create();
    }

    @After
    public void tearDown() {
        if (mainController != null) {
            mainController.pause().stop().destroy();
        }
        runService.destroy();
        ble.destroy();
        watch.stop();
    }

    @Test
    public void theSportTabShowsTheWatchSportsAndTheWeather() {
        SPUtils.put(app, "tmp", "25");
        SPUtils.put(app, "tmp_min", "20");
        SPUtils.put(app, "tmp_max", "30");
        SPUtils.put(app, "cond_code", 101);
        SPUtils.put(app, "city", "Hangzhou");
        SPUtils.put(app, "weather_cache_time", System.currentTimeMillis() / 1000);
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainController.get();
        main.findViewById(R.id.tab_two).performClick();
        run(1);

        TabLayout tabs = main.findViewById(R.id.tabLayout);
        assertEquals(3, tabs.getTabCount());
        assertTrue(main.findViewById(R.id.tv_start).isShown());
        assertEquals("25", text(main.findViewById(R.id.tv_temp)));
        assertEquals("Hangzhou", text(main.findViewById(R.id.tv_address)));
        waitFor(0x0112);
        // today's weather: now, A1 lowest, A2 highest, A3 condition (2 cloudy)
        assertEquals("25\u00a120\u00a230\u00a3\u0002", new String(watch.settings.get(0x0112), java.nio.charset.StandardCharsets.ISO_8859_1));
    }

    @Test
    public void inFahrenheitTheSportTabShowsACachedWeatherWithDecimals() {
        Tools.saveUnit(4, 1, app);
        SPUtils.put(app, "tmp", "25.5");
        SPUtils.put(app, "tmp_min", "20.5");
        SPUtils.put(app, "tmp_max", "30.4");
        SPUtils.put(app, "weather_cache_time", System.currentTimeMillis() / 1000);
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainController.get();
        main.findViewById(R.id.tab_two).performClick();
        run(1);
        assertEquals("77", text(main.findViewById(R.id.tv_temp)));

        Tools.saveUnit(4, 0, app);
        mainController.pause().resume();
        Tools.saveUnit(4, 1, app);
        mainController.pause().resume();
        assertEquals("68°F/86°F", text(main.findViewById(R.id.tv_temp_between)));
    }

    @Test
    public void abroadWithoutPlayServicesTheRunMapsOpenOnAMap() {
        SPUtils.put(app, "country", "Germany");
        SupportFunctionSPUtils.put(app, "isHasMoreSport", 0);
        Tools.addRun(new RunInfo(), app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainController.get();
        main.findViewById(R.id.tab_two).performClick();
        run(1);

        tap(main, R.id.btn_runBtn);
        assertEquals(RunActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        ListView list = main.findViewById(R.id.listview);
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(RunActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        RunningStudyActivity session = Robolectric.buildActivity(RunningStudyActivity.class, new Intent(app, RunningStudyActivity.class)
                .putExtra("sportType", 1).putExtra("type_name", "Running")).setup().get();
        tap(session, R.id.img_map);
        assertEquals(RunActivity.class.getName(), shadowOf(session).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRunOnTheMapFollowsTheGpsCountsAndIsSaved() {
        ActivityController<RunActivity> screen = Robolectric.buildActivity(RunActivity.class,
                new Intent(app, RunActivity.class).putExtra("from", 1)).setup();
        RunActivity run = screen.get();
        tap(run, R.id.runBtn);
        walk(30.2741, 120.1551);
        walk(30.2750, 120.1551);
        walk(30.2759, 120.1560);
        run(2);

        assertEquals("00:00:06", text(run.findViewById(R.id.runtime)));
        assertEquals("0.23km", text(run.findViewById(R.id.kmlal)));
        assertEquals("0'12\"", text(run.findViewById(R.id.pslal)));
        assertTrue(text(run.findViewById(R.id.heardlal)).matches(".*:7[0-8]"));
        assertEquals(3, ((MapView) run.findViewById(R.id.map)).getMap().polylines.get(1).getPoints().size());
        assertTrue(sent(0x03, 0x09, 0xFF, 0x00, 0x01));

        tap(run, R.id.runBtn);
        tapDialog("Stop");
        assertTrue(run.isFinishing());
        assertTrue(sent(0x03, 0x09, 0xFF, 0x00, 0x00));
        RunInfo saved = Tools.getRunList(app).get(0);
        assertEquals(7, saved.runTime);
        assertEquals(3, Tools.readRunMsg(saved.listUuid, app).size());
        screen.pause().stop().destroy();
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent("heart.intent.action")));
    }

    @Test
    public void aRunOnTheGoogleMapCountsEachStepOnce() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        RunGoogleActivity run = Robolectric.buildActivity(RunGoogleActivity.class,
                new Intent(app, RunGoogleActivity.class).putExtra("from", 1)).setup().get();
        run(1);
        tap(run, R.id.runBtn);
        walk(30.2741, 120.1551);
        walk(30.2750, 120.1551);
        assertEquals("0.10km", text(run.findViewById(R.id.kmlal)));

        tap(run, R.id.runBtn);
        tapDialog("Stop");
        RunInfo saved = Tools.getRunList(app).get(0);
        assertEquals(2, Tools.readRunMsgGoolge(saved.listUuid, app).size());
    }

    @Test
    public void theGoogleMapWithoutTheLocationPermissionShowsTheWatchHeartRate() {
        RunGoogleActivity run = Robolectric.buildActivity(RunGoogleActivity.class,
                new Intent(app, RunGoogleActivity.class).putExtra("from", 1)).setup().get();
        BleHandler.getInstance(app).sendMsg(Tools.makeSend(new byte[]{0x03, 0x0F, 0x01}));
        run(2);
        assertTrue(text(run.findViewById(R.id.heardlal)).matches(".*:7[0-8]"));
    }

    @Test
    public void aSavedRunIsListedReopenedWithItsRouteAndDeletedBySwipe() {
        RunInfo saved = new RunInfo();
        saved.type = 3;
        saved.runTime = 600;
        saved.desSize = 2.5f;
        Tools.addRun(saved, app);
        Tools.addRunMsg(Arrays.asList(new LatLng(30.27, 120.15), new LatLng(30.28, 120.15), new LatLng(30.28, 120.16)), saved.listUuid, app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainController.get();
        main.findViewById(R.id.tab_two).performClick();
        run(1);

        ListView list = main.findViewById(R.id.listview);
        View row = list.getChildAt(0);
        assertEquals("2.50km", text(row.findViewById(R.id.deslal)));
        assertEquals("00:10:00", text(row.findViewById(R.id.runtimelal)));
        list.performItemClick(row, 0, 0);
        Intent opened = shadowOf(main).getNextStartedActivity();
        RunActivity map = Robolectric.buildActivity(RunActivity.class, opened).setup().get();
        assertEquals(View.GONE, map.findViewById(R.id.runBtn).getVisibility());
        assertEquals(3, ((MapView) map.findViewById(R.id.map)).getMap().polylines.get(0).getPoints().size());
        assertEquals(2, ((MapView) map.findViewById(R.id.map)).getMap().markers.size());

        ((ViewGroup) ((ViewGroup) row).getChildAt(1)).getChildAt(0).performClick();
        tapDialog("Delete");
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(Tools.getRunList(app).isEmpty());
        assertTrue(Tools.readRunMsg(saved.listUuid, app).isEmpty());
    }

    @Test
    public void aLiveSessionShowsTheWatchHeartRateAndIsSavedAfterTwentySeconds() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RunningStudyActivity session = Robolectric.buildActivity(RunningStudyActivity.class, new Intent(app, RunningStudyActivity.class)
                .putExtra("sportType", 3).putExtra("type_name", "Cycling")).setup().get();
        tap(session, R.id.runBtn);
        run(2);
        assertEquals(3, watch.sport);
        assertTrue(text(session.findViewById(R.id.tv_heart)).matches("7[0-8]"));

        tap(session, R.id.runBtn);
        tapDialog("Cancel");
        run(20);
        tap(session, R.id.runBtn);
        tapDialog("Stop");
        assertEquals(0, watch.sport);
        RunInfo saved = Tools.getRunList(app).get(0);
        assertEquals(3, saved.type);
        assertTrue(saved.heartTimes >= 70);
    }

    @Test
    public void aShortSessionIsNotSaved() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RunningStudyActivity session = Robolectric.buildActivity(RunningStudyActivity.class, new Intent(app, RunningStudyActivity.class)
                .putExtra("sportType", 1).putExtra("type_name", "Running")).setup().get();
        tap(session, R.id.runBtn);
        run(5);
        tap(session, R.id.runBtn);
        assertTrue(dialogText().contains(app.getString(R.string.dialog_run_test_too_short)));
        tapDialog("Stop");
        assertTrue(session.isFinishing());
        assertTrue(Tools.getRunList(app).isEmpty());
    }

    @Test
    public void withoutTheLocationPermissionASessionAsksForItAndDoesNotStart() {
        RunningStudyActivity session = Robolectric.buildActivity(RunningStudyActivity.class, new Intent(app, RunningStudyActivity.class)
                .putExtra("sportType", 1).putExtra("type_name", "Running")).setup().get();
        tap(session, R.id.runBtn);
        run(2);

        assertTrue(Arrays.asList(shadowOf(session).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        assertEquals(app.getString(R.string.start), text(session.findViewById(R.id.runBtn)));
        assertEquals(0, watch.sport);
    }

    @Test
    public void placesCountOnlyWhenThePhoneMovesAndTheFixIsCloserThan300Metres() {
        RunActivity run = Robolectric.buildActivity(RunActivity.class, new Intent(app, RunActivity.class).putExtra("from", 1)).setup().get();
        tap(run, R.id.runBtn);
        walk(30.2741, 120.1551);
        standStill();
        place(30.2750, 120.1551, 5);
        walk(30.2741, 120.1560);
        shake();
        place(30.2800, 120.1600, 300);
        assertEquals("0.09km", text(run.findViewById(R.id.kmlal)));
    }

    /** The phone is carried (its accelerometer moves) to a place that the GPS reports. */
    private void walk(double lat, double lng) {
        shake();
        place(lat, lng, 5);
    }

    private void shake() {
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        for (int i = 0; i < 102; i++) {
            float g = 9 + steps++ % 3;
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[]{0, g, 0}).build());
        }
    }

    private void standStill() {
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        for (int i = 0; i < 102; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[]{0, 9.8f, 0}).build());
        }
    }

    private void place(double lat, double lng, float accuracy) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(accuracy);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE)).simulateLocation(l);
        run(1);
    }

    private boolean sent(int... bytes) {
        byte[] payload = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            payload[i] = (byte) bytes[i];
        }
        for (byte[] frame : watch.received) {
            if (Arrays.equals(frame, Tools.makeSend(payload))) {
                return true;
            }
        }
        return false;
    }

    private void waitFor(int op) {
        for (int i = 0; i < 50 && !watch.settings.containsKey(op); i++) {
            run(0.1);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private static void tap(android.app.Activity activity, int id) {
        activity.findViewById(id).performClick();
        run(1);
    }

    private static String dialogText() {
        return all(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private static String all(View view) {
        StringBuilder s = new StringBuilder(view instanceof TextView ? text(view) + "|" : "");
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                s.append(all(((ViewGroup) view).getChildAt(i)));
            }
        }
        return s.toString();
    }

    private static void tapDialog(String button) {
        ArrayList<View> found = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, button, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (text(view).equals(button)) {
                view.performClick();
            }
        }
        run(1);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static void run(double seconds) {
        shadowOf(Looper.getMainLooper()).idleFor((long) (seconds * 1000), TimeUnit.MILLISECONDS);
    }
}
