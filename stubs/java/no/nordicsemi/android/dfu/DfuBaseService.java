package no.nordicsemi.android.dfu;

import android.app.Activity;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;

import com.zalderia.health.standin.WatchUpdateLink;

import java.io.IOException;

/**
 * Stand-in for the Nordic DFU library's service (its served builds need androidx): the update
 * itself runs on the watch. It checks that the file is a zip with a firmware image, hands the
 * image to the watch over WatchUpdateLink, and reports each step as a local broadcast that
 * DfuServiceListenerHelper hands to the listeners; unless disabled, a notification (id 283) shows
 * the progress and opens the subclass's notification target.
 */
public abstract class DfuBaseService extends IntentService {
    public static final String EXTRA_DEVICE_ADDRESS = "no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS";
    public static final String EXTRA_DEVICE_NAME = "no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_NAME";
    public static final String EXTRA_FILE_PATH = "no.nordicsemi.android.dfu.extra.EXTRA_FILE_PATH";
    public static final String EXTRA_DISABLE_NOTIFICATION = "no.nordicsemi.android.dfu.extra.EXTRA_DISABLE_NOTIFICATION";
    static final String BROADCAST_PROGRESS = "no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS";
    static final String EXTRA_EVENT = "event";
    static final String EXTRA_PERCENT = "percent";
    static final String EXTRA_SPEED = "speed";
    static final String EXTRA_AVG_SPEED = "avgSpeed";
    static final String EXTRA_ERROR = "error";
    static final String EXTRA_ERROR_TYPE = "errorType";
    static final String EXTRA_MESSAGE = "message";
    static final int EVENT_CONNECTING = 1;
    static final int EVENT_STARTING = 2;
    static final int EVENT_PROGRESS = 3;
    static final int EVENT_VALIDATING = 4;
    static final int EVENT_DISCONNECTING = 5;
    static final int EVENT_COMPLETED = 6;
    static final int EVENT_ERROR = 7;
    /** Error types: the file or the phone, the link, the watch's answer. */
    public static final int ERROR_TYPE_OTHER = 0;
    public static final int ERROR_TYPE_COMMUNICATION = 1;
    public static final int ERROR_TYPE_DFU_REMOTE = 2;
    private static final int NOTIFICATION_ID = 283;

    public DfuBaseService() {
        super("DfuBaseService");
    }

    /**
     * The activity that the progress notification opens.
     */
    protected abstract Class<? extends Activity> getNotificationTarget();

    /**
     * Unlike the Nordic library's service, which runs the whole update on this worker thread and
     * returns only when the update is over, this one returns once the image is read and leaves the
     * update to WatchUpdateLink on the main thread; the IntentService stops itself when this
     * method returns, while the link goes on.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        final String address = intent.getStringExtra(EXTRA_DEVICE_ADDRESS);
        final boolean notify = !intent.getBooleanExtra(EXTRA_DISABLE_NOTIFICATION, false);
        final Context context = getApplicationContext();
        final PendingIntent target = PendingIntent.getActivity(context, 0,
                new Intent(context, getNotificationTarget()), PendingIntent.FLAG_IMMUTABLE);
        final Reporter reporter = new Reporter(context, address, notify, target);
        final byte[] image;
        try {
            image = WatchUpdateLink.readImage(intent.getStringExtra(EXTRA_FILE_PATH));
        } catch (IOException e) {
            reporter.onError(WatchUpdateLink.ERROR_FILE, e.getMessage());
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                new WatchUpdateLink(context, address, image, reporter).start();
            }
        });
    }

    private static class Reporter implements WatchUpdateLink.Listener {
        private final Context context;
        private final String address;
        private final boolean notify;
        private final PendingIntent target;
        private final long started = SystemClock.elapsedRealtime();
        private long lastTime = started;
        private int lastSent;

        Reporter(Context context, String address, boolean notify, PendingIntent target) {
            this.context = context;
            this.address = address;
            this.notify = notify;
            this.target = target;
        }

        private void send(int event, Intent extras) {
            extras.setAction(BROADCAST_PROGRESS);
            extras.putExtra(EXTRA_EVENT, event).putExtra(EXTRA_DEVICE_ADDRESS, address);
            LocalBroadcastManager.getInstance(context).sendBroadcast(extras);
        }

        private void show(String text, int percent) {
            if (!notify) {
                return;
            }
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.createNotificationChannel(new NotificationChannel("dfu", "DFU", NotificationManager.IMPORTANCE_LOW));
                builder = new Notification.Builder(context, "dfu");
            } else {
                builder = new Notification.Builder(context);
            }
            builder.setSmallIcon(android.R.drawable.stat_sys_upload).setContentTitle(text)
                    .setContentIntent(target).setOnlyAlertOnce(true);
            if (percent >= 0) {
                builder.setProgress(100, percent, false);
            }
            manager.notify(NOTIFICATION_ID, builder.build());
        }

        @Override
        public void onConnecting() {
            show("Connecting", 0);
            send(EVENT_CONNECTING, new Intent());
        }

        @Override
        public void onStarting() {
            send(EVENT_STARTING, new Intent());
        }

        @Override
        public void onProgress(int percent, int sent, int total) {
            long now = SystemClock.elapsedRealtime();
            float speed = (sent - lastSent) / (float) Math.max(1, now - lastTime);
            float avgSpeed = sent / (float) Math.max(1, now - started);
            lastTime = now;
            lastSent = sent;
            show("Uploading", percent);
            send(EVENT_PROGRESS, new Intent().putExtra(EXTRA_PERCENT, percent)
                    .putExtra(EXTRA_SPEED, speed).putExtra(EXTRA_AVG_SPEED, avgSpeed));
        }

        @Override
        public void onValidating() {
            send(EVENT_VALIDATING, new Intent());
        }

        @Override
        public void onDisconnecting() {
            send(EVENT_DISCONNECTING, new Intent());
        }

        @Override
        public void onCompleted() {
            show("Update complete", -1);
            send(EVENT_COMPLETED, new Intent());
        }

        @Override
        public void onError(int error, String message) {
            int type = error == WatchUpdateLink.ERROR_CONNECTION ? ERROR_TYPE_COMMUNICATION
                    : error == WatchUpdateLink.ERROR_REMOTE ? ERROR_TYPE_DFU_REMOTE : ERROR_TYPE_OTHER;
            show("Update failed", -1);
            send(EVENT_ERROR, new Intent().putExtra(EXTRA_ERROR, error).putExtra(EXTRA_ERROR_TYPE, type)
                    .putExtra(EXTRA_MESSAGE, message));
        }
    }
}
