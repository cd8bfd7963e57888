/*
 * Runs the firmware update and recovery screens with Robolectric against the Watch from StandIns,
 * and counts how often the app starts DfuService. setUp resets the static Bluetooth state, links
 * to Watch.MAC and waits for isRead, so each test begins with a watch the app can read. until() is
 * the only clock: it moves the main looper in 0.1 s steps, builds and starts any DfuService the
 * app asked for, counting it in dfuStarts, and sleeps briefly so worker threads run. Tests break
 * the link with switchOff to check the retries, where the first start plus three more makes four.
 */
package com.zalderia.health.setting;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.zalderia.health.R;
import com.zalderia.health.dfu.scanner.DfuService;
import com.zalderia.health.observer.SubObserver;
import com.zalderia.health.one.DeviceListActivity;
import com.zalderia.health.service.MyBleService;
import com.zalderia.health.standin.StandIns;
import com.zalderia.health.standin.Watch;
import com.zalderia.health.tools.BleHandler;
import com.zalderia.health.tools.SPUtils;
import com.zalderia.health.tools.Tools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The firmware jobs against the watch and backend stand-ins: the upgrade from the About screen
 * (Nordic and Realtek watches), a watch that goes away, an update that breaks off, and the
 * recovery of a watch in update mode.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {
    private Application app;
    private Watch watch;
    /**
     * Raised by until() for each DfuService intent it takes from the queue; Robolectric only
     * records service starts, so until() is also what runs them.
     */
    private int dfuStarts;

    @Before
    public void setUp() throws Exception {
        // With the static instance set to null, the next getInstance builds a handler for this
        // test's application; iscon and the observers are static and are reset with it.
        Field instance = BleHandler.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        BleHandler.iscon = false;
        // is_auto_upgrade is static, and the last test waits for it to turn true, so each test
        // starts it at false.
        MyBleService.is_auto_upgrade = false;
        SubObserver.getInstance().deleteObservers();
        app = RuntimeEnvironment.getApplication();
        StandIns.start(app);
        watch = StandIns.watch();
        BleHandler.getInstance(app).conBle(Watch.MAC);
        until(() -> BleHandler.isRead, 5);
    }

    @After
    public void tearDown() {
        StandIns.stop();
    }

    @Test
    public void upgradeRunsOnTheWatchThenItIsUpToDate() {
        ActivityController<SoftUpdateActivity> screen = openAndAccept();
        until(() -> screen.get().isFinishing(), 20);

        // One DfuService start moves the watch from 5.2 to 5.3 and leaves a .zip path as the
        // firmware file; once the watch is read again, isUpLoadUpgrade must hold 10.
        assertEquals(1, dfuStarts);
        assertEquals(5, watch.mainVersion);
        assertEquals(3, watch.subVersion);
        assertTrue(Tools.getFilePath(app).endsWith(".zip"));
        until(() -> BleHandler.isRead && 10 == (int) SPUtils.get(app, "isUpLoadUpgrade", 0), 10);
        screen.pause().stop().destroy();

        // A fresh screen must then toast the_latest_version and show 5.3.
        ActivityController<SoftUpdateActivity> again = Robolectric.buildActivity(SoftUpdateActivity.class).setup();
        until(() -> ShadowToast.getTextOfLatestToast() != null, 10);
        assertEquals(app.getString(R.string.the_latest_version), ShadowToast.getTextOfLatestToast());
        assertEquals("5.3", ((TextView) again.get().findViewById(R.id.wversion)).getText().toString());
        again.pause().stop().destroy();
    }

    @Test
    public void aRealtekWatchIsUpgradedThroughItsSdk() {
        // chip = 1 and a reconnect make the app save 1 as its chip flag; the upgrade then reaches
        // sub version 3 with no DfuService start.
        watch.chip = 1;
        BleHandler.getInstance(app).reconnectionBle();
        until(() -> Tools.readInt("isRealtek", app, 0) == 1, 5);
        ActivityController<SoftUpdateActivity> screen = openAndAccept();
        until(() -> screen.get().isFinishing(), 20);

        assertEquals(0, dfuStarts);
        assertEquals(3, watch.subVersion);
        screen.pause().stop().destroy();
    }

    @Test
    public void aWatchGoneBeforeTheUpdateIsToldAndTheScreenCloses() {
        ActivityController<SoftUpdateActivity> screen = Robolectric.buildActivity(SoftUpdateActivity.class).setup();
        until(() -> ShadowDialog.getLatestDialog() != null, 10);
        // The watch is switched off while the offer dialog is up; tapping OK must then toast
        // disconnect_connection and close the screen with no DfuService start.
        watch.switchOff();
        run(1);
        tap(ShadowDialog.getLatestDialog(), app.getString(R.string.ok));
        until(() -> screen.get().isFinishing(), 10);

        assertEquals(app.getString(R.string.disconnect_connection), ShadowToast.getTextOfLatestToast());
        assertEquals(0, dfuStarts);
        screen.pause().stop().destroy();
    }

    @Test
    public void anUpdateThatBreaksOffIsTriedThreeTimesMoreAndLeavesTheWatchInUpdateMode() {
        ActivityController<SoftUpdateActivity> screen = openAndAccept();
        until(() -> progress(screen.get()) > 20, 10);
        // The link breaks once progress passes 20; the first start and three retries make four,
        // and the watch keeps sub version 2 in update mode.
        watch.switchOff();
        until(() -> screen.get().isFinishing(), 60);

        assertEquals(4, dfuStarts);
        assertEquals(2, watch.subVersion);
        assertTrue(watch.updateMode);
        screen.pause().stop().destroy();
    }

    @Test
    public void recoveryPicksTheWatchInUpdateModeAndRestoresIt() {
        ActivityController<SoftUpdateActivity> upgrade = openAndAccept();
        until(() -> progress(upgrade.get()) > 20, 10);
        // Closing the upgrade screen mid-transfer and switching the watch off and on leaves it in
        // update mode.
        upgrade.pause().stop().destroy();
        watch.switchOff();
        watch.switchOn();
        assertTrue(watch.updateMode);

        ActivityController<RecoveryActivity> screen = Robolectric.buildActivity(RecoveryActivity.class).setup();
        screen.get().findViewById(R.id.seldev).performClick();
        Intent pick = shadowOf(screen.get()).getNextStartedActivity();
        // The device list is opened with rec true, and its only entry must be the watch in update
        // mode.
        assertTrue(pick.getBooleanExtra("rec", false));
        ActivityController<DeviceListActivity> list = Robolectric.buildActivity(DeviceListActivity.class, pick).setup();
        ListView devices = list.get().findViewById(R.id.listview);
        until(() -> devices.getAdapter().getCount() == 1, 5);
        // Picking the first row closes the list, and RecoveryActivity must then show
        // Watch.NAME_DFU.
        devices.performItemClick(devices.getChildAt(0), 0, 0);
        run(1);
        assertTrue(list.get().isFinishing());
        assertEquals(Watch.NAME_DFU, ((TextView) screen.get().findViewById(R.id.findtxt)).getText().toString());

        // rectxt starts the recovery, which must clear update mode and bring the watch to sub
        // version 3.
        screen.get().findViewById(R.id.rectxt).performClick();
        until(() -> screen.get().isFinishing(), 20);
        assertTrue(!watch.updateMode);
        assertEquals(3, watch.subVersion);
        screen.pause().stop().destroy();
    }

    @Test
    public void anAutomaticRecoveryThatKeepsFailingIsTriedThreeTimesMore() {
        ActivityController<SoftUpdateActivity> upgrade = openAndAccept();
        until(() -> progress(upgrade.get()) > 20, 10);
        upgrade.pause().stop().destroy();
        watch.switchOff();
        watch.switchOn();
        // After the restart the app reconnects and sets is_auto_upgrade; dfuStarts is zeroed so
        // only the recovery's starts count.
        until(() -> BleHandler.iscon && MyBleService.is_auto_upgrade, 10);
        dfuStarts = 0;

        ActivityController<RecoveryActivity> screen = Robolectric.buildActivity(RecoveryActivity.class).setup();
        // The watch goes off again as RecoveryActivity opens, so every attempt fails; the wait
        // also ends past four starts, so a fifth start fails the count instead of running for 60
        // s.
        watch.switchOff();
        until(() -> screen.get().isFinishing() || dfuStarts > 4, 60);
        assertEquals(4, dfuStarts);
        screen.pause().stop().destroy();
    }

    /**
     * Opens the upgrade screen as the About screen does and accepts the new firmware it offers.
     */
    private ActivityController<SoftUpdateActivity> openAndAccept() {
        ActivityController<SoftUpdateActivity> screen = Robolectric.buildActivity(SoftUpdateActivity.class).setup();
        // Waits up to 10 s for the offer dialog and requires 5.2 on the screen before tapping OK.
        until(() -> ShadowDialog.getLatestDialog() != null, 10);
        assertEquals("5.2", ((TextView) screen.get().findViewById(R.id.wversion)).getText().toString());
        tap(ShadowDialog.getLatestDialog(), app.getString(R.string.ok));
        return screen;
    }

    private static int progress(SoftUpdateActivity screen) {
        return ((NumberProgressBar) screen.findViewById(R.id.numberbar)).getProgress();
    }

    /**
     * findViewsWithText matches text as a part, ignoring case, and the first match is clicked;
     * with no match, get(0) throws.
     */
    private static void tap(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /**
     * Runs the main looper, the services that the app starts and the background threads until
     * the condition holds, for at most the given time of the app's clock and of the real one.
     */
    private void until(BooleanSupplier condition, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        // Steps go on while fewer than seconds * 10 have run or real time is left, so both clocks
        // get at least the given time: until(…, 5) runs at least 50 steps of 0.1 s.
        for (int i = 0; (i < seconds * 10 || System.currentTimeMillis() < end) && !condition.getAsBoolean(); i++) {
            run(0.1);
            Intent started;
            // Empties the started-service queue each step; only DfuService intents are built and
            // started, with flags 0 and start id 1, and any others are dropped.
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                if (started.getComponent().getClassName().equals(DfuService.class.getName())) {
                    dfuStarts++;
                    Robolectric.buildService(DfuService.class, started).create().startCommand(0, 1);
                }
            }
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // Fails with "timed out" if the condition still doesn't hold when the loop ends.
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static void run(double seconds) {
        // Converts to whole milliseconds, so 0.1 becomes 100.
        shadowOf(Looper.getMainLooper()).idleFor((long) (seconds * 1000), TimeUnit.MILLISECONDS);
    }
}
