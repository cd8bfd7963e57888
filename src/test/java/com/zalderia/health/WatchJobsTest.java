package com.zalderia.health;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import com.zalderia.health.event.OpenRealStep;
import com.zalderia.health.event.RealTimeSportData;
import com.zalderia.health.instruct.InstructTools;
import com.zalderia.health.observer.SubObserver;
import com.zalderia.health.one.DeviceListActivity;
import com.zalderia.health.service.MPhoneStateListener;
import com.zalderia.health.service.MyBleService;
import com.zalderia.health.service.NotificationMonitor;
import com.zalderia.health.standin.PhoneContacts;
import com.zalderia.health.standin.Watch;
import com.zalderia.health.tools.BleHandler;
import com.zalderia.health.tools.DBHelper;
import com.zalderia.health.tools.SPUtils;
import com.zalderia.health.tools.Tools;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNotificationListenerService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs of the Bluetooth layer, played against the watch stand-in: connect through the device
 * list, sync the history into the database, real-time steps, a phone notification and a call forwarded.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchJobsTest {
    /**
     * Comes from Robolectric anew for each test.
     */
    private Application app;
    /**
     * Its received list holds each byte array the app wrote, in order, and the last entry is what
     * the newest push was.
     */
    private Watch watch;
    /**
     * Kept so tearDown can destroy the service that setUp created.
     */
    private ServiceController<MyBleService> service;
    /**
     * Events are collected in posting order, so tests read the first and last entries.
     */
    private final List<Object> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // the layer's singletons outlive one test's application
        set(BleHandler.class, "instance", null);
        set(EventBus.class, "defaultInstance", null);
        // The connected flag is static as well, and the connection tests assert on it.
        BleHandler.iscon = false;
        // Observers left attached by an earlier test would otherwise still be notified.
        SubObserver.getInstance().deleteObservers();
        app = RuntimeEnvironment.getApplication();
        watch = new Watch();
        // The watch is running before the service is created, so the service finds it on its first
        // attempt.
        watch.start();
        service = Robolectric.buildService(MyBleService.class).create();
        // Registration comes after the bus instance was cleared, so this test subscribes to the
        // fresh default bus.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Teardown runs in the reverse order of setUp.
        EventBus.getDefault().unregister(this);
        service.destroy();
        watch.stop();
    }

    @Subscribe
    public void onOpenRealStep(OpenRealStep event) {
        events.add(event);
    }

    @Subscribe
    public void onRealTimeSportData(RealTimeSportData event) {
        events.add(event);
    }

    @Test
    public void connectsThroughTheDeviceList() {
        // The location permission is granted before the list screen is built, so the screen starts
        // with it already held.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<DeviceListActivity> list = Robolectric.buildActivity(DeviceListActivity.class).setup();
        run(1);
        ListView listView = list.get().findViewById(R.id.listview);
        assertEquals(1, listView.getAdapter().getCount());
        listView.performItemClick(listView.getChildAt(0), 0, 0);
        // Two seconds cover the connection and its first reads, after which the list screen has
        // finished itself.
        run(2);

        assertTrue(list.get().isFinishing());
        assertTrue(BleHandler.iscon && BleHandler.isRead);
        assertEquals(Watch.MAC, Tools.readBleAddress(app));
        // The value 87 is expected under the "electricity" key once the reads after connecting are
        // done.
        assertEquals(87, SPUtils.get(app, "electricity", 0));
    }

    @Test
    public void syncPutsTheWatchHistoryIntoTheDatabase() {
        connect();
        // The close command goes into the service's queue; the first event that must then be
        // caught is OpenRealStep.
        MyBleService.getInstance().pushRealDataQueue(InstructTools.closeRealTimeStep(), 1);
        run(3);

        assertTrue(events.get(0) instanceof OpenRealStep);
        // Each of the four tables must have gained rows from the sync.
        for (String table : new String[]{"sport", "sleep", "heart", "blood"}) {
            Cursor cursor = DBHelper.getInstance(app).rawQuery("select * from " + table, null);
            assertTrue(table, cursor.getCount() > 0);
            cursor.close();
        }
        assertTrue(watch.history.get(3).isEmpty());
    }

    @Test
    public void realTimeStepsRise() {
        connect();
        MyBleService.getInstance().pushRealDataQueue(InstructTools.openRealTimeStep(), 0);
        run(3);

        // Both reads below cast to RealTimeSportData, so any other event type in the list would
        // fail the test with a ClassCastException.
        assertTrue(events.size() >= 2);
        int first = ((RealTimeSportData) events.get(0)).getSteps();
        int last = ((RealTimeSportData) events.get(events.size() - 1)).getSteps();
        assertTrue(last > first);
    }

    @Test
    public void aPhoneNotificationReachesTheWatch() {
        connect();
        // Seventeen switches, with the first and fourth on, are saved before the notification is
        // posted.
        Tools.saveNoti(Arrays.asList(1, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0), app);
        Notification notification = new Notification();
        notification.tickerText = "Lunch at one?";
        // The monitor is built as a service, and then its callback is called directly with a
        // system notification.
        NotificationMonitor monitor = Robolectric.buildService(NotificationMonitor.class).create().get();
        monitor.onNotificationPosted(new StatusBarNotification("com.tencent.mm", "com.tencent.mm", 1, null,
                Process.myUid(), 0, 0, notification, Process.myUserHandle(), System.currentTimeMillis()));
        run(1);

        byte[] push = watch.received.get(watch.received.size() - 1);
        // The expected text keeps two spaces after the colon, exactly as pushText renders the
        // pushed bytes.
        assertEquals("notification (app 5):  Lunch at one?", Watch.pushText(push));
    }

    @Test
    public void aNotificationWithoutTickerSendsItsOwnText() {
        connect();
        Tools.saveNoti(Arrays.asList(1, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0), app);
        // Besides the posted chat, another active notification with only a title is listed; the
        // expected push holds only the chat's title and text, so that other entry must not reach
        // the watch.
        NotificationMonitor monitor = Robolectric.buildService(NotificationMonitor.class).create().get();
        Notification other = new Notification();
        other.extras.putCharSequence(Notification.EXTRA_TITLE, "USB debugging connected");
        ((ShadowNotificationListenerService) Shadow.extract(monitor)).addActiveNotification("android", 2, other);
        Notification chat = new Notification();
        chat.extras.putCharSequence(Notification.EXTRA_TITLE, "Ann");
        chat.extras.putCharSequence(Notification.EXTRA_TEXT, "On my way");
        monitor.onNotificationPosted(new StatusBarNotification("com.tencent.mm", "com.tencent.mm", 3, null,
                Process.myUid(), 0, 0, chat, Process.myUserHandle(), System.currentTimeMillis()));
        run(1);

        assertEquals("notification (app 5):  Ann  On my way", Watch.pushText(watch.received.get(watch.received.size() - 1)));
    }

    @Test
    public void anIncomingCallReachesTheWatchUnderTheCallersName() throws Exception {
        connect();
        // A contacts provider is registered at the contacts authority so the caller's number can
        // be looked up by name.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        Tools.saveNoti(Arrays.asList(1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0), app);
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/" + NotificationMonitor.class.getName());
        // as MainActivity listens; the listener is a singleton that outlives one test's application
        set(MPhoneStateListener.class, "listener", null);
        // The phone-state listener is registered the same way MainActivity registers it.
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        telephony.listen(MPhoneStateListener.getInstance(app), PhoneStateListener.LISTEN_CALL_STATE);

        // A known number must reach the watch under its contact's name, followed by the number.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "0161 496 0123");
        run(1);
        assertEquals("incoming call: Ben Okafor 0161 496 0123", Watch.pushText(watch.received.get(watch.received.size() - 1)));
        // The phone goes idle between the two rings, as it would between two separate calls.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, "");
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "13987654321");
        run(1);
        // An unknown number is sent on its own, with two trailing spaces.
        assertEquals("incoming call: 13987654321  ", Watch.pushText(watch.received.get(watch.received.size() - 1)));
    }

    private void connect() {
        BleHandler.getInstance(app).conBle(Watch.MAC);
        run(2);
        assertTrue(BleHandler.isRead);
    }

    private static void run(int seconds) {
        // idleFor moves the main looper's clock forward and runs every task that comes due in that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        // Only static fields can be set, since null is passed as the receiver; a wrong name throws
        // NoSuchFieldException and the test fails.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
