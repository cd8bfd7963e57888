/*
 * Drives the settings tab and its profile, avatar, units, help and QR screens in Robolectric
 * against the StandIns watch and backend, then checks what each reached: the watch's stored
 * settings, the server's profile or the app's preferences. setUp resets the static Bluetooth
 * handler and the double-tap clock, starts StandIns, connects to Watch.MAC and registers a user
 * whose id and token it stores, so every test starts logged in and connected. post, waitFor and
 * run drive the main looper until an answer or a deadline. find and pick reach into the picker
 * dialogs, and tearDown destroys the tracked screens, the service and StandIns in that order.
 */
package com.zalderia.health.setting;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zalderia.health.MainActivity;
import com.zalderia.health.R;
import com.zalderia.health.login.LoginActivity;
import com.zalderia.health.service.MyBleService;
import com.zalderia.health.standin.StandIns;
import com.zalderia.health.standin.Watch;
import com.zalderia.health.tools.BleHandler;
import com.zalderia.health.tools.HttpUtils;
import com.zalderia.health.tools.MySharedPf;
import com.zalderia.health.tools.NetTools;
import com.zalderia.health.tools.SPUtils;
import com.zalderia.health.tools.SupportFunctionSPUtils;
import com.zalderia.health.tools.Tools;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings tab's jobs, against the watch and backend stand-ins, for a logged-in user with a
 * connected watch.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    /**
     * Registered in setUp and used again as the login name when the server is asked for the stored
     * profile; the QR code must carry it too.
     */
    private static final String PHONE = "13800000009";
    private Application app;
    private ServiceController<MyBleService> service;
    /**
     * Every MainActivity built through main() or added here is torn down after the test, so no
     * screen from one test keeps listening to the watch in the next.
     */
    private final List<ActivityController<MainActivity>> mains = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the Bluetooth layer's singleton outlives one test's application
        Field instance = BleHandler.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // With the static singleton cleared, the getInstance(app) call below builds a new handler
        // for this test's application.
        instance.set(null, null);
        BleHandler.iscon = false;
        // Clears the static double-tap clock, so the first save in this test is not taken as a
        // double tap of one made in an earlier test.
        noRecentTap();
        // StandIns must run before the service and conBle, so that a watch answers at Watch.MAC.
        StandIns.start(app);
        service = Robolectric.buildService(MyBleService.class).create();
        BleHandler.getInstance(app).conBle(Watch.MAC);
        // Two simulated seconds let the connection and the first read finish on the main looper;
        // isRead confirms the link is usable before any test runs.
        run(2);
        assertTrue(BleHandler.isRead);
        // Registration answers with devId and token; together with the stored phone and login flag
        // they make the screens act for a logged-in user.
        JSONObject user = new JSONObject(post(NetTools.REGISTER, "username", PHONE, "password", "pw", "vcode", "1")).getJSONObject("data");
        MySharedPf.getInstance(app).setUid(user.getString("devId"));
        SPUtils.put(app, "token", user.getString("token"));
        Tools.saveString("phonexxx", PHONE, app);
        Tools.saveLogin(true, app);
    }

    @After
    public void tearDown() {
        for (ActivityController<MainActivity> main : mains) {
            main.pause().stop().destroy();
        }
        service.destroy();
        StandIns.stop();
    }

    /**
     * MainActivity as the app starts it, destroyed after the test: its data panel listens to the
     * watch's events.
     */
    private MainActivity main(Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views and listeners are live.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        mains.add(controller);
        return controller.get();
    }

    @Test
    public void profileReachesTheWatchAndTheServer() throws Exception {
        UserActivity user = Robolectric.buildActivity(UserActivity.class, new Intent(app, UserActivity.class)).setup().get();
        // Rows 0 to 3 are age, sex, height and weight; each wheel's index 0 is its lowest value,
        // so index 24 gives age 30 from 6, 80 gives 180 cm from 100, and 45 gives 75 kg from 30.
        row(user, 0);
        pick(30 - 6);
        row(user, 1);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_female).performClick();
        row(user, 2);
        pick(180 - 100);
        row(user, 3);
        pick(75 - 30);
        user.findViewById(R.id.nav_right_text).performClick();
        // the screen closes on the watch's answer
        waitFor(user::isFinishing);
        assertEquals(30, Tools.readAge(app));
        assertEquals(180, Tools.readCm(app));
        assertEquals(75, Tools.readKg(app));
        byte[] sent = StandIns.watch().settings.get(0x0103);
        // The watch frame holds height, weight, sex, age; 180 does not fit a signed byte and is
        // stored as -76, so & 0xff reads it back as 180.
        assertEquals("180 75 1 30", (sent[0] & 0xff) + " " + sent[1] + " " + sent[2] + " " + sent[3]);
        // The login answer's data carries the profile the server stored, in the order age, sex,
        // height, weight here.
        JSONObject server = new JSONObject(post(NetTools.LOGIN, "username", PHONE, "password", "pw")).getJSONObject("data");
        assertEquals("30 1 180 75", server.getInt("age") + " " + server.getInt("sex") + " " + server.getInt("height") + " " + server.getInt("weight"));

        // a height the watch's frame cannot carry is not sent
        Tools.saveCm(300, app);
        StandIns.watch().settings.clear();
        UserActivity again = Robolectric.buildActivity(UserActivity.class).setup().get();
        // The first save happened moments ago on the wall clock, so without this the save tap
        // would count as a double tap and be dropped.
        noRecentTap();
        again.findViewById(R.id.nav_right_text).performClick();
        run(2);
        // The map was cleared above, so null means the screen sent nothing.
        assertNull(StandIns.watch().settings.get(0x0103));
    }

    @Test
    public void newAvatarIsCroppedUploadedAndShown() throws Exception {
        // Granted beforehand so the photo button goes straight to the gallery instead of asking
        // for the permission.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityController<UserActivity> controller = Robolectric.buildActivity(UserActivity.class).setup();
        UserActivity user = controller.get();
        user.findViewById(R.id.head_image1).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.btn_photo).performClick();
        // the gallery gives a 400 x 200 picture
        Intent gallery = shadowOf(user).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, gallery.getAction());
        File picture = new File(app.getCacheDir(), "picked.png");
        Bitmap picked = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        picked.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            picked.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(user).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        // Receiving the picture makes the profile screen start the crop screen, which is built
        // here from that same intent.
        Intent crop = shadowOf(user).getNextStartedActivityForResult().intent;
        ClipImageActivity clip = Robolectric.buildActivity(ClipImageActivity.class, crop).setup().get();
        clip.findViewById(R.id.nav_right_text).performClick();
        // The crop screen's result is handed back by hand, as Robolectric does not route results
        // between screens.
        shadowOf(user).receiveResult(crop, shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
        // The upload ends asynchronously; the wait ends once a non-empty imagePath is stored.
        waitFor(() -> !"".equals(SPUtils.get(app, "imagePath", "")));

        Bitmap shown = ((BitmapDrawable) ((ImageView) user.findViewById(R.id.head_image1)).getDrawable()).getBitmap();
        // A 400 x 200 picture comes out as a 300 x 300 square.
        assertEquals(300, shown.getWidth());
        assertEquals(300, shown.getHeight());
        String headimg = new JSONObject(post(NetTools.LOGIN, "username", PHONE, "password", "pw")).getJSONObject("data").getString("headimg");
        // A non-empty headimg on the server shows the upload reached the backend.
        assertNotEquals("", headimg);
        controller.destroy();
    }

    @Test
    public void settingsTabShowsTheUserAndLogoutReturnsToLogin() {
        // Stored before the activity is built, so the settings tab shows it when first bound.
        SPUtils.put(app, "nickname", "Ann");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        mains.add(main);
        main.get().findViewById(R.id.tab_thr).performClick();
        run(1);
        assertEquals("Ann", ((TextView) main.get().findViewById(R.id.tv_name)).getText().toString());

        main.get().findViewById(R.id.btn_login_out).performClick();
        // Logging out starts the login screen and finishes this one, and clears the login flag and
        // the token.
        assertEquals(LoginActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.get().isFinishing());
        assertFalse(Tools.readLogin(app));
        assertEquals("", SPUtils.get(app, "token", ""));
        run(1);
        // One more second lets the disconnect reach the Bluetooth layer.
        assertFalse(BleHandler.iscon);
    }

    @Test
    public void stepTargetReachesTheWatch() {
        MainActivity main = main(null);
        main.findViewById(R.id.tab_thr).performClick();
        run(1);
        ListView list = main.findViewById(R.id.listview);
        // Row 2 opens the step-target picker, and index 2 on that wheel gives 15000 steps.
        list.performItemClick(list.getChildAt(2), 2, 2);
        pick(2);
        run(2);
        byte[] sent = StandIns.watch().settings.get(0x0102);
        // The target goes out little-endian: 15000 is 0x3A98, so sent[1] holds the low byte 0x98
        // and sent[2] the high byte 0x3A.
        assertEquals(15000, (sent[1] & 0xff) | (sent[2] & 0xff) << 8);
        assertEquals(15000, Tools.readStep(app));
        TextView target = list.getChildAt(2).findViewById(R.id.comtxt);
        assertEquals("15000" + app.getString(R.string.step), target.getText().toString());
    }

    @Test
    public void aSettingsRowBoundAgainForAnotherShowsItsOwnState() {
        MainActivity main = main(null);
        main.findViewById(R.id.tab_thr).performClick();
        run(1);
        // a watch without WeChat sport: its row is hidden
        SupportFunctionSPUtils.put(app, "isHasWeChatSport", 0);
        ListView list = main.findViewById(R.id.listview);
        // as the list does when it scrolls: one row's view is bound for another row
        View row = list.getAdapter().getView(1, null, list);
        // Passing the same view as convertView makes the adapter rebind it, as a scrolling list
        // does.
        assertEquals(View.GONE, list.getAdapter().getView(5, row, list).getVisibility());
        row = list.getAdapter().getView(2, row, list);
        assertEquals(View.VISIBLE, row.getVisibility());
        // Row 2 must show its own state, whatever rows 1 and 5 left in the recycled view.
        assertEquals(View.GONE, row.findViewById(R.id.battery).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.comtxt).getVisibility());
    }

    @Test
    public void aboutHelpAndFeedbackOpen() {
        MainActivity main = main(null);
        main.findViewById(R.id.tab_thr).performClick();
        run(1);
        ListView list = main.findViewById(R.id.listview);
        list.performItemClick(list.getChildAt(8), 8, 8);
        Intent mail = shadowOf(main).getNextStartedActivity();
        // Row 8 starts a chooser; the mail intent it offers is the one wrapped in EXTRA_INTENT.
        assertEquals("message/rfc822", ((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

        list.performItemClick(list.getChildAt(7), 7, 7);
        Activity help = Robolectric.buildActivity(HelpActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView topics = help.findViewById(R.id.listview);
        // Lets the help list lay out its rows, since getChildAt only returns rows already laid
        // out.
        run(0);
        topics.performItemClick(topics.getChildAt(0), 0, 0);
        Intent page = shadowOf(help).getNextStartedActivity();
        assertEquals(app.getString(R.string.help_about_register), page.getStringExtra("title"));

        list.performItemClick(list.getChildAt(6), 6, 6);
        Activity about = Robolectric.buildActivity(AboutUseActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The about screen shows the app version as "1.0".
        assertEquals("1.0", ((TextView) about.findViewById(R.id.findtxt)).getText().toString());
        about.findViewById(R.id.about_app_version).performClick();
        // Tapping the version shows an alert dialog only once an asynchronous check answers, so
        // the test waits for it.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void unitsSwitchDistancesAndTemperatures() {
        Activity units = Robolectric.buildActivity(UnitSelectActivity.class, new Intent(app, UnitSelectActivity.class)).setup().get();
        ListView list = units.findViewById(R.id.listview);
        run(0);
        list.performItemClick(list.getChildAt(1), 1, 1);
        list.performItemClick(list.getChildAt(5), 5, 5);
        units.findViewById(R.id.nav_right_text).performClick();
        run(2);

        assertTrue(units.isFinishing());
        byte[] sent = StandIns.watch().settings.get(0x0104);
        // Choosing rows 1 and 5 and saving sends the three unit bytes 1, 0, 1 to the watch.
        assertEquals("1 0 1", sent[0] + " " + sent[1] + " " + sent[2]);
        Intent steps = new Intent(app, com.zalderia.health.one.SportSecActivity.class).putExtra("nowStep", 2000).putExtra("nowdesm", 1609);
        Activity sport = Robolectric.buildActivity(com.zalderia.health.one.SportSecActivity.class, steps).setup().get();
        // With miles chosen, 1609 m shows as 1.000 mile, as one mile is about 1609.3 m and three
        // decimals are shown.
        assertEquals("1.000" + app.getString(R.string.mile), ((TextView) sport.findViewById(R.id.tv_sport_mileage)).getText().toString());
        Activity temp = Robolectric.buildActivity(TempActivity.class).setup().get();
        assertEquals("°F", ((TextView) temp.findViewById(R.id.tv_temp_alarm_up_unit)).getText().toString());
    }

    @Test
    public void qrCodeCarriesTheUser() throws Exception {
        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        user.findViewById(R.id.lay_item_qr).performClick();
        Activity qr = Robolectric.buildActivity(MyQRCodeActivity.class, shadowOf(user).getNextStartedActivity()).setup().get();
        Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.my_qr_img)).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        // The code's ARGB pixels feed ZXing's luminance source; the hybrid binarizer turns them to
        // black and white before the QR reader decodes the text.
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)));
        assertEquals("yc_user_name:" + PHONE, new QRCodeReader().decode(image).getText());
    }

    /**
     * Taps a row of the profile list.
     */
    private static void row(UserActivity user, int position) {
        ListView list = user.findViewById(R.id.listview);
        // Runs tasks already due so the list has laid out its rows; getChildAt returns null for a
        // row not yet laid out.
        run(0);
        list.performItemClick(list.getChildAt(position), position, position);
    }

    /**
     * Turns the wheel of the picker that shows to index and submits.
     */
    private void pick(int index) {
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((NumberPicker) find(root, v -> v instanceof NumberPicker)).setValue(index);
        // The submit button is found by its text matching the app's OK string, not by id.
        find(root, v -> v instanceof TextView && app.getString(R.string.ok).equals(((TextView) v).getText().toString())).performClick();
    }

    interface Match {
        boolean matches(View view);
    }

    /**
     * Depth-first and root first: it returns the first match in pre-order, or null when no view in
     * the tree matches.
     */
    private static View find(View view, Match match) {
        if (match.matches(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private String post(String url, String... keysAndValues) {
        Map<String, String> form = new HashMap<>();
        // Arguments alternate key and value; an odd count makes keysAndValues[i + 1] throw.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            form.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        // One-element arrays let the callback hand its reply out, since a lambda cannot assign
        // local variables.
        final String[] reply = new String[1];
        final boolean[] done = new boolean[1];
        HttpUtils.getInstance().postMsgAsynHttp(app, url, form, r -> {
            reply[0] = r;
            done[0] = true;
        });
        // waitFor idles the main looper while waiting, so a reply posted there is delivered.
        waitFor(() -> done[0]);
        assertNotNull(reply[0]);
        return reply[0];
    }

    interface Condition {
        boolean holds();
    }

    private static void waitFor(Condition condition) {
        // The deadline is on the wall clock while each step advances the looper's simulated clock
        // by 10 ms, so a condition that never holds fails with "timed out" after about 10 real
        // seconds.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.holds()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * The last tap lies a second back or more, whichever test made it: the save buttons take a tap
     * within a second of another for a double tap (Tools.isFastClick, on the wall clock).
     */
    private static void noRecentTap() throws Exception {
        Field click = Tools.class.getDeclaredField("lastClickTime");
        click.setAccessible(true);
        // Zero puts the last tap far back, so the next tap is never within a second of it.
        click.set(null, 0L);
    }

    private static void run(int seconds) {
        // idleFor moves the simulated clock forward and runs every task due by then; run(0) runs
        // only tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
    }
}
