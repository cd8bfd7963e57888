package com.zalderia.health.care;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalderia.health.MainActivity;
import com.zalderia.health.R;
import com.zalderia.health.login.LoginActivity;
import com.zalderia.health.standin.StandIns;
import com.zalderia.health.tools.HttpUtils;
import com.zalderia.health.tools.NetTools;
import com.zalderia.health.tools.SPUtils;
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
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The care tab's jobs from the app's start, against the backend stand-in: two accounts, one of
 * which has uploaded a day of data.
 */
@RunWith(RobolectricTestRunner.class)
public class CareJobsTest {
    /**
     * The number of milliseconds in one day, used to place readings yesterday.
     */
    private static final long DAY = 86400000L;
    private Application app;
    /**
     * Holds the newest main screen so that tearDown can pause, stop and destroy it.
     */
    private ActivityController<MainActivity> mainController;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        StandIns.start(app);
    }

    @After
    public void tearDown() {
        if (mainController != null) {
            mainController.pause().stop().destroy();
        }
        StandIns.stop();
    }

    @Test
    public void careTabOfALoggedOutUserAsksToLogIn() {
        MainActivity main = careTab();
        // A logged-out user sees the login prompt in place of the friend list.
        assertEquals(View.VISIBLE, main.findViewById(R.id.lay_login).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.care_listView).getVisibility());
        main.findViewById(R.id.tv_toLogin).performClick();
        // Tapping the prompt starts the login screen and finishes the main one.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void aRequestIsSentAcceptedRemarkedAndTheFriendDeleted() throws Exception {
        JSONObject father = signUp("13800000001");
        JSONObject son = signUp("13800000002");

        signIn(son);
        MainActivity main = careTab();
        // the data panel has a title bar too
        main.getSupportFragmentManager().findFragmentByTag("tab2").getView().findViewById(R.id.nav_right2).performClick();
        // Takes the search screen that the title-bar tap started.
        Activity search = open(main);
        type(search, R.id.et_phone, "13899999999");
        search.findViewById(R.id.btn_search).performClick();
        TextView result = search.findViewById(R.id.tv_result);
        // The wait is for any text at all; the text must then be the not-found message.
        until(() -> result.getText().length() > 0);
        assertEquals(search.getString(R.string.friend_not_found), result.getText().toString());
        // the text of the father's QR code
        type(search, R.id.et_phone, "yc_user_name:13800000001");
        search.findViewById(R.id.btn_search).performClick();
        // The add button appears only once the server has found the account.
        until(() -> search.findViewById(R.id.btn_add).getVisibility() == View.VISIBLE);
        search.findViewById(R.id.btn_add).performClick();
        // The search screen finishes once the request has been sent.
        until(search::isFinishing);

        JSONObject mother = signUp("13800000003");
        // A third account sends its own request straight to the server, so the father has two
        // applicants.
        call(NetTools.FRIENDADDURL, "token", mother.getString("token"), "friendid", father.getInt("userId"));
        signIn(father);
        main = careTab();
        main.findViewById(R.id.ly_new_friend).performClick();
        Activity apply = open(main);
        ListView applicants = apply.findViewById(R.id.friend_apply_listView);
        until(() -> applicants.getCount() == 2);
        // Agreeing to the first applicant makes the adapter drop the row before the reload has
        // answered.
        row(applicants, 0).findViewById(R.id.btn_agree).performClick();
        until(() -> applicants.getAdapter().getCount() < 2);
        // until the reload answers, no row is left to tap for a request that is gone
        assertNull(row(applicants, 1));
        until(() -> applicants.getCount() == 1);
        // The remaining request is refused.
        row(applicants, 0).findViewById(R.id.btn_refuse).performClick();
        // the reload after it counts no request left
        until(() -> (int) SPUtils.get(app, "new_friends", -1) == 0);
        assertEquals(0, applicants.getCount());

        main = careTab();
        ListView friends = main.findViewById(R.id.care_listView);
        // A fresh main screen is built, and its friend list must hold only the accepted son, shown
        // by his phone number.
        until(() -> friends.getCount() == 1);
        View row = row(friends, 0);
        assertEquals("13800000002", ((TextView) row.findViewById(R.id.tv_nickname)).getText().toString());

        row.findViewById(R.id.btn_remark).performClick();
        // Peeking leaves the intent in the queue so open can still take it, and the same intent is
        // then used to deliver the result.
        Intent remarkIntent = shadowOf(main).peekNextStartedActivityForResult().intent;
        Activity remark = open(main);
        type(remark, R.id.et_remark, "My son");
        remark.findViewById(R.id.nav_right_text).performClick();
        until(remark::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(remark).getResultCode());
        // The OK result is handed back to the main screen as the system would, and the list must
        // then reload with the remark as the name.
        shadowOf(main).receiveResult(remarkIntent, Activity.RESULT_OK, null);
        until(() -> friends.getCount() == 1 && "My son".equals(((TextView) row(friends, 0).findViewById(R.id.tv_nickname)).getText().toString()));

        // The swipe shows the row's second child, a menu; its first item opens a dialog, and the
        // dialog's delete text is clicked.
        swipeLeft(row(friends, 0));
        ViewGroup menu = (ViewGroup) ((ViewGroup) row(friends, 0)).getChildAt(1);
        menu.getChildAt(0).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        clickText(dialog, main.getString(R.string.delete));
        // the list is pulled before the server has answered the delete
        ((CareFragment) main.getSupportFragmentManager().findFragmentByTag("tab2")).onRefresh(main.findViewById(R.id.refresh_layout));
        // The wait covers both the delete and the reload, so the empty list reflects the server's
        // final state.
        answered();
        assertEquals(0, friends.getCount());
    }

    @Test
    public void theFriendsDashboardAndDayScreensShowTheirUploadedDays() throws Exception {
        JSONObject father = signUp("13800000001");
        JSONObject son = signUp("13800000002");
        // The father's device id is the userId in every upload, so the son sees it as the friend's
        // data.
        String devId = father.getString("devId");
        long now = System.currentTimeMillis();
        // Today holds heart readings 72 now and 90 a minute earlier, and yesterday holds 64; HRV
        // follows the same pattern with 40, 50 and 60.
        upload(NetTools.UPHEART, "[{\"hour\":9,\"rtime\":" + now + ",\"heartTimes\":72,\"userId\":\"" + devId + "\"},"
                + "{\"hour\":9,\"rtime\":" + (now - 60000) + ",\"heartTimes\":90,\"userId\":\"" + devId + "\"},"
                + "{\"hour\":9,\"rtime\":" + (now - DAY) + ",\"heartTimes\":64,\"userId\":\"" + devId + "\"}]");
        upload(NetTools.UPSPORT, "[{\"des\":800,\"hour\":9,\"step\":1000,\"cakl\":40,\"begindate\":" + now
                + ",\"enddate\":" + (now + 60000) + ",\"userId\":\"" + devId + "\"}]");
        upload(NetTools.UPHRV, "[{\"hour\":9,\"rtime\":" + now + ",\"hrv\":40,\"userId\":\"" + devId + "\"},"
                + "{\"hour\":9,\"rtime\":" + (now - 60000) + ",\"hrv\":50,\"userId\":\"" + devId + "\"},"
                + "{\"hour\":9,\"rtime\":" + (now - DAY) + ",\"hrv\":60,\"userId\":\"" + devId + "\"}]");
        // last night in two sessions of 4 h, 22:00-02:00 and 02:30-06:30, with 12 min of deep sleep each
        Calendar day = Calendar.getInstance();
        // Setting the fields moves the calendar to midnight today, but the milliseconds are left
        // as they were.
        day.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE), 0, 0, 0);
        // Dropping the milliseconds and then going back 2 h gives 22:00 last night; s2 is 4.5 h
        // later, at 02:30.
        long s1 = day.getTimeInMillis() / 1000 * 1000 - 7200000L;
        long s2 = s1 + 16200000L;
        // The 720 s of type 1 and the 13680 s of type 2 add up to 14400 s, the four hours of each
        // session; the mlist is a JSON string inside the JSON, so its quotes are escaped.
        String night = "{\"beginTime\":%d,\"endTime\":%d,\"dsTimes\":720,\"qsTimes\":13680,\"userId\":\"" + devId + "\",\"mlist\":"
                + "\"[{\\\"stime\\\":%d,\\\"sleepType\\\":1,\\\"sleepLong\\\":720},{\\\"stime\\\":%d,\\\"sleepType\\\":2,\\\"sleepLong\\\":13680}]\"}";
        upload(NetTools.UPSLEEP, "[" + String.format(night, s1, s1 + 14400000L, s1, s1 + 720000L) + ","
                + String.format(night, s2, s2 + 14400000L, s2, s2 + 720000L) + "]");
        // The son sends a request and the father accepts it, so the two are friends before the son
        // signs in.
        befriend(son, father);

        signIn(son);
        MainActivity main = careTab();
        ListView friends = main.findViewById(R.id.care_listView);
        until(() -> friends.getCount() == 1);
        friends.performItemClick(row(friends, 0), 0, 0);
        Activity dashboard = open(main);
        TextView latest = dashboard.findViewById(R.id.tv_heart_latest);
        // The latest reading is the one stamped now, and the maximum is the higher of today's two
        // readings.
        until(() -> "72".equals(latest.getText().toString()));
        assertEquals("90", ((TextView) dashboard.findViewById(R.id.tv_heart_max)).getText().toString());
        assertTrue(((TextView) dashboard.findViewById(R.id.tv_sport_step)).getText().toString().startsWith("1000"));

        dashboard.findViewById(R.id.heartview).performClick();
        Activity heart = open(dashboard);
        ListView readings = heart.findViewById(R.id.listview);
        // getCount includes the list's header, so 1 + 2 means today's two readings; the left arrow
        // moves to yesterday and its single reading.
        until(() -> readings.getCount() == 1 + 2);
        heart.findViewById(R.id.letfBtn).performClick();
        until(() -> readings.getCount() == 1 + 1);

        dashboard.findViewById(R.id.hrv_view).performClick();
        Activity hrv = open(dashboard);
        ListView samples = hrv.findViewById(R.id.listview);
        // Row 1 of the data is today's second sample.
        until(() -> row(samples, 1) != null);
        hrv.findViewById(R.id.letfBtn).performClick();
        // the list lays out before yesterday's answer: today's rows have gone with the day
        assertNull(row(samples, 0));
        hrv.findViewById(R.id.rightBtn).performClick();
        // yesterday's answer comes after the arrow has left it: today's two samples alone
        answered();
        // A header plus today's two samples, with yesterday's late answer not mixed in.
        assertEquals(1 + 2, samples.getCount());

        dashboard.findViewById(R.id.ecg_layout).performClick();
        Activity ecg = open(dashboard);
        ecg.findViewById(R.id.btn_trend_tracking).performClick();
        // The trend button starts a screen whose url extra must be https.
        assertTrue(shadowOf(ecg).getNextStartedActivity().getStringExtra("url").startsWith("https://"));

        dashboard.findViewById(R.id.sleepview).performClick();
        Activity sleep = open(dashboard);
        // The sleep screen is ready once this field reads 2.
        until(() -> "2".equals(((TextView) sleep.findViewById(R.id.lal2)).getText().toString()));
        // 8 h in bed with 24 min of deep sleep
        assertEquals(sleep.getString(R.string.sleep_quality_ok), ((TextView) sleep.findViewById(R.id.startlal)).getText().toString());
    }

    private MainActivity careTab() {
        // Each call builds a new main screen and replaces the controller that tearDown will
        // destroy.
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainController.get();
        main.findViewById(R.id.tab_care).performClick();
        // A short idle lets the tab switch and the work it posts run.
        idle();
        return main;
    }

    /**
     * Starts the screen that the given one started, as the system would.
     */
    private static Activity open(Activity from) {
        // Taking the intent removes it from the queue; if nothing was started, the intent is null
        // and a NullPointerException follows.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Sets the text directly, without key events.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static View row(ListView list, int position) {
        // Measuring and laying out at a fixed size creates the visible rows, so they can be
        // fetched.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        // The adapter position becomes a child index by adding the headers and subtracting the
        // first visible position; with one header and position 0 at the top, it is child 1. Rows
        // that are not laid out come back null.
        return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    private static void swipeLeft(View row) {
        ListView list = (ListView) row.getParent();
        long t = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        // The gesture goes to the list at the row's vertical centre, starting at x 600.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, y, 0));
        // Moves in 40 px steps from 560 to 200, each stamped t + 600 - x (t+40 ms through t+400
        // ms), and then lifts at t+500 ms, 400 px left of the start.
        for (int x = 560; x >= 200; x -= 40) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 600 - x, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 200, y, 0));
    }

    /**
     * A depth-first search that clicks the first TextView whose text matches exactly. performClick
     * is true only when a click listener ran, so a matching view with no listener lets the search
     * go on.
     */
    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private JSONObject signUp(String phone) throws Exception {
        // Every account gets the same password and code, and the "data" object of the reply is
        // returned.
        return call(NetTools.REGISTER, "username", phone, "password", "12345678", "vcode", "1", "device", "2");
    }

    /**
     * What the login screen keeps of a signed-in account.
     */
    private void signIn(JSONObject account) throws Exception {
        // Nothing is sent to the server; the stored token and flag alone make the app treat the
        // account as signed in.
        SPUtils.put(app, "token", account.getString("token"));
        Tools.saveLogin(true, app);
    }

    private void befriend(JSONObject from, JSONObject to) throws Exception {
        // The request goes out before the acceptance, from the first account to the second.
        call(NetTools.FRIENDADDURL, "token", from.getString("token"), "friendid", to.getInt("userId"));
        call(NetTools.FRIENDOKURL, "token", to.getString("token"), "friendid", from.getInt("userId"));
    }

    private JSONObject call(String url, Object... form) throws Exception {
        Map<String, Object> map = new HashMap<>();
        // The form is read as name, value pairs; an odd length throws
        // ArrayIndexOutOfBoundsException, and each value keeps its own type, so userId stays an
        // int.
        for (int i = 0; i < form.length; i += 2) {
            map.put((String) form[i], form[i + 1]);
        }
        String[] reply = new String[1];
        HttpUtils.getInstance().postMsgAsynHttp(app, url, map, r -> reply[0] = r);
        until(() -> reply[0] != null);
        // optJSONObject gives null when the reply has no "data" object.
        return new JSONObject(reply[0]).optJSONObject("data");
    }

    private void upload(String url, String json) {
        String[] reply = new String[1];
        // Waits for any reply, and then ignores what the reply says.
        HttpUtils.getInstance().postJsonMsgAsynHttp(app, url, json, r -> reply[0] = r);
        until(() -> reply[0] != null);
    }

    /**
     * Runs the main looper until the server has answered every request that is out, those sent
     * by what is already posted included.
     */
    private static void answered() throws Exception {
        // The private client field is read by reflection to reach OkHttp's dispatcher.
        Field client = HttpUtils.class.getDeclaredField("client");
        client.setAccessible(true);
        Dispatcher requests = ((OkHttpClient) client.get(HttpUtils.getInstance())).dispatcher();
        // Idling first lets requests posted to the looper be sent, so they count as running.
        idle();
        until(() -> requests.runningCallsCount() == 0);
        // Idling again lets the callbacks that the replies posted run.
        idle();
    }

    private static void idle() {
        // Runs the main looper's tasks that fall due within the next 10 ms of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
    }

    /**
     * Runs the main looper until the condition holds (the server answers meanwhile).
     */
    private static void until(Callable<Boolean> condition) {
        // The limit is 10 seconds of wall-clock time, and the condition is checked before each
        // idle, so a condition that already holds costs no looper time. The timeout's
        // AssertionError is not an Exception, so it passes through unwrapped, while exceptions
        // thrown by the condition are wrapped.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                idle();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
