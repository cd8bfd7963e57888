/*
 * Runs one command at a time. push appends to queue, and sendNext writes the head through
 * BleHandler and arms noAnswer. update, which SubObserver calls on the main thread, matches an
 * answer to current by its first two bytes, fires the one-shot ResultCallBack, lets answered react
 * and sends the next command. A sync is a chain of such answers: the off answer of type 1 fills
 * history, and each history answer is stored by saveHistory, replied to and followed by the next
 * request. Once history is empty, the on command of type 2 ends the sync. The receiver turns
 * broadcasts into frames through pushFrame and sends them through the same queue.
 */
package com.zalderia.health.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.zalderia.health.HealthApplication;
import com.zalderia.health.R;
import com.zalderia.health.event.CloseRealStep;
import com.zalderia.health.event.HistoryBloodData;
import com.zalderia.health.event.HistoryHeartData;
import com.zalderia.health.event.HistorySleepData;
import com.zalderia.health.event.HistorySportData;
import com.zalderia.health.event.OpenRealStep;
import com.zalderia.health.instruct.InstructTools;
import com.zalderia.health.model.SleepMegInfo;
import com.zalderia.health.observer.SubObserver;
import com.zalderia.health.product.ProductUtil;
import com.zalderia.health.tools.BleHandler;
import com.zalderia.health.tools.DBHelper;
import com.zalderia.health.tools.Tools;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * The foreground service that keeps the watch: it sends the commands one after another (each
 * waits for the watch's answer with the same opcode, 3 s at most), runs the sync that MainFragment
 * starts (real-time steps off, history into the database, real-time steps on), and forwards the
 * phone's notifications, calls and SMS (broadcast com.health.communication.SENDMSG).
 */
public class MyBleService extends Service implements Observer {
    private static final String TAG = "MyBleService";
    private static final String CHANNEL = "ble";
    /**
     * Milliseconds the line waits for an answer before noAnswer drops or resends the command.
     */
    private static final long ANSWER_TIME = 3000;
    /**
     * Seconds from 1970 to the watch's epoch, 2000-01-01.
     */
    private static final long EPOCH_2000 = 946684800L;

    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null while the service is
     * not running and callers must check for that.
     */
    private static MyBleService instance;
    public static boolean is_initiative_scan = false;
    public static boolean is_auto_upgrade = false;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Commands not yet sent; the head goes next, and noAnswer puts a command with resends left
     * back at the front.
     */
    private final LinkedList<Command> queue = new LinkedList<>();
    /**
     * Requests still to send in the current sync; nextHistory takes one per answer, so they go out
     * strictly one after another.
     */
    private final LinkedList<byte[]> history = new LinkedList<>();
    /**
     * The command sent and awaiting its answer; null means the line is free, and only then does
     * sendNext send.
     */
    private Command current;
    private ResultCallBack resultCallBack;

    public interface ResultCallBack {
        void resultCallBack(int result);
    }

    /**
     * A frame waiting for its turn; kind says what its answer means.
     */
    private static class Command {
        static final int PLAIN = 0, REAL_DATA = 1, ANTI_LOST = 2;
        final byte[] frame;
        final int kind;
        final int type;
        /**
         * Resends left; only pushAntiLostTypeQueue sets it, so every other command is dropped
         * after its first timeout.
         */
        int retries;

        Command(byte[] frame, int kind, int type) {
            this.frame = frame;
            this.kind = kind;
            this.type = type;
        }
    }

    public static MyBleService getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        startForeground(1, notification());
        SubObserver.getInstance().addObs(this);
        IntentFilter filter = new IntentFilter("com.health.communication.SENDMSG");
        // From API 33 the receiver is registered as not exported, so only broadcasts from this app
        // reach it; older systems have no such flag.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(sendMsgReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(sendMsgReceiver, filter);
        }
        if (!BleHandler.iscon) {
            BleHandler.getInstance(this).reconnectionBle();
        }
    }

    private Notification notification() {
        // Notification channels exist from API 26, and the channel must exist before a
        // notification on CHANNEL is posted.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_LOW));
        }
        return new NotificationCompat.Builder(this, CHANNEL)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .build();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after killing it, with a null
        // intent.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(sendMsgReceiver);
        SubObserver.getInstance().delObs(this);
        handler.removeCallbacksAndMessages(null);
        instance = null;
    }

    // ---------------------------------------------------------------- queue

    public void pushQueue(byte[] frame) {
        push(new Command(frame, Command.PLAIN, 0));
    }

    /**
     * Real-time steps off or on. type 1: the off of a sync, whose answer starts the history;
     * type 2: the on that ends a sync (OpenRealStep); type 0: only on again, after a failed sync.
     */
    public void pushRealDataQueue(byte[] frame, int type) {
        push(new Command(frame, Command.REAL_DATA, type));
    }

    /**
     * The anti-lost setting; type is how many times it is sent again when the watch does not
     * answer.
     */
    public void pushAntiLostTypeQueue(byte[] frame, int type) {
        Command command = new Command(frame, Command.ANTI_LOST, type);
        // With type 2 the frame is sent up to three times: the first and second timeouts each
        // resend it, and the third timeout drops it.
        command.retries = type;
        push(command);
    }

    /**
     * The next answer from the watch to a queued command goes to this callback too, once.
     */
    public void setResultCallBack(ResultCallBack resultCallBack) {
        this.resultCallBack = resultCallBack;
    }

    /**
     * Drops the commands not yet answered.
     */
    public void clearQueue() {
        // Cancels the timer of the command in flight along with the command, so the next push
        // sends at once instead of waiting for the old timeout.
        handler.removeCallbacks(noAnswer);
        queue.clear();
        current = null;
    }

    private void push(Command command) {
        // A null frame is ignored and never blocks the line.
        if (command.frame == null) {
            return;
        }
        queue.add(command);
        sendNext();
    }

    private void sendNext() {
        if (current != null || queue.isEmpty()) {
            return;
        }
        current = queue.poll();
        BleHandler.getInstance(this).sendMsg(current.frame);
        // Each send arms its own 3 s timer; update cancels it when the matching answer arrives.
        handler.postDelayed(noAnswer, ANSWER_TIME);
    }

    private final Runnable noAnswer = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "no answer to " + Tools.logbyte(current.frame));
            // Post-decrement: with retries 1 the command is resent once and left at 0; with
            // retries 0 the test fails and the command is dropped.
            if (current.retries-- > 0) {
                queue.addFirst(current);
            }
            current = null;
            sendNext();
        }
    };

    @Override
    public void update(Observable o, Object arg) {
        Map<String, Object> map = (Map<String, Object>) arg;
        if (Integer.parseInt(map.get("key").toString()) != 1) {
            return;
        }
        byte[] frame = (byte[]) map.get("smsg");
        // An answer is matched by its first two bytes alone; one that matches nothing waiting is
        // left to the other observers.
        if (current == null || frame[0] != current.frame[0] || frame[1] != current.frame[1]) {
            return;
        }
        handler.removeCallbacks(noAnswer);
        Command done = current;
        // current is cleared before answered runs, so a frame that answered pushes goes out at
        // once and anything pushed after it queues behind.
        current = null;
        if (resultCallBack != null) {
            // The callback is cleared before it is called, so it hears a single answer and may set
            // a new callback from inside.
            ResultCallBack callBack = resultCallBack;
            resultCallBack = null;
            // Frames longer than six bytes report byte 4; shorter ones report 0.
            callBack.resultCallBack(frame.length > 6 ? frame[4] : 0);
        }
        answered(done, frame);
        sendNext();
    }

    // ---------------------------------------------------------------- sync

    private void answered(Command done, byte[] frame) {
        if (done.kind == Command.REAL_DATA) {
            // Byte 6 of the sent frame tells whether it switched real-time steps on (1) or off.
            boolean on = done.frame[6] == 1;
            if (!on) {
                EventBus.getDefault().post(new CloseRealStep());
                if (done.type == 1) {
                    // Only the off of a sync (type 1) starts the history; an off pushed with
                    // another type only posts CloseRealStep.
                    startHistory();
                }
            } else if (done.type == 2) {
                EventBus.getDefault().post(new OpenRealStep());
            }
        } else if (frame[0] == 0x05 && frame[1] >= 1 && frame[1] <= 6) {
            saveHistory(frame);
            // The reply 05 (0x40 + type) is pushed while the line is free, so it goes out at once,
            // and the next history request waits behind it; for type 3 the reply is 05 43.
            pushQueue(Tools.makeSend(new byte[]{0x05, (byte) (0x40 + frame[1])}));
            nextHistory();
        }
    }

    /**
     * Asks for each history the watch keeps, then turns real-time steps on again.
     */
    private void startHistory() {
        // A new sync drops any requests left over from an earlier one.
        history.clear();
        if (ProductUtil.isShowStepCount(this)) {
            history.add(InstructTools.writeForSynchronizeHistorySportData());
        }
        if (ProductUtil.isShowSleep(this)) {
            history.add(InstructTools.writeForSynchronizeHistorySleepData());
        }
        if (ProductUtil.isShowHeartRate(this)) {
            history.add(InstructTools.writeForSynchronizeHistoryHRData());
        }
        if (ProductUtil.isShowBlood(this)) {
            history.add(InstructTools.writeForSynchronizeHistoryBPData());
        }
        // One request stands for all five of these measures whenever the product shows any of
        // them.
        if (ProductUtil.isShowBloodOxygen(this) || ProductUtil.isShowRespiratoryRate(this)
                || ProductUtil.isShowHRV(this) || ProductUtil.isShowCVRR(this) || ProductUtil.isShowTemp(this)) {
            history.add(InstructTools.getHistoryData());
        }
        // With no histories enabled this goes straight to the closing on command.
        nextHistory();
    }

    private void nextHistory() {
        if (!history.isEmpty()) {
            pushQueue(history.poll());
            return;
        }
        // HealthApplication.isSend is set once the last request is answered, before the on command
        // that ends the sync is queued.
        HealthApplication.isSend = true;
        pushRealDataQueue(InstructTools.openRealTimeStep(), 2);
    }

    /**
     * Writes the records of a history answer (05 0n count records...) into the database.
     */
    private void saveHistory(byte[] f) {
        SQLiteDatabase db = DBHelper.getInstance(this);
        // The record count is little-endian in bytes 4 and 5: 2C 01 gives 300.
        int count = (f[4] & 0xff) | (f[5] & 0xff) << 8;
        int at = 6;
        // The loop stops after count records or when the offset reaches the last two bytes of the
        // frame, whichever comes first.
        for (int i = 0; i < count && at < f.length - 2; i++) {
            long time = time(f, at);
            ContentValues values = new ContentValues();
            // Records are packed back to back, so each case advances at by its own size: sport 14
            // bytes, heart 5, blood 6, type 5 five, type 6 ten, and sleep a variable length.
            switch (f[1]) {
                case 1:
                    // A sport record is begin (4 bytes), end (4), then steps, distance and
                    // calories (2 bytes each).
                    long end = time(f, at + 4);
                    values.put("begindate", time);
                    values.put("enddate", end);
                    values.put("timeFormet", format("yyyy-MM-dd", time));
                    values.put("beginhhmm", format("HH:mm", time));
                    values.put("endhhmm", format("HH:mm", end));
                    // Pattern H gives the hour 0 to 23, which SportSecActivity uses to pick the
                    // record's bar in the day's chart.
                    values.put("hour", Integer.parseInt(format("H", time)));
                    values.put("step", u16(f, at + 8));
                    values.put("des", u16(f, at + 10));
                    values.put("cakl", u16(f, at + 12));
                    replace(db, "sport", "begindate", values);
                    at += 14;
                    break;
                case 2:
                    at = saveSleep(db, f, at);
                    break;
                case 3:
                    spot(values, "rtime", "rtimeFormat", time);
                    values.put("heartTimes", f[at + 4] & 0xff);
                    replace(db, "heart", "rtime", values);
                    at += 5;
                    break;
                case 4:
                    spot(values, "rtime", "rtimeFormat", time);
                    values.put("SBP", f[at + 4] & 0xff);
                    values.put("DBP", f[at + 5] & 0xff);
                    replace(db, "blood", "rtime", values);
                    at += 6;
                    break;
                case 5:
                    spot(values, "stime", "stimeFormat", time);
                    values.put("breathPer", f[at + 4] & 0xff);
                    replace(db, "spo2", "stime", values);
                    at += 5;
                    break;
                default:
                    spot(values, "stime", "stimeFormat", time);
                    values.put("SPo2", f[at + 4] & 0xff);
                    values.put("hrv", f[at + 5] & 0xff);
                    values.put("cvrr", f[at + 6] & 0xff);
                    values.put("breathPer", f[at + 7] & 0xff);
                    values.put("tempInteger", f[at + 8] & 0xff);
                    values.put("tempDouble", f[at + 9] & 0xff);
                    replace(db, "spo2", "stime", values);
                    at += 10;
                    break;
            }
        }
        EventBus bus = EventBus.getDefault();
        if (f[1] == 1) {
            bus.post(new HistorySportData());
        } else if (f[1] == 2) {
            bus.post(new HistorySleepData());
        } else if (f[1] == 3) {
            bus.post(new HistoryHeartData());
        } else if (f[1] == 4) {
            bus.post(new HistoryBloodData());
        }
    }

    /**
     * One sleep record: start, end, segments (type 1 deep, 2 light; start; seconds).
     */
    private int saveSleep(SQLiteDatabase db, byte[] f, int at) {
        // A sleep record is begin (4 bytes), end (4) and a segment count (2), then 7 bytes per
        // segment: type (1), start (4) and length (2).
        long begin = time(f, at);
        long end = time(f, at + 4);
        int segments = u16(f, at + 8);
        at += 10;
        int deep = 0, light = 0, deepCount = 0, lightCount = 0;
        JSONArray list = new JSONArray();
        for (int s = 0; s < segments; s++, at += 7) {
            SleepMegInfo meg = new SleepMegInfo();
            meg.sleepType = f[at];
            meg.stime = time(f, at + 1);
            meg.sleepLong = u16(f, at + 5);
            list.put(meg.objectToDictionary());
            // Any type other than 1 counts as light sleep.
            if (meg.sleepType == 1) {
                deep += meg.sleepLong;
                deepCount++;
            } else {
                light += meg.sleepLong;
                lightCount++;
            }
        }
        ContentValues values = new ContentValues();
        values.put("beginTime", begin);
        values.put("endTime", end);
        values.put("timeFormet", format("yyyy-MM-dd", begin));
        values.put("beginFormet", format("HH:mm", begin));
        values.put("endFormet", format("HH:mm", end));
        values.put("dsTimes", deep);
        values.put("qsTimes", light);
        values.put("dsCount", deepCount);
        values.put("qsCount", lightCount);
        values.put("mlist", list.toString());
        replace(db, "sleep", "beginTime", values);
        // Returns the offset after the last segment, where saveHistory reads the next record.
        return at;
    }

    private static void spot(ContentValues values, String timeColumn, String dayColumn, long time) {
        values.put(timeColumn, time);
        values.put(dayColumn, format("yyyy-MM-dd", time));
        values.put("hour", Integer.parseInt(format("H", time)));
        values.put("timeStr", format("HH:mm", time));
    }

    /**
     * A record synced again replaces the one of the same time.
     */
    private static void replace(SQLiteDatabase db, String table, String timeColumn, ContentValues values) {
        // Deleting the rows with the same time before inserting keeps one row per time, so a
        // record synced twice, even within one frame, keeps only the last copy.
        db.delete(table, timeColumn + "=?", new String[]{values.getAsString(timeColumn)});
        db.insert(table, null, values);
    }

    /**
     * The watch's time (seconds since 2000-01-01 local time) in ms since 1970.
     */
    private static long time(byte[] f, int at) {
        // Four bytes, little-endian: 80 51 01 00 is 86400 s, which gives (86400 + 946684800) *
        // 1000 = 946771200000 ms before Tools.getTimeOffset() is taken off.
        long seconds = (f[at] & 0xffL) | (f[at + 1] & 0xffL) << 8 | (f[at + 2] & 0xffL) << 16 | (f[at + 3] & 0xffL) << 24;
        return (seconds + EPOCH_2000) * 1000 - Tools.getTimeOffset();
    }

    private static int u16(byte[] f, int at) {
        // Two bytes, little-endian: 10 27 gives 10000.
        return (f[at] & 0xff) | (f[at + 1] & 0xff) << 8;
    }

    private static String format(String pattern, long time) {
        // Formats in the default locale and time zone, the same ones SportSecActivity uses to
        // build its day string.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    // ---------------------------------------------------------------- push

    /**
     * Forwards a notification (type 4), an SMS (18), an incoming call (6), a call answered (12)
     * or ended (13) to the watch.
     */
    private final BroadcastReceiver sendMsgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Without a connection the message is dropped, not queued.
            if (!BleHandler.iscon) {
                return;
            }
            String name = intent.getStringExtra("pushname");
            String msg = intent.getStringExtra("pushmsg");
            switch (intent.getIntExtra("type", 0)) {
                case 4:
                    // For a notification the app byte comes from the data extra, or 3 when it is
                    // absent; an SMS below uses 1.
                    pushQueue(pushFrame(0x00, intent.getByteExtra("data", (byte) 3), name, msg));
                    break;
                case 18:
                    pushQueue(pushFrame(0x00, (byte) 1, name, msg));
                    break;
                case 6:
                    pushQueue(pushFrame(0x01, null, name, msg));
                    break;
                case 12:
                    pushQueue(Tools.makeSend(new byte[]{0x04, 0x02, 0x01}));
                    break;
                case 13:
                    pushQueue(Tools.makeSend(new byte[]{0x04, 0x02, 0x00}));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 04 cmd [app] nameLen name text, UTF-8, the name cut to 32 bytes and the text to 160.
     */
    private static byte[] pushFrame(int cmd, Byte app, String name, String text) {
        byte[] nameBytes = utf8(name, 32);
        // The length byte follows cmd (and the app byte, when given) and holds the cut name's
        // size, for example 5 for Hello.
        byte[] head = app == null ? new byte[]{0x04, (byte) cmd, (byte) nameBytes.length}
                : new byte[]{0x04, (byte) cmd, app, (byte) nameBytes.length};
        // The text follows the name with no length of its own, and makeSend wraps the whole
        // payload.
        return Tools.makeSend(byteMerger(byteMerger(head, nameBytes), utf8(text, 160)));
    }

    /**
     * The text's UTF-8 bytes, cut to max on a character's boundary.
     */
    private static byte[] utf8(String text, int max) {
        if (text == null) {
            return new byte[0];
        }
        try {
            byte[] bytes = text.getBytes("UTF-8");
            int end = Math.min(bytes.length, max);
            // Backs off while the first byte left out is a continuation byte (10xxxxxx), so no
            // character is split: é is C3 A9, and max 1 gives end 0 and an empty array.
            while (end < bytes.length && (bytes[end] & 0xC0) == 0x80) {
                end--;
            }
            return Arrays.copyOf(bytes, end);
        } catch (UnsupportedEncodingException e) {
            return new byte[0];
        }
    }

    // ---------------------------------------------------------------- bytes

    public static byte[] byteMerger(byte[] a, byte[] b) {
        return Tools.byteMerger(a, b);
    }

    /**
     * The data cut into pieces of size bytes, the last one shorter.
     */
    public static List<byte[]> splitAry(byte[] data, int size) {
        List<byte[]> pieces = new ArrayList<>();
        // 10 bytes in pieces of 4 give pieces of 4, 4 and 2 bytes; empty data gives an empty list.
        for (int i = 0; i < data.length; i += size) {
            pieces.add(Arrays.copyOfRange(data, i, Math.min(data.length, i + size)));
        }
        return pieces;
    }
}
