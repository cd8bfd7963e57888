/*
 * Drives the app under Robolectric as a scripted user would. run resolves and opens the launcher
 * activity, reads script lines, hands each to act, then lets settle run the main looper. settle
 * calls follow, which turns the activities and services the app asked for into controllers, keeps
 * the stack whose last entry is the top screen, and removes finished screens while passing their
 * results down. find, tap and drag locate views across the roots (popup, dialog, top activity) and
 * feed them input, while printScreen and shot report what those roots show. StandIns is started
 * before the first screen and stopped in a finally, even when an action throws a checked
 * exception.
 */
package com.zalderia.health.run;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import com.zalderia.health.standin.StandIns;
import com.zalderia.health.standin.WeChat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The run command: starts the app from its launcher activity under Robolectric, with the
 * stand-ins running, and carries out a user's actions, one a line, read from the file named by
 * -Drun.script or from standard input:
 * <pre>
 *   tap ID|TEXT          tap a view (by its id name, its text or its description; ID@N the N-th)
 *   type ID|TEXT TEXT    type text into a field (or a picker wheel's middle row)
 *   pull ID|TEXT         pull a view down with the finger
 *   scroll ID|TEXT       push a view up with the finger (a list shows its later rows)
 *   swipe ID|TEXT        swipe a view to the left
 *   back                 press back
 *   wait N               wait N seconds (the main looper runs meanwhile)
 *   shot [NAME]          write a screenshot
 *   notify PACKAGE TEXT  the phone shows a notification of an app (notification access granted)
 *   call NUMBER          a call comes in; hangup ends it
 *   sms                  an SMS comes in
 *   watch off|on         the watch is switched off (or goes out of reach), or on again
 *   allow                the user allows the permissions that the screen asked for
 *   shutter              the wearer presses the shutter of the watch's camera remote
 *   location LAT LNG     the user carries the phone to a place: the accelerometer feels the
 *                        steps, the GPS reports the place
 * </pre>
 * The services that the app starts are created as the system would.
 * After the start and after each action it prints the screen: the activity, and the ids and
 * texts of its visible views, and a toast that shows. Screenshots go to target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {
    /**
     * Controllers in the order their screens opened; the last is the top screen, open appends to
     * it and follow removes finished entries.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * One controller per service class, so a later start of the same class reaches the existing
     * instance instead of creating another.
     */
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    private final File shots = new File("target/screens");
    /**
     * Counts screenshots across the run; it prefixes each file name so the files sort in the order
     * taken.
     */
    private int shotCount;
    /**
     * Created by the first notify and reused by every later one.
     */
    private NotificationListenerService listener;
    /**
     * The last toast already printed, so printScreen reports each toast once even while it stays
     * the latest for several screens.
     */
    private Toast toast;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Started before the locale, the sensor and the first screen, so the launcher activity
        // already finds it running in its onCreate.
        StandIns.start(app);
        // the phone's language, e.g. -Drun.language=zh
        if (System.getProperty("run.language") != null) {
            // Changes only the JVM default locale, set before the first screen so that screen's
            // formats and strings already use it.
            Locale.setDefault(new Locale(System.getProperty("run.language")));
        }
        // the phone's accelerometer
        shadowOf((SensorManager) app.getSystemService(Application.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        try {
            // The launcher activity is looked up through the package manager rather than named; if
            // none resolves, info is null and the next line throws.
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            ResolveInfo info = app.getPackageManager().resolveActivity(main, 0);
            main.setClassName(app, info.activityInfo.name);
            // The following settle(1) lets the first second of posted work and started services
            // run before the start screen is printed and shot.
            open(main);
            settle(1);
            printScreen();
            shot("start");
            String script = System.getProperty("run.script");
            // An unset or empty run.script reads actions from standard input, so the runner can
            // also be typed at.
            BufferedReader in = new BufferedReader(script == null || script.isEmpty()
                    ? new InputStreamReader(System.in) : new FileReader(script));
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                // Blank lines and lines starting with # are skipped with no settle and no
                // printout.
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                // A runtime failure of one action is printed after a ! and the script goes on; a
                // checked exception leaves run through the finally.
                try {
                    act(line);
                } catch (RuntimeException e) {
                    System.out.println("! " + e);
                }
                // Every action, even a failed one, gets one second of looper time so its effects
                // show before the screen is printed.
                settle(1);
                // follow empties the stack once the last screen has finished, for example after
                // back pressed twice on the launcher, and the loop ends there.
                if (stack.isEmpty()) {
                    System.out.println("The app has closed.");
                    break;
                }
                printScreen();
            }
        } finally {
            StandIns.stop();
        }
    }

    private void act(String line) throws Exception {
        // Only the first word is split off; everything after the first run of whitespace stays in
        // arg, so typed or notification text may hold spaces. Example: "type name Ann Lee" gives
        // the word type and arg "name Ann Lee".
        String[] words = line.split("\\s+", 2);
        String arg = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "tap":
                tap(find(arg));
                break;
            case "type": {
                String[] parts = arg.split("\\s+", 2);
                View field = find(parts[0]);
                // Only an EditText takes typed text; a picker's middle row qualifies because a
                // NumberPicker holds an EditText.
                if (!(field instanceof EditText)) {
                    throw new IllegalArgumentException(parts[0] + " is no text field");
                }
                String text = parts.length > 1 ? parts[1] : "";
                // Focus comes first, as it would for a keyboard, so focus listeners run before the
                // text changes.
                field.requestFocus();
                ((EditText) field).setText(text);
                if (field.getParent() instanceof NumberPicker) {
                    // a wheel's value typed in its middle row, as a phone's keyboard does
                    NumberPicker wheel = (NumberPicker) field.getParent();
                    // Displayed values are matched exactly and the value set is the minimum plus
                    // the index: with minimum 1 and displayed values A, B, C, typing B sets 2. A
                    // wheel without displayed values keeps only the text.
                    String[] values = wheel.getDisplayedValues();
                    for (int i = 0; values != null && i < values.length; i++) {
                        if (values[i].equals(text)) {
                            wheel.setValue(wheel.getMinValue() + i);
                        }
                    }
                }
                break;
            }
            case "pull":
                // The three drags differ only in direction: pull moves down, swipe moves left,
                // scroll moves up; drag works out the distances.
                drag(find(arg), 0, 1);
                break;
            case "swipe":
                drag(find(arg), -1, 0);
                break;
            case "scroll":
                drag(find(arg), 0, -1);
                break;
            case "back":
                // Back goes to the latest dialog while shown says it still shows, otherwise to the
                // top activity; either gets a full press, down then up.
                Dialog dialog = ShadowDialog.getLatestDialog();
                KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
                if (shown(dialog)) {
                    dialog.dispatchKeyEvent(down);
                    dialog.dispatchKeyEvent(up);
                } else {
                    top().get().dispatchKeyEvent(down);
                    top().get().dispatchKeyEvent(up);
                }
                break;
            case "wait":
                // The argument is in seconds and may be fractional; settle cuts it into steps.
                settle(Double.parseDouble(arg));
                break;
            case "shot":
                // Without a name the file is called screen, and it is numbered like every other
                // shot.
                shot(arg.isEmpty() ? "screen" : arg);
                break;
            case "notify": {
                String[] parts = arg.split("\\s+", 2);
                Notification notification = new Notification();
                // The text travels only as the ticker text; the package also serves as the op
                // package, with id 1, a null tag and the current time as post time.
                notification.tickerText = parts.length > 1 ? parts[1] : "";
                // The listener is called directly on this thread rather than through the system's
                // notification manager.
                notificationListener().onNotificationPosted(new StatusBarNotification(parts[0], parts[0], 1, null,
                        Process.myUid(), 0, 0, notification, Process.myUserHandle(), System.currentTimeMillis()));
                break;
            }
            case "call":
            case "hangup":
                TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Application.TELEPHONY_SERVICE);
                // With a number, the call state becomes ringing with that number. With none, which
                // is how hangup is written, it becomes idle, so call with no number also ends a
                // call.
                shadowOf(telephony).setCallState(arg.isEmpty() ? TelephonyManager.CALL_STATE_IDLE : TelephonyManager.CALL_STATE_RINGING, arg);
                break;
            case "sms":
                // An SMS_RECEIVED broadcast with no extras: receivers learn only that a message
                // came.
                RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
                break;
            case "watch":
                if ("off".equals(arg)) {
                    StandIns.watch().switchOff();
                } else {
                    StandIns.watch().switchOn();
                }
                break;
            case "allow": {
                Activity activity = top().get();
                // Only the last permission request of the top screen is answered, and only that
                // screen is told.
                ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
                if (request == null) {
                    throw new IllegalStateException("the screen asked for no permission");
                }
                // Grants are recorded on the application before the callback, so a permission
                // check inside onRequestPermissionsResult already passes.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
                // A new int array is all zeros, which is PERMISSION_GRANTED, so every requested
                // permission is reported as granted.
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                        new int[request.requestedPermissions.length]);
                break;
            }
            case "shutter":
                StandIns.watch().pressShutter();
                break;
            case "location":
                // Takes latitude, then longitude; with fewer than two numbers the action ends in
                // an exception and is printed as failed.
                location(arg.split("\\s+"));
                break;
            default:
                // An unknown word fails like any other action, so a typo costs one printed error,
                // not the run.
                throw new IllegalArgumentException("unknown action: " + words[0]);
        }
    }

    /**
     * Runs the main looper for the given time, letting background threads deliver to it, and
     * follows the activities that the app starts and finishes.
     */
    private void settle(double seconds) throws InterruptedException {
        // Time is cut into tenths of a second: 2.5 seconds gives 25 steps, and 0 or a negative
        // time still gives one step.
        long steps = Math.max(1, Math.round(seconds * 10));
        for (long i = 0; i < steps; i++) {
            // Each step advances the main looper's virtual clock 100 ms. It then sleeps 100 ms of
            // real time so the app's own threads can post to the looper, and then follows whatever
            // the step started.
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
            follow();
        }
        // A last idle runs the tasks due now, including those posted by the lifecycle calls that
        // follow made.
        ShadowLooper.idleMainLooper();
        follow();
    }

    private void follow() {
        Application app = RuntimeEnvironment.getApplication();
        Intent next;
        // Services are started before activities are opened, so a screen that starts a service and
        // then another screen finds the service created.
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            startService(next);
        }
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            // A request aimed at WeChat.PACKAGE is replaced by what WeChat.answer returns. When
            // that is null the original request goes on and, being for another package, is printed
            // below.
            if (next.getComponent() != null && WeChat.PACKAGE.equals(next.getComponent().getPackageName())) {
                // the WeChat app answers the sign-in request in the app's own screen
                Intent answer = WeChat.answer(app, next);
                next = answer != null ? answer : next;
            }
            // A chooser wrapping a pick intent is answered by pickPhoto; a chooser with an empty
            // stack, or one wrapping another intent, falls through to the checks below.
            if (Intent.ACTION_CHOOSER.equals(next.getAction()) && !stack.isEmpty()) {
                Intent target = next.getParcelableExtra(Intent.EXTRA_INTENT);
                if (target != null && Intent.ACTION_PICK.equals(target.getAction())) {
                    pickPhoto(next);
                    continue;
                }
            }
            // Intents with no component, which includes every implicit intent, or for another
            // package are only printed.
            if (next.getComponent() == null || !next.getComponent().getPackageName().equals(app.getPackageName())) {
                System.out.println("(the app asked the system for: " + next + ")");
                continue;
            }
            if (!stack.isEmpty()) {
                // The covered screen is paused and loses focus but is not stopped; when it comes
                // back it goes through the restart chain below.
                top().pause().windowFocusChanged(false);
            }
            open(next);
        }
        boolean changed = false;
        // only the top screen is resumed: one below it that finishes is not paused again
        ActivityController<? extends Activity> resumed = stack.isEmpty() ? null : top();
        // Walks from the top down, so removing index i leaves the indices still to visit
        // unchanged.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).get();
            if (activity.isFinishing() || activity.isDestroyed()) {
                ActivityController<? extends Activity> gone = stack.remove(i);
                // An activity already destroyed by the app is only dropped. A finishing one is
                // taken through stop and destroy, and is paused first only if it was the resumed
                // top.
                if (!activity.isDestroyed()) {
                    (gone == resumed ? gone.pause() : gone).stop().destroy();
                }
                if (i > 0) {
                    Activity parent = stack.get(i - 1).get();
                    try {
                        // The result goes to the screen just below, with the finished screen's
                        // result code and data.
                        shadowOf(parent).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                    } catch (RuntimeException notForResult) {
                        // started without a request code
                    }
                }
                changed = true;
            }
        }
        // Only the new top is brought back, and only when it lacks focus, so a removal below a
        // focused top leaves that top alone.
        if (changed && !stack.isEmpty()) {
            ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
            if (!top.get().hasWindowFocus()) {
                // restart, resume, visible and a focus gain replay what a covered screen goes
                // through when it shows again.
                top.restart().resume().visible().windowFocusChanged(true);
            }
        }
    }

    private void open(Intent intent) {
        // the system hands the new screen a copy of the intent, through a parcel
        Parcel parcel = Parcel.obtain();
        // Writing the intent to a parcel and reading it back gives the new screen its own Intent
        // object, so later changes to the sender's object do not reach it.
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        intent = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        try {
            // The component must name a class on the classpath; otherwise the
            // ClassNotFoundException is rethrown as IllegalStateException.
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            // Added before setup, so a screen that finishes during its own creation is still found
            // and removed by the next follow.
            stack.add(controller);
            // setup runs create, start, post-create, resume and visible; the focus gain afterwards
            // is what a shown window receives.
            controller.setup();
            controller.windowFocusChanged(true);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A service that runs already is handed the new start, as the system does. */
    private Service startService(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            // The cache key is the class, not the intent, so starts with different extras all
            // reach the one instance through withIntent.
            ServiceController<? extends Service> service = services.get(type);
            if (service == null) {
                service = Robolectric.buildService(type, intent).create();
                services.put(type, service);
            }
            // Every start is delivered with flags 0 and start id 1, and the running Service is
            // returned so callers can keep it.
            return service.withIntent(intent).startCommand(0, 1).get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void location(String[] latLng) {
        Application app = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) app.getSystemService(Application.SENSOR_SERVICE);
        // Sends 102 accelerometer readings, one after another with no pause, with x and z at 0 and
        // y cycling 9, 10, 11 (i = 0, 1, 2, 3 give 9, 10, 11, 9), before the place is reported.
        for (int i = 0; i < 102; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{0, 9 + i % 3, 0}).build());
        }
        Location place = new Location(LocationManager.GPS_PROVIDER);
        // Parsing comes after the sensor events, so a bad latitude or longitude still leaves the
        // steps delivered.
        place.setLatitude(Double.parseDouble(latLng[0]));
        place.setLongitude(Double.parseDouble(latLng[1]));
        // The fix carries an accuracy of 5 metres and both the wall-clock time and the
        // elapsed-realtime time of now.
        place.setAccuracy(5);
        place.setTime(System.currentTimeMillis());
        place.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // Delivered through the shadowed location manager to whatever listens there for updates.
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE)).simulateLocation(place);
    }

    /** The app's notification listener, bound once the user has given it notification access. */
    private NotificationListenerService notificationListener() {
        if (listener == null) {
            Application app = RuntimeEnvironment.getApplication();
            // Takes the first service of the package that declares the listener interface; if
            // there is none, get(0) throws.
            ResolveInfo info = app.getPackageManager().queryIntentServices(
                    new Intent(NotificationListenerService.SERVICE_INTERFACE).setPackage(app.getPackageName()), 0).get(0);
            ComponentName name = new ComponentName(app, info.serviceInfo.name);
            // The component is written to the secure setting that lists enabled listeners,
            // replacing any earlier value, so the app's check for notification access finds it.
            Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", name.flattenToString());
            // Created through startService, so it lives in the services map and a later start of
            // its class reaches the same instance.
            listener = (NotificationListenerService) startService(new Intent().setComponent(name));
        }
        return listener;
    }

    private ActivityController<? extends Activity> top() {
        // Throws IndexOutOfBoundsException on an empty stack.
        return stack.get(stack.size() - 1);
    }

    /** The roots that the user sees, the topmost first: a popup, a dialog, the activity. */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        // Only the latest popup and the latest dialog are looked at, and each only while it shows.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            roots.add(popup.getContentView().getRootView());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog without a window is left out.
        if (shown(dialog) && dialog.getWindow() != null) {
            roots.add(dialog.getWindow().getDecorView());
        }
        if (!stack.isEmpty()) {
            // When a screen is open its decor view is always the last root, which shot uses as its
            // base layer.
            roots.add(stack.get(stack.size() - 1).get().getWindow().getDecorView());
        }
        return roots;
    }

    /** A dialog shows until it is closed or the screen that opened it closes (finishes). */
    private static boolean shown(Dialog dialog) {
        if (dialog == null || !dialog.isShowing()) {
            return false;
        }
        // the screen is its owner, or the activity that its context wraps
        Context context = dialog.getOwnerActivity() != null ? dialog.getOwnerActivity() : dialog.getContext();
        // Unwraps context wrappers until it reaches an activity or a plain context; a dialog whose
        // context leads to no activity counts as shown whenever it is showing.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return !(context instanceof Activity) || !((Activity) context).isFinishing() && !((Activity) context).isDestroyed();
    }

    /** The phone's gallery: the user picks a photo (a plain picture of 400 x 300) for the screen that asked. */
    private void pickPhoto(Intent asked) {
        ShadowActivity screen = shadowOf(top().get());
        ShadowActivity.IntentForResult request;
        do {
            // Requests for a result are taken off the queue until one matches the chooser intent
            // by filterEquals; the ones passed over are dropped, and if none matches no result is
            // sent.
            request = screen.getNextStartedActivityForResult();
        } while (request != null && !asked.filterEquals(request.intent));
        if (request == null) {
            return;
        }
        // The photo is written to the app's cache dir, replacing the previous pick, as a
        // single-colour PNG at quality 100.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery-photo.png");
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(70, 130, 180));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.out.println("(the gallery gives " + photo + ")");
        // Sent with RESULT_OK and the file's URI as data to the top screen whose request matched.
        screen.receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    }

    /** The view that shows KEY, or with KEY@N the N-th of them (the switch of a list's third row). */
    private View find(String key) {
        // Only a trailing @ followed by digits counts: "row@3" looks for the third view showing
        // row, while "a@b" or a bare "@3" is searched as written.
        boolean nth = key.matches(".+@\\d+");
        int at = nth ? Integer.parseInt(key.substring(key.lastIndexOf('@') + 1)) : 1;
        String shown = nth ? key.substring(0, key.lastIndexOf('@')) : key;
        List<View> found = new ArrayList<>();
        // Roots are searched topmost first, so N counts matches in a popup before those in a
        // dialog and then the activity.
        for (View root : roots()) {
            find(root, shown, found);
        }
        // Too few matches fail with an error that names the whole key.
        if (found.size() < at) {
            throw new IllegalArgumentException("no view shows " + key);
        }
        return found.get(at - 1);
    }

    private void find(View view, String key, List<View> found) {
        // A hidden view and everything under it are skipped, since isShown also checks the
        // ancestors.
        if (!view.isShown()) {
            return;
        }
        // The id name must match exactly, while text matches ignoring case and surrounding spaces.
        // A matching view's children are not searched, so a container and a label inside it are
        // never both counted.
        if (key.equals(idName(view)) || key.equals(view.getContentDescription())
                || (view instanceof TextView && key.equalsIgnoreCase(((TextView) view).getText().toString().trim()))) {
            found.add(view);
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                find(group.getChildAt(i), key, found);
            }
        }
    }

    /** A tap reaches the view, or the list row or clickable parent that holds it. */
    private void tap(View view) {
        // Climbs from the view towards the root and stops at the first level that takes the tap.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                // Inside a list, the row gets an item click when it is not clickable, or when the
                // tapped view is the row itself and has no click listener; a clickable child keeps
                // its own click.
                if (!v.isClickable() || v == view && !view.hasOnClickListeners()) {
                    list.performItemClick(v, position, list.getItemIdAtPosition(position));
                    return;
                }
            }
            // Outside that case, the first view on the way up that is clickable or has a listener
            // is clicked.
            if (v.isClickable() || v.hasOnClickListeners()) {
                v.performClick();
                return;
            }
        }
        // With no taker on the way up, the found view itself gets performClick.
        view.performClick();
    }

    /** Drags a finger across the view: dx, dy in parts of its size. */
    private void drag(View view, float dx, float dy) throws InterruptedException {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = view.getWidth() / 2f;
        // The finger starts at the horizontal centre, a quarter of the height down but at most 40
        // px; an upward drag starts as far above the bottom instead. Example: a 600 px high list
        // starts at y 40 for pull and y 560 for scroll.
        float y = Math.min(view.getHeight() / 4f, 40);
        if (dy < 0) {
            y = view.getHeight() - y;
        }
        long down = SystemClock.uptimeMillis();
        View root = view.getRootView();
        // The start is offset by the view's place in its window because the events go to the root,
        // which routes them by coordinates.
        x += at[0];
        y += at[1];
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves, 16 ms of looper time apart, each 50 px vertically or a fifteenth of the width
        // sideways: a 360 px wide view moves 24 px a step.
        for (int i = 1; i <= 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS);
            root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x + dx * i * view.getWidth() / 15f, y + dy * i * 50, 0));
        }
        // The finger lifts at the last move's point, 500 px from the start vertically or two
        // thirds of the width sideways.
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                x + dx * 10 * view.getWidth() / 15f, y + dy * 500, 0));
    }

    private void printScreen() {
        // Expects an open screen; run calls it only while the stack is not empty.
        Activity activity = stack.get(stack.size() - 1).get();
        System.out.println("== " + activity.getClass().getName());
        List<View> roots = roots();
        // Roots are printed bottom first, the activity and then each layer over it, with a
        // separator line before each layer.
        for (int i = roots.size() - 1; i >= 0; i--) {
            if (i < roots.size() - 1) {
                System.out.println("  -- over it: " + (i == 0 ? "dialog" : "window"));
            }
            print(roots.get(i), "  ");
        }
        // Compared by identity with the last toast printed.
        if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != toast) {
            toast = ShadowToast.getLatestToast();
            System.out.println("  toast: \"" + ShadowToast.getTextOfLatestToast() + "\"");
        }
    }

    private void print(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        String id = idName(view);
        // Line breaks in text become spaces so each view stays on one line.
        String text = view instanceof TextView ? ((TextView) view).getText().toString().replace('\n', ' ').trim() : "";
        // An empty field shows its hint in parentheses; a view still without text shows its
        // content description in brackets.
        if (view instanceof EditText && text.isEmpty() && ((EditText) view).getHint() != null) {
            text = "(" + ((EditText) view).getHint() + ")";
        }
        if (text.isEmpty() && view.getContentDescription() != null) {
            text = "[" + view.getContentDescription() + "]";
        }
        // Views with neither an id name nor text are not printed, but their children are, at the
        // same indent, so only printed views add depth.
        if (id != null || !text.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + (id != null ? " #" + id : "")
                    + (text.isEmpty() ? "" : " \"" + text + "\"") + (view.isEnabled() ? "" : " [disabled]"));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + (id != null || !text.isEmpty() ? "  " : ""));
            }
        }
    }

    private static String idName(View view) {
        // NO_ID and ids below 0x01000000 get no name and are not looked up; a lookup that fails
        // also gives null.
        if (view.getId() == View.NO_ID || view.getId() < 0x01000000) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private void shot(String name) throws Exception {
        List<View> roots = roots();
        // The last root, the activity's window, is the base and sets the image size; a base with
        // no size yet gives no file.
        View screen = roots.get(roots.size() - 1);
        int width = screen.getWidth();
        int height = screen.getHeight();
        if (width == 0 || height == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Painted white before drawing, so pixels the window leaves undrawn come out white, not
        // transparent.
        canvas.drawColor(Color.WHITE);
        screen.draw(canvas);
        for (int i = roots.size() - 2; i >= 0; i--) {
            View over = roots.get(i);
            // Each layer over the base first dims everything drawn so far with translucent black,
            // then draws itself on top.
            canvas.drawColor(0x66000000);
            int[] at = new int[2];
            over.getLocationOnScreen(at);
            canvas.save();
            // A layer at 0 on an axis is centred on that axis: a 300 px wide dialog on a 720 px
            // wide screen is drawn from x 210.
            canvas.translate(at[0] == 0 ? (width - over.getWidth()) / 2f : at[0], at[1] == 0 ? (height - over.getHeight()) / 2f : at[1]);
            over.draw(canvas);
            canvas.restore();
        }
        shots.mkdirs();
        // Named with a two-digit running number and the name, for example 01-start.png for the
        // first shot.
        File file = new File(shots, String.format("%02d-%s.png", ++shotCount, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(screenshot: " + file.getPath() + ")");
    }
}
