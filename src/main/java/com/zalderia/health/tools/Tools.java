/*
 * Collects the app's shared helpers around three local stores: the "smartam" preferences hold user
 * and device settings through typed read/save pairs with fixed defaults, "hr_list" holds ECG
 * records as a JSON list of times plus one comma-separated sample string per time, and "run_list"
 * holds runs as JSON plus track points per run uuid. Device commands are framed by makeSend, which
 * adds a two-byte length and then the CRC from MyApplication. Measurement lists are deduplicated
 * and sorted in place through two generic helpers, distinct and newestFirst, each driven by a
 * small key or time extractor. The rest are date formats in the default locale and time zone, and
 * status bar, toast, network and file helpers.
 */
package com.zalderia.health.tools;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalderia.health.MyApplication;
import com.zalderia.health.R;
import com.zalderia.health.care.bean.FriendCareHrvBean;
import com.zalderia.health.care.bean.FriendCareRateBean;
import com.zalderia.health.care.bean.FriendCareSpo2Bean;
import com.zalderia.health.care.bean.FriendCareTempBean;
import com.zalderia.health.model.BloodInfo;
import com.zalderia.health.model.HeartInfo;
import com.zalderia.health.model.HistoryBlood;
import com.zalderia.health.model.HistorySleepResponse;
import com.zalderia.health.model.RunInfo;
import com.zalderia.health.model.SleepInfo;
import com.zalderia.health.model.SportInfo;
import com.zalderia.health.model.Spo2Info;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * The app's common helpers: user and device settings (SharedPreferences), the local ECG and run
 * stores, dates, device frames, duplicate removal and sorting of measurement lists, and small UI
 * and system helpers.
 */
public class Tools {
    private static final String TAG = "Tools";
    /**
     * Preferences file of all plain read/save pairs; the ECG and run stores use their own files
     * below, so their keys never mix.
     */
    private static final String PF = "smartam";
    private static final String PF_HR = "hr_list";
    private static final String PF_RUN = "run_list";
    /**
     * Keys under which the Bluetooth layer saves the last device (saveString), read by
     * readBleName/readBleAddress.
     */
    public static final String KEY_BLE_NAME = "bleName";
    public static final String KEY_BLE_ADDRESS = "bleAddress";
    /**
     * Computed once when the class loads, from the external storage root; ends with a slash so
     * file names can be appended directly.
     */
    public static String BasePath = Environment.getExternalStorageDirectory().getPath() + "/health/";
    /**
     * Time of the last isFastClick call, shared by every caller; 0 at start, so the first call is
     * never fast.
     */
    private static long lastClickTime;

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(PF, Context.MODE_PRIVATE);
    }

    // ---------------------------------------------------------------- 单位

    /**
     * which: 1 distance (0 km, 1 mile), 2 weight (0 kg, 1 lb), 4 temperature (0 °C, 1 °F),
     * 5 height (0 cm, 1 in).
     */
    public static int readUnit(int which, Context context) {
        // The key is "unit" plus which, e.g. 2 reads "unit2"; the default 0 selects the metric
        // unit of each kind.
        return readInt("unit" + which, context, 0);
    }

    public static void saveUnit(int which, int value, Context context) {
        saveInt("unit" + which, value, context);
    }

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 2.75 is
        // 27.5, plus 0.5 gives 28.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    // ---------------------------------------------------------------- 用户资料

    public static int readAge(Context context) {
        // Until a value is saved the profile reads age 25, height 170 cm, weight 60 kg, 132 for
        // "lbkg", a step goal of 8000 and a sleep goal of 8 hours.
        return readInt("age", context, 25);
    }

    public static void saveAge(int age, Context context) {
        saveInt("age", age, context);
    }

    /**
     * 0 male, 1 female.
     */
    public static int readSex(Context context) {
        return readInt("sex", context, 0);
    }

    public static void saveSex(int sex, Context context) {
        saveInt("sex", sex, context);
    }

    public static int readCm(Context context) {
        return readInt("cm", context, 170);
    }

    public static void saveCm(int cm, Context context) {
        saveInt("cm", cm, context);
    }

    public static int readKg(Context context) {
        return readInt("kg", context, 60);
    }

    public static void saveKg(int kg, Context context) {
        saveInt("kg", kg, context);
    }

    public static int readLbKg(Context context) {
        // Kept under its own key; nothing here derives it from "kg" or the other way round, so the
        // two change together only if the caller saves both.
        return readInt("lbkg", context, 132);
    }

    public static void saveLbKg(int lb, Context context) {
        saveInt("lbkg", lb, context);
    }

    public static int readStep(Context context) {
        return readInt("step", context, 8000);
    }

    public static void saveStep(int step, Context context) {
        saveInt("step", step, context);
    }

    public static int readSleep(Context context) {
        return readInt("sleep", context, 8);
    }

    public static void saveSleep(int hours, Context context) {
        saveInt("sleep", hours, context);
    }

    public static boolean readLogin(Context context) {
        return readBoolean("login", context, false);
    }

    public static void saveLogin(boolean login, Context context) {
        saveBoolean("login", login, context);
    }

    public static boolean readIsFirstLoad(Context context) {
        // True until saveIsFirstLoad stores false.
        return readBoolean("isFirstLoad", context, true);
    }

    public static void saveIsFirstLoad(boolean first, Context context) {
        saveBoolean("isFirstLoad", first, context);
    }

    // ---------------------------------------------------------------- 通用存取

    public static String readString(String key, Context context, String def) {
        // The generic accessors below write with apply, which updates the in-memory values at once
        // and the file later; a getter throws ClassCastException when the key holds another type.
        return sp(context).getString(key, def);
    }

    public static void saveString(String key, String value, Context context) {
        sp(context).edit().putString(key, value).apply();
    }

    public static int readInt(String key, Context context, int def) {
        return sp(context).getInt(key, def);
    }

    public static void saveInt(String key, int value, Context context) {
        sp(context).edit().putInt(key, value).apply();
    }

    public static boolean readBoolean(String key, Context context, boolean def) {
        return sp(context).getBoolean(key, def);
    }

    public static void saveBoolean(String key, boolean value, Context context) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static float readFloat(String key, Context context, float def) {
        return sp(context).getFloat(key, def);
    }

    public static void saveFloat(String key, float value, Context context) {
        sp(context).edit().putFloat(key, value).apply();
    }

    // ---------------------------------------------------------------- 设备设置

    /**
     * Heart-rate alarm threshold (100 to 230 in steps of 10, DangerActivity); 150 until one is saved.
     */
    public static int readDv(Context context) {
        // Stored under "dv" alongside the on/off switch "dvo", which defaults to off.
        return readInt("dv", context, 150);
    }

    public static void saveDv(int value, Context context) {
        saveInt("dv", value, context);
    }

    public static boolean readDvo(Context context) {
        return readBoolean("dvo", context, false);
    }

    public static void saveDvo(boolean open, Context context) {
        saveBoolean("dvo", open, context);
    }

    /**
     * Wrist-lift bright screen (written by SetActivity under "fw").
     */
    public static boolean readFw(Context context) {
        return readBoolean("fw", context, false);
    }

    /**
     * Wearing hand: 0 left, 1 right (written under "han").
     */
    public static int readHan(Context context) {
        return readInt("han", context, 0);
    }

    /**
     * The 17 notification switches (0 master, 1 call, 2 SMS, 3 WeChat, ... 16 email), 0 or 1;
     * until they are saved, the master is on and the apps are off.
     */
    public static List<Integer> readNoti(Context context) {
        List<Integer> list = new ArrayList<>();
        // The default "1" splits into one element, so only the master switch (index 0) reads as
        // on. Any entry other than "1" counts as 0, entries past 17 are ignored and missing ones
        // read as 0.
        String[] values = readString("noti", context, "1").split(",");
        for (int i = 0; i < 17; i++) {
            list.add(i < values.length && "1".equals(values[i]) ? 1 : 0);
        }
        return list;
    }

    public static void saveNoti(List<Integer> list, Context context) {
        // Joins the values with commas, e.g. [1,0,1] becomes "1,0,1"; readNoti pads it back to 17
        // entries.
        StringBuilder sb = new StringBuilder();
        for (Integer i : list) {
            if (sb.length() > 0) sb.append(",");
            sb.append(i);
        }
        saveString("noti", sb.toString(), context);
    }

    public static String readBleName(Context context) {
        // Null when no device has been saved, and likewise in readBleAddress.
        return readString(KEY_BLE_NAME, context, null);
    }

    public static String readBleAddress(Context context) {
        return readString(KEY_BLE_ADDRESS, context, null);
    }

    /**
     * Label of alarm number index (0-based; -1 for a new alarm).
     */
    public static String readColckTitle(Context context, int index) {
        String title = context.getString(R.string.alarm_clock);
        // Index 0 gives the label followed by " 1", index 2 by " 3"; any negative index gives the
        // bare label.
        return index < 0 ? title : title + " " + (index + 1);
    }

    /**
     * "1,3" (1 = Monday ... 7 = Sunday) gives the day names, "Monday Wednesday"; "0" none.
     */
    public static String weekname(String valueArray, Context context) {
        int[] names = {R.string.mon, R.string.tue, R.string.wed, R.string.thu, R.string.fri, R.string.sat, R.string.sun};
        StringBuilder sb = new StringBuilder();
        for (String s : valueArray.split(",")) {
            // Blank pieces become 0 and are skipped like other values outside 1 to 7; text that is
            // not a number throws NumberFormatException. Example: "1,3" takes names[0] and
            // names[2]; days keep the given order, repeats included.
            int day = s.trim().isEmpty() ? 0 : Integer.parseInt(s.trim());
            if (day < 1 || day > 7) continue;
            if (sb.length() > 0) sb.append(" ");
            sb.append(context.getString(names[day - 1]));
        }
        return sb.toString();
    }

    /**
     * Path of the last downloaded firmware file, or null.
     */
    public static String getFilePath(Context context) {
        return readString("filePath", context, null);
    }

    public static void saveFilePath(String path, Context context) {
        saveString("filePath", path, context);
    }

    // ---------------------------------------------------------------- 本地心电记录

    /**
     * Stores the samples of one ECG record under its time ("yyyy-MM-dd HH:mm:ss"); the newest
     * record comes first in readHrList.
     */
    public static void saveHrList(List<Integer> samples, String time, Context context) {
        // Removing the time first and inserting it at the head means saving the same time again
        // moves it to the front without a duplicate, and its samples are overwritten.
        List<String> times = readHrList(context);
        times.remove(time);
        times.add(0, time);
        StringBuilder sb = new StringBuilder();
        for (Integer i : samples) {
            if (sb.length() > 0) sb.append(",");
            sb.append(i);
        }
        // Both the time list and the samples go in one editor, so they are applied together.
        context.getSharedPreferences(PF_HR, Context.MODE_PRIVATE).edit()
                .putString("times", new Gson().toJson(times)).putString("hr_" + time, sb.toString()).apply();
    }

    public static List<String> readHrList(Context context) {
        String json = context.getSharedPreferences(PF_HR, Context.MODE_PRIVATE).getString("times", null);
        // A fresh empty list when nothing is stored; Gson builds an ArrayList for a List type, so
        // callers can change either result.
        if (json == null) return new ArrayList<>();
        return new Gson().fromJson(json, new TypeToken<List<String>>() {
        }.getType());
    }

    public static List<Integer> readHrListMsg(String time, Context context) {
        List<Integer> list = new ArrayList<>();
        // A missing record gives "", whose split yields one empty piece that the check skips, so
        // the result is empty.
        String s = context.getSharedPreferences(PF_HR, Context.MODE_PRIVATE).getString("hr_" + time, "");
        for (String v : s.split(",")) {
            if (!v.isEmpty()) list.add(Integer.parseInt(v));
        }
        return list;
    }

    public static void delHrList(String time, Context context) {
        List<String> times = readHrList(context);
        // An unknown time leaves the list as it was, though it is still written back.
        times.remove(time);
        context.getSharedPreferences(PF_HR, Context.MODE_PRIVATE).edit()
                .putString("times", new Gson().toJson(times)).remove("hr_" + time).apply();
    }

    // ---------------------------------------------------------------- 运动记录

    /**
     * Adds a run at the head of the run list.
     */
    public static void addRun(RunInfo runInfo, Context context) {
        // Reads the whole list, prepends and writes it all back as JSON, so the newest run comes
        // first in getRunList.
        List<RunInfo> list = getRunList(context);
        list.add(0, runInfo);
        saveRunList(list, context);
    }

    public static List<RunInfo> getRunList(Context context) {
        String json = context.getSharedPreferences(PF_RUN, Context.MODE_PRIVATE).getString("runs", null);
        if (json == null) return new ArrayList<>();
        return new Gson().fromJson(json, new TypeToken<List<RunInfo>>() {
        }.getType());
    }

    public static void saveRunList(List<RunInfo> list, Context context) {
        context.getSharedPreferences(PF_RUN, Context.MODE_PRIVATE).edit()
                .putString("runs", new Gson().toJson(list)).apply();
    }

    /**
     * Keeps the track points of a run (AMap places) under its listUuid.
     */
    public static void addRunMsg(List<com.amap.api.maps.model.LatLng> points, String listUuid, Context context) {
        // Track points share the run file under "msg_" plus the uuid; the Google variant uses
        // "google_", and delRunMsg removes both.
        context.getSharedPreferences(PF_RUN, Context.MODE_PRIVATE).edit()
                .putString("msg_" + listUuid, new Gson().toJson(points)).apply();
    }

    public static List<com.amap.api.maps.model.LatLng> readRunMsg(String listUuid, Context context) {
        String json = context.getSharedPreferences(PF_RUN, Context.MODE_PRIVATE).getString("msg_" + listUuid, null);
        if (json == null) return new ArrayList<>();
        return new Gson().fromJson(json, new TypeToken<List<com.amap.api.maps.model.LatLng>>() {
        }.getType());
    }

    /**
     * The same with the Google map's places.
     */
    public static void addRunMsgGoogle(List<com.google.android.gms.maps.model.LatLng> points, String listUuid, Context context) {
        context.getSharedPreferences(PF_RUN, Context.MODE_PRIVATE).edit()
                .putString("google_" + listUuid, new Gson().toJson(points)).apply();
    }

    public static List<com.google.android.gms.maps.model.LatLng> readRunMsgGoolge(String listUuid, Context context) {
        String json = context.getSharedPreferences(PF_RUN, Context.MODE_PRIVATE).getString("google_" + listUuid, null);
        if (json == null) return new ArrayList<>();
        return new Gson().fromJson(json, new TypeToken<List<com.google.android.gms.maps.model.LatLng>>() {
        }.getType());
    }

    /**
     * Removes the track points of a run.
     */
    public static void delRunMsg(String listUuid, Context context) {
        context.getSharedPreferences(PF_RUN, Context.MODE_PRIVATE).edit()
                .remove("msg_" + listUuid).remove("google_" + listUuid).apply();
    }

    /**
     * Location and storage permissions that a run needs; asks for them when missing.
     */
    public static boolean checkPermiss(Context context) {
        // Only the permissions not yet granted are requested, with request code 1 for the
        // Activity's result handler. False is returned whenever one is missing, even when the
        // request is shown, so the caller checks again after the result; a context that is not an
        // Activity only gets false.
        String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        List<String> missing = new ArrayList<>();
        for (String p : perms) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        if (missing.isEmpty()) return true;
        if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, missing.toArray(new String[0]), 1);
        }
        return false;
    }

    // ---------------------------------------------------------------- 日期

    private static String format(String pattern, long time) {
        // A new SimpleDateFormat each call, since one instance cannot be shared across threads;
        // the default locale and time zone apply.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /**
     * "yyyy-MM-dd" of a time in ms: the day key of the local tables.
     */
    public static String transformNowTime(long time) {
        return format("yyyy-MM-dd", time);
    }

    /**
     * ms of "yyyy-MM-dd HH:mm:ss"; 0 when the text does not parse.
     */
    public static long getTime(String time) {
        try {
            // A null text raises NullPointerException inside parse, caught along with
            // ParseException, so both give 0.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(time).getTime();
        } catch (ParseException | NullPointerException e) {
            Log.d(TAG, "getTime: " + time);
            return 0;
        }
    }

    /**
     * "HH:mm" of a time in ms.
     */
    public static String fameDate(long time) {
        return format("HH:mm", time);
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" of a time in ms.
     */
    public static String transformDate(long time) {
        return format("yyyy-MM-dd HH:mm:ss", time);
    }

    /**
     * Offset of the local time zone from UTC now, in ms.
     */
    public static long getTimeOffset() {
        // The offset includes daylight saving at the current moment; a zone eight hours ahead of
        // UTC gives 28,800,000.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis());
    }

    // ---------------------------------------------------------------- 数据帧

    /**
     * {group, cmd, payload...} gives the frame {group, cmd, lenLo, lenHi, payload..., crcLo,
     * crcHi}; the length counts the whole frame.
     */
    public static byte[] makeSend(byte[] cmd) {
        // len counts the final frame: the two length bytes and the two CRC bytes add 4 to cmd.
        // Example: cmd {0x01, 0x02, 0x0A} gives len 7 and frame {0x01, 0x02, 0x07, 0x00, 0x0A},
        // then the CRC. cmd needs at least two bytes.
        int len = cmd.length + 4;
        byte[] frame = new byte[cmd.length + 2];
        frame[0] = cmd[0];
        frame[1] = cmd[1];
        frame[2] = (byte) (len & 0xff);
        frame[3] = (byte) ((len >> 8) & 0xff);
        // The payload goes after the two length bytes, so everything from cmd[2] onward shifts
        // right by two.
        System.arraycopy(cmd, 2, frame, 4, cmd.length - 2);
        return makeCRC16(frame);
    }

    /**
     * The frame followed by its CRC, low byte first.
     */
    public static byte[] makeCRC16(byte[] frame) {
        return byteMerger(frame, MyApplication.getInstance().makeCRC(frame));
    }

    public static byte[] byteMerger(byte[] a, byte[] b) {
        // Returns a new array, a's bytes then b's; neither input is changed.
        byte[] c = new byte[a.length + b.length];
        System.arraycopy(a, 0, c, 0, a.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    public static String byteToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff keeps negative bytes to two digits: (byte) 0x99 gives "99", not a
            // sign-extended value. The lowercase, unseparated text is the form HexHandler.toBytes
            // reads back.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public static String logbyte(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Uppercase with a space after each byte, trimmed at the end: {0x02, (byte) 0x99}
            // gives "02 99".
            sb.append(String.format("%02X ", b & 0xff));
        }
        return sb.toString().trim();
    }

    /**
     * Logs a long text in pieces of size characters.
     */
    public static void showtext(String text, int size) {
        // size must be above zero for the loop to advance. Example: 2500 characters with size 1000
        // log pieces of 1000, 1000 and 500.
        for (int i = 0; i < text.length(); i += size) {
            Log.d(TAG, text.substring(i, Math.min(text.length(), i + size)));
        }
    }

    // ---------------------------------------------------------------- 去重与排序

    private interface Key<T> {
        /**
         * Gives the value two rows are compared by; keys are matched with equals and hashCode, so
         * boxed numbers and strings match by value.
         */
        Object of(T t);
    }

    /**
     * Drops the later rows whose key was already seen, in place (the screens' adapters hold the
     * list), and returns the list.
     */
    private static <T> List<T> distinct(List<T> list, Key<T> key) {
        // LinkedHashMap keeps first-seen order, and the containsKey check keeps the first row of
        // each key rather than letting a later row replace it.
        Map<Object, T> map = new LinkedHashMap<>();
        for (T t : list) {
            Object k = key.of(t);
            if (!map.containsKey(k)) map.put(k, t);
        }
        // The list is rewritten only when a row was dropped, and then it must support clear and
        // addAll; callers get back the same list object.
        if (map.size() < list.size()) {
            list.clear();
            list.addAll(map.values());
        }
        return list;
    }

    private interface Time<T> {
        /**
         * Gives a row's time as a long for the comparison in newestFirst.
         */
        long of(T t);
    }

    /**
     * Sorts the list newest first, in place, and returns it.
     */
    private static <T> List<T> newestFirst(List<T> list, final Time<T> time) {
        Collections.sort(list, new Comparator<T>() {
            @Override
            public int compare(T o1, T o2) {
                // Arguments swapped for descending order; Long.compare avoids the overflow a
                // subtraction could give. Collections.sort is stable, so rows with equal times
                // keep their order.
                return Long.compare(time.of(o2), time.of(o1));
            }
        });
        return list;
    }

    public static List<Spo2Info> removeRealTimeBloodOxygenDuplicate(List<Spo2Info> list) {
        // Each remove method keys its rows on one time field; a numeric field is boxed, and two
        // equal values then count as duplicates.
        return distinct(list, i -> i.stime);
    }

    public static List<HeartInfo> removeRealTimeHeartRateDuplicate(List<HeartInfo> list) {
        return distinct(list, i -> i.rtime);
    }

    public static List<BloodInfo> removeRealTimeBloodDuplicate(List<BloodInfo> list) {
        return distinct(list, i -> i.rtime);
    }

    public static List<SleepInfo> removeRealTimeSleepDuplicate(List<SleepInfo> list) {
        return distinct(list, i -> i.beginTime);
    }

    public static List<SportInfo> removeSportDuplicate(List<SportInfo> list) {
        return distinct(list, i -> i.begindate);
    }

    public static List<HistoryBlood> removeBloodDuplicate(List<HistoryBlood> list) {
        return distinct(list, HistoryBlood::getRtime);
    }

    public static List<HistorySleepResponse.SleepBean> removeSleepDuplicate(List<HistorySleepResponse.SleepBean> list) {
        return distinct(list, i -> i.beginTime);
    }

    /**
     * Sorts the friend's sleep records in place, the earliest first, and returns the list.
     */
    public static List<HistorySleepResponse.SleepBean> sortListSleep(List<HistorySleepResponse.SleepBean> list) {
        // getTime turns an unparsable beginTime into 0, so such rows end up first after the
        // reverse. Example: begin times A before B sort to [B, A] and reverse to [A, B]; rows with
        // equal times end in the reverse of their input order.
        List<HistorySleepResponse.SleepBean> sorted = newestFirst(list, i -> getTime(i.beginTime));
        Collections.reverse(sorted);
        return sorted;
    }

    public static List<FriendCareSpo2Bean> removeCareRealTimeBloodOxygenDuplicate(List<FriendCareSpo2Bean> list) {
        return distinct(list, i -> i.rtime);
    }

    public static List<FriendCareRateBean> removeCareRealTimeRate(List<FriendCareRateBean> list) {
        return distinct(list, i -> i.rtime);
    }

    public static List<FriendCareHrvBean> removeCareRealTimeHrv(List<FriendCareHrvBean> list) {
        return distinct(list, i -> i.rtime);
    }

    public static List<FriendCareTempBean> removeCareRealTimeTemp(List<FriendCareTempBean> list) {
        return distinct(list, i -> i.rtime);
    }

    public static List<HeartInfo> sortListRTHeart(List<HeartInfo> list) {
        // Each sort method below passes one time field, so the newest record comes first.
        return newestFirst(list, i -> i.rtime);
    }

    public static List<BloodInfo> sortListRTBlood(List<BloodInfo> list) {
        return newestFirst(list, i -> i.rtime);
    }

    public static List<Spo2Info> sortListBloodO2(List<Spo2Info> list) {
        return newestFirst(list, i -> i.stime);
    }

    public static List<HistoryBlood> sortListBlood(List<HistoryBlood> list) {
        return newestFirst(list, HistoryBlood::getRtime);
    }

    public static List<FriendCareSpo2Bean> sortCareListBloodO2(List<FriendCareSpo2Bean> list) {
        return newestFirst(list, i -> i.rtime);
    }

    public static List<FriendCareRateBean> sortCareListRate(List<FriendCareRateBean> list) {
        return newestFirst(list, i -> i.rtime);
    }

    public static List<FriendCareHrvBean> sortCareListHrv(List<FriendCareHrvBean> list) {
        return newestFirst(list, i -> i.rtime);
    }

    public static List<FriendCareTempBean> sortCareListTemp(List<FriendCareTempBean> list) {
        return newestFirst(list, i -> i.rtime);
    }

    // ---------------------------------------------------------------- 界面

    public static void showAlert3(Context context, String msg) {
        // A plain short toast; unlike ToastUtil it does not cancel the one already showing.
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Sizes the layout's status-bar placeholder view to the status bar and colours it.
     */
    public static void setBarColor(Activity activity, View statusBarView) {
        setBarColor(activity, statusBarView, R.color.colorPrimary);
    }

    public static void setBarColor(Activity activity, View statusBarView, int colorRes) {
        int color = ContextCompat.getColor(activity, colorRes);
        // Window status bar colouring exists from Lollipop on; on older versions only the
        // placeholder view is coloured.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(color);
        }
        if (statusBarView == null) return;
        // The platform's status_bar_height dimension; the id is 0 when the resource is absent, and
        // the view then keeps its layout height.
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        ViewGroup.LayoutParams lp = statusBarView.getLayoutParams();
        // Layout params are null before the view has been given any, in which case only its colour
        // is set.
        if (id > 0 && lp != null) {
            lp.height = activity.getResources().getDimensionPixelSize(id);
            statusBarView.setLayoutParams(lp);
        }
        statusBarView.setBackgroundColor(color);
    }

    /**
     * True for a second tap within a second of the last one.
     */
    public static boolean isFastClick() {
        long now = System.currentTimeMillis();
        // lastClickTime moves on every call, fast or not, so taps 800 ms apart keep returning
        // true, since each compares with the tap just before it; the timer is shared by every
        // button.
        boolean fast = now - lastClickTime < 1000;
        lastClickTime = now;
        return fast;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Either the service or the active network can be null, and both mean no network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // ---------------------------------------------------------------- 应用信息与文件

    public static String getAppInfo(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // The versionName from the manifest; the empty text if the package lookup fails.
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Opens the mail app with the feedback text.
     */
    public static void sendMail(Activity activity, String body) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type asks for apps that handle mail messages; no recipient is set, so
        // the user fills it in.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, body);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.app_name)));
    }

    public static String readSDFile(String path) throws IOException {
        StringBuilder sb = new StringBuilder();
        // Reads as UTF-8 line by line and appends '\n' to each line, so "\r\n" endings become '\n'
        // and a non-empty result always ends with one.
        try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"))) {
            String line;
            while ((line = r.readLine()) != null) {
                sb.append(line).append('\n');
            }
        }
        return sb.toString();
    }

    /**
     * The text of a file, or null when it cannot be read.
     */
    public static String readFile(String path) {
        // A missing file gives null without opening; trim drops the trailing newline readSDFile
        // adds, and any IOException gives null as well.
        if (!new File(path).exists()) return null;
        try {
            return readSDFile(path).trim();
        } catch (IOException e) {
            return null;
        }
    }
}
