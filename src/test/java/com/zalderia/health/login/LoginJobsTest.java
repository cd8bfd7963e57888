/*
 * Drives the login screens through Robolectric with StandIns started, and checks what ends up in
 * the app's saved login state. Every test starts from setUp, which opens MainActivity, goes to its
 * third tab, checks that the header reads not-logged-in and taps it, so that login holds the
 * LoginActivity started by that tap. The tests click views, then pump the main looper with waitFor
 * until a toast, a finishing screen or the saved login flag shows the answer. Every MainActivity
 * built goes into mains, so tearDown can close it with the login screen before StandIns.stop.
 */
package com.zalderia.health.login;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.zalderia.health.MainActivity;
import com.zalderia.health.R;
import com.zalderia.health.login.facebook.FaceBookLogin;
import com.zalderia.health.login.google.GoogleLogin;
import com.zalderia.health.login.qq.QQLogin;
import com.zalderia.health.login.wechat.WeChatLogin;
import com.zalderia.health.login.weibo.WeiboLogin;
import com.zalderia.health.standin.SignInActivity;
import com.zalderia.health.standin.StandIns;
import com.zalderia.health.standin.WeChat;
import com.zalderia.health.tools.MySharedPf;
import com.zalderia.health.tools.SPUtils;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Login, registration and third-party sign-in against the backend and sign-in stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    private Application app;
    /**
     * The login screen under test, built in setUp from the intent MainActivity started; open, type
     * and most assertions act on it.
     */
    private ActivityController<LoginActivity> login;
    /**
     * Every MainActivity controller made by main(), kept so that tearDown can take each through
     * pause, stop and destroy.
     */
    private final List<ActivityController<MainActivity>> mains = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        StandIns.start(app);
        // settings -> the header's "not logged in"
        MainActivity main = main(null);
        // The click only posts work, so idling the main looper runs it before the header's name
        // view is read.
        main.findViewById(R.id.tab_thr).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView name = main.findViewById(R.id.tv_name);
        assertEquals(app.getString(R.string.Not_logged_in), name.getText().toString());
        name.performClick();
        // Tapping the header finishes MainActivity as it starts the login screen, so the login
        // screen is built from the intent MainActivity started and gets its extras.
        assertTrue(main.isFinishing());
        login = Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    @After
    public void tearDown() {
        // The login screen goes first, then every MainActivity; StandIns.stop comes last, after
        // every screen is down.
        login.pause().stop().destroy();
        for (ActivityController<MainActivity> main : mains) {
            main.pause().stop().destroy();
        }
        StandIns.stop();
    }

    /**
     * MainActivity as the app starts it, destroyed after the test: its data panel listens to the
     * watch's events.
     */
    private MainActivity main(Intent intent) {
        // A null intent builds it as a plain launch; the first test also passes the intent the
        // login screen started, to see the screen the app opens after logging in.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        mains.add(controller);
        return controller.get();
    }

    @Test
    public void registeredAccountLogsInAndForgottenPasswordIsReset() {
        // Registers the account with code 123456 and password secret; the register screen
        // finishing is taken as success.
        Activity register = open(RegisterActivity.class, R.id.tv_register);
        fill(register, "13800000002", "123456", "secret");
        register.findViewById(R.id.btn_submit).performClick();
        waitFor(register::isFinishing);

        // The forgotten-password screen resets the same account to "better", so the old password
        // must now be refused.
        Activity forgot = open(ForwodActivity.class, R.id.tv_forgetPassword);
        fill(forgot, "13800000002", "654321", "better");
        forgot.findViewById(R.id.btn_submit).performClick();
        waitFor(forgot::isFinishing);

        // The cb checkbox is the policy agreement; without it the login button only toasts
        // please_read_protocol.
        login.get().findViewById(R.id.cb).performClick();
        type(R.id.field_account, "13800000002");
        type(R.id.field_password, "secret");
        login.get().findViewById(R.id.btn_login).performClick();
        // The old password must bring the "wrong password" toast and leave the saved login flag
        // false.
        waitFor(() -> "wrong password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(Tools.readLogin(app));

        type(R.id.field_password, "better");
        login.get().findViewById(R.id.btn_login).performClick();
        // With the new password the screen finishes, the flag is set and a non-empty token is
        // saved; the MainActivity it started then shows the account as the name on its third tab.
        waitFor(() -> login.get().isFinishing());
        assertTrue(Tools.readLogin(app));
        assertNotEquals("", SPUtils.get(app, "token", ""));
        MainActivity main = main(shadowOf(app).getNextStartedActivity());
        main.findViewById(R.id.tab_thr).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("13800000002", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void emptyFieldsAndAnUnreadPolicyAreRefused() {
        login.get().findViewById(R.id.btn_login).performClick();
        assertEquals(app.getString(R.string.please_read_protocol), ShadowToast.getTextOfLatestToast());
        login.get().findViewById(R.id.cb).performClick();
        login.get().findViewById(R.id.btn_login).performClick();
        assertEquals(app.getString(R.string.username_cannot_be_null), ShadowToast.getTextOfLatestToast());
        type(R.id.field_account, "13800000003");
        login.get().findViewById(R.id.btn_login).performClick();
        assertEquals(app.getString(R.string.password_cannot_be_null), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login.get()).getNextStartedActivity());
    }

    @Test
    public void guestLoginRegistersThisPhoneThenLogsItIn() {
        login.get().findViewById(R.id.cb).performClick();
        login.get().findViewById(R.id.btn_no_account_login).performClick();
        waitFor(() -> login.get().isFinishing());
        assertMainOpened();
        // The uid from the first guest login; the second run must give the same one, so the phone
        // is registered once and afterwards only logged in.
        String uid = MySharedPf.getInstance(app).getUid();
        assertEquals(app.getString(R.string.login_default_nick_name), SPUtils.get(app, "nickname", ""));

        // The flag is cleared and a new LoginActivity with no intent is built, so the guest button
        // runs again as on a later start of the app.
        Tools.saveLogin(false, app);
        ActivityController<LoginActivity> again = Robolectric.buildActivity(LoginActivity.class).setup();
        again.get().findViewById(R.id.btn_no_account_login).performClick();
        waitFor(() -> again.get().isFinishing());
        assertEquals(uid, MySharedPf.getInstance(app).getUid());
        assertTrue(Tools.readLogin(app));
        again.destroy();
    }

    @Test
    public void skipOpensTheMainScreenLoggedOut() {
        // Skip opens MainActivity without logging in, so the flag stays false.
        login.get().findViewById(R.id.btn_jump).performClick();
        assertMainOpened();
        assertFalse(Tools.readLogin(app));
    }

    @Test
    public void eachThirdPartySignInLogsIn() {
        LoginActivity activity = login.get();
        // Each entry starts one service's sign-in as its button would; the Google one also gets
        // the client_id string and 1435, passed as given.
        Runnable[] buttons = {
                () -> QQLogin.getInstance(activity).qqLogin(),
                () -> WeiboLogin.getInstance(activity).login(),
                () -> FaceBookLogin.getInstance(activity).login(),
                () -> GoogleLogin.getInstance(activity).login(activity.getString(R.string.client_id), 1435),
                () -> WeChatLogin.getInstance(activity).loginWeChat()};
        String[] uids = new String[buttons.length];
        for (int i = 0; i < buttons.length; i++) {
            // The flag is cleared before each service, so waitFor sees only this service's login.
            Tools.saveLogin(false, app);
            buttons[i].run();
            // The package of the page the sign-in started decides how its answer is sent back.
            Intent page = shadowOf(activity).getNextStartedActivity();
            if (WeChat.PACKAGE.equals(page.getComponent().getPackageName())) {
                // WeChat answers in the app's WXEntryActivity
                Robolectric.buildActivity(WXEntryActivity.class, WeChat.answer(app, page)).setup();
            } else {
                // the service's sign-in page answers, and its result comes back to the login screen
                assertEquals(SignInActivity.class.getName(), page.getComponent().getClassName());
                Activity signIn = Robolectric.buildActivity(SignInActivity.class, page).setup().get();
                // receiveResult hands the sign-in page's result code and intent back to the login
                // screen as the result for page.
                shadowOf(activity).receiveResult(page, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
            }
            waitFor(() -> Tools.readLogin(app));
            uids[i] = MySharedPf.getInstance(app).getUid();
            assertNotNull(uids[i]);
            // Each sign-in that succeeds also starts MainActivity; reading it here takes it off
            // the queue before the next round.
            assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
        // The set holds one entry per service only if each sign-in gave a different user: five
        // services, five distinct uids.
        assertEquals(buttons.length, new HashSet<>(Arrays.asList(uids)).size());
    }

    /**
     * Clicks a link on the login screen, checks that it started an activity of type, and builds
     * that activity from the started intent so that it gets the same extras.
     */
    private <T extends Activity> T open(Class<T> type, int link) {
        login.get().findViewById(link).performClick();
        Intent next = shadowOf(login.get()).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /**
     * The register and reset forms share the ids field_account, field_code and field_password;
     * code goes into field_code.
     */
    private static void fill(Activity form, String account, String code, String password) {
        ((EditText) form.findViewById(R.id.field_account)).setText(account);
        ((EditText) form.findViewById(R.id.field_code)).setText(code);
        ((EditText) form.findViewById(R.id.field_password)).setText(password);
    }

    private void type(int field, String text) {
        ((EditText) login.get().findViewById(field)).setText(text);
    }

    private void assertMainOpened() {
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * A check that waitFor tests again after each 10 ms slice of looper time.
     */
    interface Condition {
        boolean holds();
    }

    /**
     * Runs the main looper until the condition holds (the backend answers on its own thread).
     */
    static void waitFor(Condition condition) {
        // The limit is 10 s of real time; once it passes, the loop fails with "timed out" instead
        // of hanging.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.holds()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each pass moves the main looper's clock 10 ms and runs what comes due, so callbacks
            // and toasts posted from other threads get delivered.
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
        }
    }
}
