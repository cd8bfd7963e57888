/*
 * Plays the watch's settings screen and each screen behind its rows through Robolectric against
 * the StandIns Watch object, then checks the bytes the watch stored under each setting key, its
 * alarm and contact lists, or what the app shows on reopening. setUp resets static state
 * (Bluetooth singleton, double-tap clock, connection flag, observers), starts StandIns and
 * connects to Watch.MAC. open() builds each screen from a parcel-copied intent and records it for
 * tearDown, next() opens whatever a screen started, and result() hands a finished screen's result
 * back to its opener. pick, click and find reach into dialogs and views by text or type.
 */
package com.zalderia.health.setting;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.kankan.widget.WheelView;
import com.zalderia.health.R;
import com.zalderia.health.observer.SubObserver;
import com.zalderia.health.photo.PhotoActivity;
import com.zalderia.health.service.MyBleService;
import com.zalderia.health.service.NotificationMonitor;
import com.zalderia.health.setting.contacts.ContactsActivity;
import com.zalderia.health.setting.female_physiological_cycle.FemalePhysiologicalCycleActivity;
import com.zalderia.health.setting.female_physiological_cycle.FemalePhysiologicalCycleSetActivity;
import com.zalderia.health.standin.StandIns;
import com.zalderia.health.standin.Watch;
import com.zalderia.health.tools.BleHandler;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The watch's settings screen and the screens of its rows, played against the watch stand-in:
 * each setting reaches the watch and is shown again; what the watch refuses shows the failure.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchSettingsTest {
    private Application app;
    private Watch watch;
    private ServiceController<MyBleService> service;
    /**
     * Every controller made by open(); tearDown destroys those still alive, since a test may
     * destroy one itself.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        set(BleHandler.class, "instance", null);
        set(Tools.class, "lastClickTime", 0L);
        BleHandler.iscon = false;
        // Observers left registered by an earlier test's screens are dropped, so observer counts
        // start fresh.
        SubObserver.getInstance().deleteObservers();
        app = RuntimeEnvironment.getApplication();
        // the screens read NetTools, whose addresses are those of the stand-ins once started
        StandIns.start(app);
        watch = StandIns.watch();
        // The service must exist before conBle, and two simulated seconds let the link come up;
        // isRead confirms it before each test.
        service = Robolectric.buildService(MyBleService.class).create();
        BleHandler.getInstance(app).conBle(Watch.MAC);
        run(2);
        assertTrue(BleHandler.isRead);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens) {
            // The contacts test destroys its screen itself; destroying it twice would fail, so
            // those are skipped.
            if (!screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
        service.destroy();
        StandIns.stop();
    }

    @Test
    public void theListShowsTheWatchRowsAndEachOpensItsScreen() {
        // Sex 1 makes the female-cycle row 16 appear, and the camera permission lets row 15 open
        // the photo screen instead of asking.
        Tools.saveSex(1, app);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        SetActivity set = open(new Intent(app, SetActivity.class));
        ListView list = set.findViewById(R.id.listview);
        // Row 0 is hidden, and of rows 1 to 17 only row 10 is left out of the check.
        assertFalse(shown(list, 0));
        for (int row : new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 11, 12, 13, 14, 15, 16, 17}) {
            assertTrue("row " + row, shown(list, row));
        }
        // Indexed by row: rows with a class must start that screen when tapped; null rows are not
        // tapped here.
        Class<?>[] screensOf = {null, null, NotificationActivity.class, LongSitActivity.class, ClockActivity.class, null,
                TempActivity.class, AntiLostActivity.class, DangerActivity.class, null, null, ScreenSelectActivity.class,
                UndisturbedActivity.class, null, StudentInfoActivity.class, PhotoActivity.class,
                FemalePhysiologicalCycleSetActivity.class, ContactsActivity.class};
        for (int row = 0; row < screensOf.length; row++) {
            if (screensOf[row] != null) {
                tapRow(list, row);
                assertEquals(screensOf[row].getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
            }
        }
    }

    @Test
    public void aThemeAndRaiseToWakeChosenInTheListReachTheWatch() {
        SetActivity set = open(new Intent(app, SetActivity.class));
        ListView list = set.findViewById(R.id.listview);
        tapRow(list, 1);
        // Index 2 on the theme wheel is sent as byte 2 and shown as "Theme 3", the list counting
        // from one.
        pick(2);
        // Tapping row 9 toggles raise-to-wake on, sent as byte 1 and saved in the flag that readFw
        // returns.
        tapRow(list, 9);
        run(1);

        assertArrayEquals(new byte[]{2}, watch.settings.get(0x0116));
        assertArrayEquals(new byte[]{1}, watch.settings.get(0x010B));
        assertTrue(Tools.readFw(app));
        assertEquals("Theme 3", rowText(open(new Intent(app, SetActivity.class)), 1));
    }

    @Test
    public void unbindingForgetsTheWatch() {
        SetActivity set = open(new Intent(app, SetActivity.class));
        set.findViewById(R.id.btn_unbind).performClick();
        // The OK button of the confirmation dialog is found by its text.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
        run(1);

        assertTrue(set.isFinishing());
        assertFalse(BleHandler.iscon);
        // Unbinding clears both the live device and the saved address, so nothing reconnects to
        // this watch later.
        assertNull(BleHandler.getInstance(app).myDevice);
        assertNull(Tools.readBleAddress(app));
    }

    @Test
    public void alarmsAreAddedEditedAndDeleted() {
        ClockActivity clock = open(new Intent(app, ClockActivity.class));
        run(1);
        // an empty watch gets the three default alarms
        assertEquals(3, watch.alarms.size());
        ListView list = clock.findViewById(R.id.listview);
        assertEquals(3, list.getAdapter().getCount());

        clock.findViewById(R.id.nav_right_text).performClick();
        saveAlarm(clock, 7, 30);
        // Tapping position 0 opens the editor for that alarm, so it is replaced with 9:00 rather
        // than added.
        clock.listview.performItemClick(null, 0, 0);
        saveAlarm(clock, 9, 0);
        // The long-click listener is called directly; it offers a dialog whose Delete button
        // removes the alarm at position 1.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Delete");
        run(1);

        // Three defaults, one added, one deleted: the edited first alarm, the untouched 18:00 one
        // and the new 07:30 one at the end.
        assertEquals(Arrays.asList("09:00", "18:00", "07:30"), alarms());
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("07:30", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.tv_clock_time)).getText());
    }

    @Test
    public void anAlarmBeyondTheWatchsRoomIsRefused() {
        for (int h = 1; h <= 5; h++) {
            // Five alarms fill the watch before the screen opens; the screen reads them back as
            // its list.
            watch.alarms.add(new byte[]{0, (byte) h, 0, (byte) 0x9F, 0});
        }
        ClockActivity clock = open(new Intent(app, ClockActivity.class));
        run(1);
        clock.findViewById(R.id.nav_right_text).performClick();
        saveAlarm(clock, 6, 0);

        // A sixth alarm is refused with a toast and neither the watch nor the list grows.
        assertEquals("No more alarms can be added", ShadowToast.getTextOfLatestToast());
        assertEquals(5, watch.alarms.size());
        assertEquals(5, clock.listview.getAdapter().getCount());
    }

    @Test
    public void longSitWithRepeatDaysReachesTheWatchAndTheList() {
        SetActivity set = open(new Intent(app, SetActivity.class));
        tapRow((ListView) set.findViewById(R.id.listview), 3);
        LongSitActivity longSit = next(set);
        // The switch turns the reminder on, and the repeat row opens the week picker as a screen
        // started from this one.
        longSit.findViewById(R.id.wiperSwitch1).performClick();
        longSit.findViewById(R.id.repeatview).performClick();
        WeekActivity week = next(longSit);
        ListView days = week.findViewById(R.id.listview);
        // Tapping day 5 adds it, and the back button returns the chosen days as the week screen's
        // result.
        days.performItemClick(null, 5, 5);
        week.findViewById(R.id.nav_left).performClick();
        result(week, longSit);
        longSit.findViewById(R.id.nav_right_text).performClick();
        run(1);

        // on, 9:00-12:00 and 14:00-18:00, every 30 min, Monday to Saturday
        assertArrayEquals(new byte[]{1, 9, 0, 12, 0, 14, 0, 18, 0, 2, 0x3F}, watch.settings.get(0x0105));
        assertTrue(longSit.isFinishing());
        result(longSit, set);
        // After the long-sit screen's result, row 3 shows the reminder interval.
        assertEquals("30min", rowText(set, 3));
    }

    @Test
    public void doNotDisturbIsShownAgainOnReopening() {
        UndisturbedActivity undisturbed = open(new Intent(app, UndisturbedActivity.class));
        // Switching on sends the screen's defaults to the watch; the reopened screen must show the
        // switch on from what was saved.
        undisturbed.findViewById(R.id.switchButton).performClick();
        run(1);

        assertArrayEquals(new byte[]{1, 22, 0, 7, 0}, watch.settings.get(0x010F));
        UndisturbedActivity again = open(new Intent(app, UndisturbedActivity.class));
        assertTrue(((com.zalderia.health.ui.SwitchButton) again.findViewById(R.id.switchButton)).ismSwitchOn());
    }

    @Test
    public void theTemperatureAlarmIsShownAgainOnReopening() {
        TempActivity temp = open(new Intent(app, TempActivity.class));
        temp.findViewById(R.id.ly_temp_alarm_up).performClick();
        // Index 2 on the upper-limit wheel gives 39.
        pick(2);
        run(1);
        temp.findViewById(R.id.switchButton_temp_monitoring).performClick();
        run(1);

        assertArrayEquals(new byte[]{0, 39, 0}, watch.settings.get(0x011F));
        assertArrayEquals(new byte[]{1, 10}, watch.settings.get(0x0120));
        TempActivity again = open(new Intent(app, TempActivity.class));
        assertEquals("39", ((TextView) again.findViewById(R.id.tv_temp_alarm_up)).getText().toString());
        // The reopened screen shows the saved limit and switch states, not its defaults.
        assertFalse(((com.zalderia.health.ui.SwitchButton) again.findViewById(R.id.switchButton_temp_monitoring)).ismSwitchOn());
        assertTrue(((com.zalderia.health.ui.SwitchButton) again.findViewById(R.id.switchButton_temp_alarm)).ismSwitchOn());
    }

    @Test
    public void theFahrenheitAlarmStartsAtTheDefaultLimits() {
        // Unit slot 4 set to 1 puts temperatures in Fahrenheit, so the screen starts from 100 and
        // 95.
        Tools.saveUnit(4, 1, app);
        TempActivity temp = open(new Intent(app, TempActivity.class));
        assertEquals("100", ((TextView) temp.findViewById(R.id.tv_temp_alarm_up)).getText().toString());
        assertEquals("95", ((TextView) temp.findViewById(R.id.tv_temp_alarm_down)).getText().toString());
        temp.findViewById(R.id.switchButton_temp_alarm).performClick();
        run(1);

        // The watch still gets Celsius: 100 °F is (100 - 32) x 5 / 9, about 37.8, sent rounded to
        // 38.
        assertArrayEquals(new byte[]{1, 38, 0}, watch.settings.get(0x011F));
    }

    @Test
    public void theDangerousHeartRateReachesTheWatchAndTheList() {
        DangerActivity danger = open(new Intent(app, DangerActivity.class));
        danger.findViewById(R.id.drValueBtn).performClick();
        // Index 13 on the heart-rate wheel gives 230.
        pick(13);
        run(1);
        danger.findViewById(R.id.wiperSwitch1).performClick();
        run(1);

        // 230 and 150 exceed a signed byte's range, so the expected bytes are cast; the watch
        // reads them unsigned.
        assertArrayEquals(new byte[]{1, (byte) 230}, watch.settings.get(0x0107));
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals("230", rowText(open(new Intent(app, SetActivity.class)), 8));
    }

    @Test
    public void theAlarmSwitchedOnAtFirstSendsTheShownThreshold() {
        DangerActivity danger = open(new Intent(app, DangerActivity.class));
        // Before anything is chosen the screen shows 150, and switching the alarm on must send
        // exactly that value.
        assertEquals("150", ((TextView) danger.findViewById(R.id.con)).getText().toString());
        danger.findViewById(R.id.wiperSwitch1).performClick();
        run(1);

        assertArrayEquals(new byte[]{1, (byte) 150}, watch.settings.get(0x0107));
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertTrue(Tools.readDvo(app));
    }

    @Test
    public void theBrightnessReachesTheWatchAndTheList() {
        SetActivity set = open(new Intent(app, SetActivity.class));
        tapRow((ListView) set.findViewById(R.id.listview), 11);
        ScreenSelectActivity screen = next(set);
        // Brightness option 2 is sent as byte 2 and shown as "High" in row 11 once the result
        // returns.
        screen.listview.performItemClick(null, 2, 2);
        screen.findViewById(R.id.nav_right_text).performClick();
        run(1);

        assertArrayEquals(new byte[]{2}, watch.settings.get(0x0109));
        result(screen, set);
        assertEquals("High", rowText(set, 11));
    }

    @Test
    public void pickedContactsAreSyncedToTheWatch() throws Exception {
        ContactsActivity contacts = openContacts();
        RecyclerView list = contacts.findViewById(R.id.rl_recycle_view);
        // Rows are found by the contact's shown name, which needs the list laid out by
        // openContacts.
        click(list, "Ben Okafor");
        click(list, "李雷");
        contacts.findViewById(R.id.nav_right2).performClick();
        run(2);

        // The watch stores each contact as name, space, number, in the order they were picked.
        assertEquals(Arrays.asList("Ben Okafor 01614960123", "李雷 13800138000"), watch.contacts);
        assertEquals("Sync completed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLongNameIsPassedOverAndABrokenOffSyncIsDoneWholeAgain() throws Exception {
        int observers = SubObserver.getInstance().countObservers();
        ContactsActivity contacts = openContacts();
        RecyclerView list = contacts.findViewById(R.id.rl_recycle_view);
        // This name is passed over, so only the two shorter contacts reach the watch.
        click(list, "Alexandra Konstantinidou-Whitfield");
        click(list, "Ben Okafor");
        click(list, "李雷");
        contacts.findViewById(R.id.nav_right2).performClick();
        // the watch goes out of reach once it has the first contact
        for (int i = 0; i < 200 && watch.contacts.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        watch.switchOff();
        // Four simulated seconds with no answer end the sync with a failure toast.
        run(4);
        assertEquals("Sync failed", ShadowToast.getTextOfLatestToast());
        watch.switchOn();
        run(2);
        contacts.findViewById(R.id.nav_right2).performClick();
        run(2);

        // Syncing again after reconnecting sends the whole list anew, so the watch holds the two
        // contacts once each, not a duplicate of the first.
        assertEquals(Arrays.asList("Ben Okafor 01614960123", "李雷 13800138000"), watch.contacts);
        assertEquals("Sync completed", ShadowToast.getTextOfLatestToast());
        screens.get(screens.size() - 1).pause().stop().destroy();
        // Destroying the contacts screen must take back every observer it registered, leaving the
        // count as it was before.
        assertEquals(observers, SubObserver.getInstance().countObservers());
    }

    @Test
    public void callsAndSmsAreTurnedOffWhenTheirPermissionsAreDenied() {
        NotificationActivity noti = open(new Intent(app, NotificationActivity.class));
        ListView list = noti.findViewById(R.id.listview);
        list.getAdapter().getView(0, null, list).findViewById(R.id.switchButton).performClick();
        list.getAdapter().getView(1, null, list).findViewById(R.id.switchButton).performClick();
        // Switching on rows 0 and 1 makes the screen ask for permissions; the request is answered
        // here with every permission denied.
        ShadowActivity.PermissionsRequest asked = shadowOf(noti).getLastRequestedPermission();
        int[] denied = new int[asked.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        noti.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);

        // Rows 0 and 1 are kept at indices 1 and 2 of the saved list, and denial turns both off.
        assertEquals(Arrays.asList(0, 0), Tools.readNoti(app).subList(1, 3));
    }

    @Test
    public void theFemaleCycleReachesTheWatchAndOpensTheCalendar() {
        Tools.saveSex(1, app);
        SetActivity set = open(new Intent(app, SetActivity.class));
        tapRow((ListView) set.findViewById(R.id.listview), 16);
        FemalePhysiologicalCycleSetActivity cycle = next(set);
        cycle.findViewById(R.id.female_physiological_cycle_done).performClick();
        run(1);

        byte[] sent = watch.settings.get(0x032A);
        // Bytes 4 and 5 of the cycle frame hold the screen's default period length 5 and cycle
        // length 28.
        assertEquals(5, sent[4]);
        assertEquals(28, sent[5]);
        FemalePhysiologicalCycleActivity calendar = next(cycle);
        // Saving opens the calendar screen, which shows one month.
        assertEquals(1, ((ViewGroup) calendar.findViewById(R.id.fl_month)).getChildCount());
        // set once, the row opens the calendar
        tapRow((ListView) set.findViewById(R.id.listview), 16);
        assertEquals(FemalePhysiologicalCycleActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void findingTheWatchRingsItAndFreesTheButton() {
        AntiLostActivity antiLost = open(new Intent(app, AntiLostActivity.class));
        View find = antiLost.findViewById(R.id.findtxt);
        find.performClick();
        // The find button is disabled until the watch answers, so repeated taps cannot queue more
        // rings.
        assertFalse(find.isClickable());
        run(1);

        assertEquals(1, watch.rings);
        assertTrue(find.isClickable());
    }

    @Test
    public void theWatchsShutterTakesAPicture() {
        open(new Intent(app, PhotoActivity.class));
        // The watch's shutter press reaches the open photo screen, which saves one JPEG in the
        // pang folder of external storage.
        watch.pressShutter();
        run(1);

        File[] pictures = new File(Environment.getExternalStorageDirectory(), "pang").listFiles();
        assertEquals(1, pictures.length);
        assertTrue(pictures[0].getName().endsWith(".jpg"));
    }

    @Test
    public void theStudentInfoReachesTheWatch() {
        StudentInfoActivity student = open(new Intent(app, StudentInfoActivity.class));
        ((EditText) student.findViewById(R.id.user_info_name)).setText("Li");
        ((EditText) student.findViewById(R.id.user_info_gradle)).setText("3");
        ((EditText) student.findViewById(R.id.user_info_code_number)).setText("12");
        student.findViewById(R.id.user_info_setting).performClick();
        run(1);

        // Name, grade and number are each sent as their ASCII bytes followed by a 0 terminator.
        assertArrayEquals(new byte[]{'L', 'i', 0, '3', 0, '1', '2', 0}, watch.settings.get(0x011E));
        assertTrue(student.isFinishing());
    }

    @Test
    public void anAppSwitchedOnForwardsItsNotifications() {
        NotificationActivity noti = open(new Intent(app, NotificationActivity.class));
        ListView list = noti.findViewById(R.id.listview);
        // Switching on row 2 enables forwarding for the app whose package the notification below
        // is posted from.
        list.getAdapter().getView(2, null, list).findViewById(R.id.switchButton).performClick();
        Notification notification = new Notification();
        notification.tickerText = "Dinner?";
        Robolectric.buildService(NotificationMonitor.class).create().get().onNotificationPosted(new StatusBarNotification(
                "com.tencent.mm", "com.tencent.mm", 1, null, Process.myUid(), 0, 0, notification, Process.myUserHandle(), 0));
        run(1);

        // pushText renders the last frame the watch received as text.
        assertEquals("notification (app 5):  Dinner?", Watch.pushText(watch.received.get(watch.received.size() - 1)));
    }

    /** Opens the contacts screen with its permissions granted, once its list has loaded. */
    private ContactsActivity openContacts() throws InterruptedException {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE);
        ContactsActivity contacts = open(new Intent(app, ContactsActivity.class));
        RecyclerView list = contacts.findViewById(R.id.rl_recycle_view);
        // Waits up to 50 rounds for the contact loader: sleeping gives a background load real
        // time, and run(0.1) delivers its result on the main looper.
        for (int i = 0; i < 50 && list.getAdapter() == null; i++) {
            Thread.sleep(20);
            run(0.1);
        }
        // Robolectric does not lay out a RecyclerView by itself; an exact 720 x 2000 measure and
        // layout create the row views that click searches.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 2000);
        return contacts;
    }

    /** Sets the wheels of the alarm editor that the screen opened, saves, and hands the result back. */
    private void saveAlarm(ClockActivity clock, int hour, int minute) {
        ClockMakeActivity make = next(clock);
        ((WheelView) make.findViewById(R.id.hour)).setCurrentItem(hour);
        ((WheelView) make.findViewById(R.id.min)).setCurrentItem(minute);
        make.findViewById(R.id.nav_right_text).performClick();
        // The editor finishes on save, and its result reaches the clock screen, which then sends
        // the alarm.
        result(make, clock);
        run(1);
    }

    private List<String> alarms() {
        List<String> times = new ArrayList<>();
        for (byte[] alarm : watch.alarms) {
            // Bytes 1 and 2 of each alarm are its hour and minute, e.g. {0, 9, 0, ...} formats as
            // "09:00".
            times.add(String.format("%02d:%02d", alarm[1], alarm[2]));
        }
        return times;
    }

    /** Opens the screen as the system does, with a copy of the intent. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T open(Intent intent) {
        // Writing and reading the intent through a Parcel gives the screen a copy whose extras
        // went through marshalling, as when the system starts a screen.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        try {
            // The class comes from the copied intent's component, so the intent must name an
            // activity explicitly.
            ActivityController<T> screen = Robolectric.buildActivity((Class<T>) Class.forName(copy.getComponent().getClassName()), copy);
            screens.add(screen);
            return screen.setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private <T extends Activity> T next(Activity from) {
        // Opens the screen that from asked to start last; it fails when from started nothing.
        return open(shadowOf(from).getNextStartedActivity());
    }

    /** The finished screen's result reaches the screen that opened it. */
    private static void result(Activity finished, Activity opener) {
        assertTrue(finished.isFinishing());
        // The finished screen's own intent identifies the request; its result code and data are
        // delivered to the opener.
        shadowOf(opener).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    private static boolean shown(ListView list, int row) {
        // Each check binds a fresh row view through the adapter, so rows off screen are seen too.
        return list.getAdapter().getView(row, null, list).findViewById(R.id.lay_item_set).getVisibility() == View.VISIBLE;
    }

    private static String rowText(SetActivity set, int row) {
        ListView list = set.findViewById(R.id.listview);
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.comtxt)).getText().toString();
    }

    private static void tapRow(ListView list, int row) {
        // The row view passed is a freshly bound one, not a laid-out child, so any row can be
        // tapped without scrolling.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    /** Turns the wheel of the picker on the screen to index and submits. */
    private static void pick(int index) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) find(dialog.getWindow().getDecorView(), null, NumberPicker.class)).setValue(index);
        click(dialog.getWindow().getDecorView(), "OK");
    }

    /** Taps the view that shows the text, or the clickable view that holds it. */
    private static void click(View root, String text) {
        View view = find(root, text, TextView.class);
        // Climbs from the text's view to the nearest ancestor with a click listener, e.g. a row
        // layout whose label alone is not clickable.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View find(View view, String text, Class<?> type) {
        // When text is given the match is cast to TextView, so type must be TextView or a
        // subclass; pick passes null text to match by type alone.
        if (type.isInstance(view) && (text == null || text.contentEquals(((TextView) view).getText()))) {
            return view;
        }
        // Lists are not searched inside, since their children are rows; a RecyclerView is not an
        // AdapterView and is searched.
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void run(double seconds) {
        // Seconds become milliseconds, e.g. 0.1 idles 100 ms; the cast drops any fraction of a
        // millisecond.
        shadowOf(Looper.getMainLooper()).idleFor((long) (seconds * 1000), TimeUnit.MILLISECONDS);
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        // Sets a static field by reflection, as the null receiver below requires, even when it is
        // private.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
