/*
 * Uploads locally stored health records that are not yet flagged as uploaded to the server, one
 * day value at a time per data type. A run starts at uploadLocalSportData and passes through
 * sport, sleep, heart rate, blood pressure, blood oxygen, HRV, respiratory rate and temperature
 * stages. Stages gated by ProductUtil are skipped when their check is false. Each stage walks the
 * shared static day counter from 0 to 7, and for each day it queries its table, turns unflagged
 * rows into maps, posts them as JSON, and sets the rows' flag to 1 in the async success callback
 * before moving on. The last four stages all read the spo2 table through getSpo2Data, each with
 * its own flag column. isUploadingOver turns false when a run starts and true only when the
 * temperature stage finishes or is skipped.
 */
package com.zalderia.health.tools;

import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;
import com.zalderia.health.HealthApplication;
import com.zalderia.health.MyApplication;
import com.zalderia.health.model.BloodInfo;
import com.zalderia.health.model.HeartInfo;
import com.zalderia.health.model.SleepInfo;
import com.zalderia.health.model.SleepMegInfo;
import com.zalderia.health.model.Spo2Info;
import com.zalderia.health.model.SportInfo;
import com.zalderia.health.product.ProductUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class DBUploadHelper {
    /**
     * Kept from the first getInstance call and used for HTTP posts, the user id lookup and the
     * ProductUtil checks; database access goes through the application instances instead.
     */
    private Context context;
    /**
     * Rows of the sport stage for the current day value; static so the async callback can flag
     * exactly the rows that were sent, and cleared rather than replaced at the start of each day.
     */
    private static List<SportInfo> sports;
    /**
     * Request payload for the current sport day, one map per unflagged row, serialized by Gson as
     * a JSON array.
     */
    private static List<Map<String, Object>> sportMaps;
    /**
     * Sleep rows and payload for the current day, reused the same way as the sport lists.
     */
    private static List<SleepInfo> sleeps;
    private static List<Map<String, Object>> sleepMaps;
    /**
     * Heart rate rows and payload for the current day, cleared at the start of each heart stage
     * pass.
     */
    private static List<HeartInfo> hearts;
    private static List<Map<String, Object>> heartMaps;
    /**
     * Blood pressure rows and payload for the current day, cleared at the start of each blood
     * stage pass.
     */
    private static List<BloodInfo> bloods;
    private static List<Map<String, Object>> bloodMaps;
    /**
     * spo2s is filled by getSpo2Data and shared by the blood oxygen, HRV, respiratory rate and
     * temperature stages; spo2Maps holds each of those stages' payloads in turn.
     */
    private static List<Spo2Info> spo2s;
    private static List<Map<String, Object>> spo2Maps;
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000, which fits in int before widening to long; multiplied by
     * day it gives the look-back offset, e.g. day 3 is 259,200,000 ms before now.
     */
    private final static long ONE_DAY_MILLISECOND = 24 * 60 * 60 * 1000;
    /**
     * Day offset shared by every stage: 0 is the current time and 7 is seven days back, so each
     * stage handles eight day values before resetting to 0 and handing over. It must be 0 when a
     * run starts, as every stage's exit path leaves it.
     */
    private static int day = 0;
    private static DBUploadHelper dbUploadHelper;
    /**
     * False from the start of uploadLocalSportData until the temperature stage ends or is skipped,
     * so callers can read it to see whether a full run is still in progress.
     */
    public static boolean isUploadingOver = true;
    /**
     * True while a stage is working; each handover sets it false just before the next stage, which
     * usually sets it true again at once.
     */
    public static boolean isUploading = false;

    /**
     * Private so instances come only from getInstance.
     */
    private DBUploadHelper(Context context) {
        this.context = context;
    }

    /**
     * Lazily creates the single instance; synchronized so two first calls cannot each create one.
     * Only the first caller's context is stored and later arguments are ignored.
     */
    public static synchronized DBUploadHelper getInstance(Context context) {
        if (dbUploadHelper == null) {
            dbUploadHelper = new DBUploadHelper(context);
        }
        return dbUploadHelper;
    }

    /**
     * Entry point of a run and the sport stage. All stages share static lists and the day counter,
     * so a second run should not start while isUploadingOver is false. The method calls itself
     * once per later day and then chains into the sleep stage.
     */
    public void uploadLocalSportData() {
        isUploading = true;
        isUploadingOver = false;
        // Lists left over from the previous day or run are emptied so rows are not sent twice.
        if (sports == null) {
            sports = new ArrayList<>();
        } else {
            sports.clear();
        }
        if (sportMaps == null) {
            sportMaps = new ArrayList<>();
        } else {
            sportMaps.clear();
        }
        // Builds the day string matched against the timeFormet column; e.g. day 2 formats the time
        // now minus 172,800,000 ms.
        String timeFomat = Tools.transformNowTime(System.currentTimeMillis() - ONE_DAY_MILLISECOND * day);
        Cursor cursor = DBHelper.getInstance(MyApplication.getInstance()).rawQuery("select * from sport where timeFormet=? order by begindate desc", new String[]{timeFomat});
        // A null or closed cursor leaves sports empty, which falls through to advancing the day
        // without a request.
        if (cursor != null && !cursor.isClosed()) {
            while (cursor.moveToNext()) {
                SportInfo info = new SportInfo();
                info.setCursor(cursor);
                sports.add(info);
            }
            cursor.close();
        }

        if (sports != null && sports.size() > 0) {
            // The deduplicated list replaces sports, so the rows flagged in the callback are the
            // filtered ones.
            sports = Tools.removeSportDuplicate(sports);
            for (int i = 0; i < sports.size(); i++) {
                SportInfo info = sports.get(i);
                // Only rows whose flag is still 0 are sent. If every row for the day is already
                // flagged, no map is built and no request is made.
                if (info.isUpload == 0) {
                    Map<String, Object> map = new HashMap<>();

                    map.put("des", info.des);
                    map.put("hour", info.hour);
                    map.put("step", info.step);
                    map.put("cakl", info.cakl);
                    map.put("enddate", info.enddate);
                    map.put("begindate", info.begindate);
                    // The user id comes from MySharedPf in the first four stages, while the
                    // spo2-table stages use UserUdid.
                    map.put("userId", MySharedPf.getInstance(context).getUid());
                    sportMaps.add(map);
                }
            }

        }
        // When there is nothing to send, the else branch advances the day directly. Otherwise the
        // chain continues only from inside the HTTP callback.
        if (sportMaps != null && sportMaps.size() > 0) {

            // Posts the whole day as one JSON array of maps to the sport endpoint.
            HttpUtils.getInstance().postJsonMsgAsynHttp(context, NetTools.UPSPORT, new Gson().toJson(sportMaps), new HttpUtils.HttpCallback() {
                @Override
                public void onSuccess(String result) {
                    try {

                        // A non-null result is taken as success. A null result, or any exception
                        // while flagging, skips the remaining days of this stage and goes on to
                        // sleep with day reset.
                        if (result != null) {
                            // Flags must be written before day++ and the recursive call, because
                            // the next call clears sports. The UPDATE matches on begindate, so
                            // every row with that begindate is flagged.
                            for (int i = 0; i < sports.size(); i++) {
                                SportInfo info = sports.get(i);
                                if (info.isUpload == 0) {
                                    //存入本地数据库
                                    DBHelper.getInstance(HealthApplication.getInstance()).execSQL("UPDATE sport set isUpload='1' where begindate='" + info.begindate + "'");
                                }
                            }
                            // e.g. after the day 7 upload, day becomes 8, the test fails, day
                            // returns to 0 and the sleep stage starts.
                            day++;
                            if (day <= 7) {
                                uploadLocalSportData();
                            } else {
                                day = 0;
                                isUploading = false;
                                uploadLocalSleepData();
                            }
                        } else {
                            day = 0;
                            isUploading = false;
                            uploadLocalSleepData();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        day = 0;
                        isUploading = false;
                        uploadLocalSleepData();
                    }
                }
            });
        } else {
            // Same day stepping as the callback, used when the day has nothing to send; days with
            // no rows take this path.
            day++;
            if (day <= 7) {
                uploadLocalSportData();
            } else {
                day = 0;
                isUploading = false;
                uploadLocalSleepData();
            }
        }

    }

    /**
     * Sleep stage: the same day loop over the sleep table, matched by timeFormet and keyed by
     * beginTime, ending in the heart stage.
     */
    private void uploadLocalSleepData() {
        isUploading = true;
        if (sleeps == null) {
            sleeps = new ArrayList<>();
        } else {
            sleeps.clear();
        }
        if (sleepMaps == null) {
            sleepMaps = new ArrayList<>();
        } else {
            sleepMaps.clear();
        }
        // Uses the current day value, which the sport stage reset to 0 on handover, so sleep
        // starts again at the current day.
        String timeFomat = Tools.transformNowTime(System.currentTimeMillis() - ONE_DAY_MILLISECOND * day);
        Cursor cursor = DBHelper.getInstance(MyApplication.getInstance()).rawQuery("select * from sleep where timeFormet=? order by beginTime desc", new String[]{timeFomat});
        if (cursor != null && !cursor.isClosed()) {
            while (cursor.moveToNext()) {
                SleepInfo info = new SleepInfo();
                info.setCursor(cursor);
                sleeps.add(info);
            }
            cursor.close();
        }

        if (sleeps != null && sleeps.size() > 0) {
            // Duplicates are removed before building maps, and the filtered list is the one the
            // callback flags.
            sleeps = Tools.removeRealTimeSleepDuplicate(sleeps);
            for (int i = 0; i < sleeps.size(); i++) {
                SleepInfo info = sleeps.get(i);
                if (info.isUpload == 0) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("beginTime", info.beginTime);
                    map.put("endTime", info.endTime);
                    map.put("dsCount", info.dsCount);
                    map.put("qsCount", info.qsCount);
                    map.put("dsTimes", info.dsTimes);
                    map.put("qsTimes", info.qsTimes);
                    map.put("userId", MySharedPf.getInstance(context).getUid());
                    // Each SleepMegInfo becomes a dictionary in a JSONArray. The array's text is
                    // stored as a string, so Gson emits mlist as a JSON-encoded string field, not
                    // a nested array.
                    JSONArray mlist = new JSONArray();
                    for (SleepMegInfo megInfo : info.mlist) {
                        mlist.put(megInfo.objectToDictionary());
                    }
                    map.put("mlist", mlist.toString());
                    sleepMaps.add(map);
                }
            }

        }
        if (sleepMaps != null && sleepMaps.size() > 0) {
            // One request per day carries all unflagged sleep records for that day.
            HttpUtils.getInstance().postJsonMsgAsynHttp(context, NetTools.UPSLEEP, new Gson().toJson(sleepMaps), new HttpUtils.HttpCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        // A null result or an exception moves on to the heart stage without
                        // visiting the remaining sleep days.
                        if (result != null) {
                            for (int i = 0; i < sleeps.size(); i++) {
                                SleepInfo info = sleeps.get(i);
                                // Rows are flagged by beginTime before day++, since the recursive
                                // call clears sleeps.
                                if (info.isUpload == 0) {
                                    //存入本地数据库
                                    DBHelper.getInstance(HealthApplication.getInstance()).execSQL("UPDATE sleep set isUpload='1' where beginTime='" + info.beginTime + "'");
                                }
                            }
                            // Day 0 through 7 each get one pass; at 8 the counter resets and the
                            // heart stage begins.
                            day++;
                            if (day <= 7) {
                                uploadLocalSleepData();
                            } else {
                                day = 0;
                                isUploading = false;
                                uploadLocalHeartData();
                            }
                        } else {
                            day = 0;
                            isUploading = false;
                            uploadLocalHeartData();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        day = 0;
                        isUploading = false;
                        uploadLocalHeartData();
                    }
                }
            });
        } else {
            // With no unflagged sleep rows for this day, the stage steps to the next day
            // immediately.
            day++;
            if (day <= 7) {
                uploadLocalSleepData();
            } else {
                day = 0;
                isUploading = false;
                uploadLocalHeartData();
            }
        }

    }


    /**
     * Heart rate stage: rows come from the heart table, matched on rtimeFormat and flagged by
     * rtime, and the stage chains into the blood stage.
     */
    private void uploadLocalHeartData() {
        isUploading = true;
        if (hearts == null) {
            hearts = new ArrayList<>();
        } else {
            hearts.clear();
        }
        if (heartMaps == null) {
            heartMaps = new ArrayList<>();
        } else {
            heartMaps.clear();
        }
        String timeFomat = Tools.transformNowTime(System.currentTimeMillis() - ONE_DAY_MILLISECOND * day);
        // The day string is matched against rtimeFormat, and rtime gives both the order and the
        // key used later for flagging.
        Cursor cursor = DBHelper.getInstance(MyApplication.getInstance()).rawQuery("select * from heart where rtimeFormat=? order by rtime desc", new String[]{timeFomat});
        if (cursor != null && !cursor.isClosed()) {
            while (cursor.moveToNext()) {
                HeartInfo info = new HeartInfo();
                info.setCursor(cursor);
                hearts.add(info);
            }
            cursor.close();
        }

        if (hearts != null && hearts.size() > 0) {
            // The deduplicated list replaces hearts before maps are built, so only surviving rows
            // are sent and flagged.
            hearts = Tools.removeRealTimeHeartRateDuplicate(hearts);
            for (int i = 0; i < hearts.size(); i++) {
                HeartInfo info = hearts.get(i);
                if (info.isUpload == 0) {
                    Map<String, Object> map = new HashMap<>();
                    // Each record sends hour, rtime, heartTimes and the MySharedPf user id.
                    map.put("hour", info.hour);
                    map.put("rtime", info.rtime);
                    map.put("heartTimes", info.heartTimes);
                    map.put("userId", MySharedPf.getInstance(context).getUid());
                    heartMaps.add(map);
                }
            }

        }
        if (heartMaps != null && heartMaps.size() > 0) {
            // Sends the day's heart rate payload; the callback drives the next step of the chain.
            HttpUtils.getInstance().postJsonMsgAsynHttp(context, NetTools.UPHEART, new Gson().toJson(heartMaps), new HttpUtils.HttpCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        // A null result or an exception resets day and continues with blood
                        // pressure.
                        if (result != null) {
                            for (int i = 0; i < hearts.size(); i++) {
                                HeartInfo info = hearts.get(i);
                                // Flagging by rtime must finish before day++ and the recursive
                                // call clear hearts.
                                if (info.isUpload == 0) {
                                    //存入本地数据库
                                    DBHelper.getInstance(HealthApplication.getInstance()).execSQL("UPDATE heart set isUpload='1' where rtime='" + info.rtime + "'");
                                }
                            }
                            // Same 0 to 7 walk; when it passes 7, day resets and
                            // uploadLocalBloodData runs.
                            day++;
                            if (day <= 7) {
                                uploadLocalHeartData();
                            } else {
                                day = 0;
                                isUploading = false;
                                uploadLocalBloodData();
                            }
                        } else {
                            day = 0;
                            isUploading = false;
                            uploadLocalBloodData();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        day = 0;
                        isUploading = false;
                        uploadLocalBloodData();
                    }
                }
            });
        } else {
            // Empty days advance without a request.
            day++;
            if (day <= 7) {
                uploadLocalHeartData();
            } else {
                day = 0;
                isUploading = false;
                uploadLocalBloodData();
            }
        }


    }

    /**
     * Blood pressure stage: reads the blood table on rtimeFormat, flags by rtime, and chains into
     * the blood oxygen stage.
     */
    private void uploadLocalBloodData() {
        isUploading = true;
        if (bloods == null) {
            bloods = new ArrayList<>();
        } else {
            bloods.clear();
        }
        if (bloodMaps == null) {
            bloodMaps = new ArrayList<>();
        } else {
            bloodMaps.clear();
        }
        String timeFomat = Tools.transformNowTime(System.currentTimeMillis() - ONE_DAY_MILLISECOND * day);
        // Rows for the current day value, newest rtime first.
        Cursor cursor = DBHelper.getInstance(MyApplication.getInstance()).rawQuery("select * from blood where rtimeFormat=? order by rtime desc", new String[]{timeFomat});
        if (cursor != null && !cursor.isClosed()) {
            while (cursor.moveToNext()) {
                BloodInfo info = new BloodInfo();
                info.setCursor(cursor);
                bloods.add(info);
            }
            cursor.close();
        }
        if (bloods != null && bloods.size() > 0) {
            // Deduplicated list replaces bloods before the payload is built.
            bloods = Tools.removeRealTimeBloodDuplicate(bloods);
            for (int i = 0; i < bloods.size(); i++) {
                BloodInfo info = bloods.get(i);
                if (info.isUpload == 0) {
                    Map<String, Object> map = new HashMap<>();
                    // Systolic and diastolic values are sent under the SBP and DBP keys alongside
                    // rtime and the user id.
                    map.put("SBP", info.SBP);
                    map.put("DBP", info.DBP);
                    map.put("rtime", info.rtime);
                    map.put("userId", MySharedPf.getInstance(context).getUid());
                    bloodMaps.add(map);
                }
            }

        }
        if (bloodMaps != null && bloodMaps.size() > 0) {
            // Posts the day's blood pressure maps; advancing happens inside this callback.
            HttpUtils.getInstance().postJsonMsgAsynHttp(context, NetTools.UPBLOOD, new Gson().toJson(bloodMaps), new HttpUtils.HttpCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        // A null result or an exception skips the remaining blood days and
                        // continues with blood oxygen.
                        if (result != null) {
                            for (int i = 0; i < bloods.size(); i++) {
                                BloodInfo info = bloods.get(i);
                                // Flag by rtime before day++, since the next call clears bloods.
                                if (info.isUpload == 0) {
                                    //存入本地数据库
                                    DBHelper.getInstance(HealthApplication.getInstance()).execSQL("UPDATE blood set isUpload='1' where rtime='" + info.rtime + "'");
                                }
                            }
                            // Walks days 0 to 7, then resets and starts the blood oxygen stage.
                            day++;
                            if (day <= 7) {
                                uploadLocalBloodData();
                            } else {
                                day = 0;
                                isUploading = false;
                                uploadLocalSpo2Data();
                            }
                        } else {
                            day = 0;
                            isUploading = false;
                            uploadLocalSpo2Data();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        day = 0;
                        isUploading = false;
                        uploadLocalSpo2Data();
                    }
                }
            });
        } else {
            // No unflagged blood rows for the day, so it advances without posting.
            day++;
            if (day <= 7) {
                uploadLocalBloodData();
            } else {
                day = 0;
                isUploading = false;
                uploadLocalSpo2Data();
            }
        }
    }

    /**
     * Blood oxygen stage over the spo2 table. When ProductUtil.isShowBloodOxygen is false it goes
     * straight to HRV without changing day or isUploading.
     */
    private void uploadLocalSpo2Data() {
        if (!ProductUtil.isShowBloodOxygen(context)) {
            uploadLocalHrvData();
            return;
        }
        isUploading = true;

        // Reloads spo2s for the current day before the payload list is reset and built.
        getSpo2Data();
        if (spo2Maps == null) {
            spo2Maps = new ArrayList<>();
        } else {
            spo2Maps.clear();
        }
        if (spo2s != null && spo2s.size() > 0) {
            for (int i = 0; i < spo2s.size(); i++) {
                Spo2Info info = spo2s.get(i);
                if (info.isUpload == 0) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("bloodoxygen", info.SPo2);
                    map.put("hour", info.hour);
                    map.put("rtime", info.stime);
                    // The spo2-table stages take the user id from UserUdid instead of MySharedPf.
                    map.put("userId", UserUdid.getudid(MyApplication.getInstance()));
                    // Only positive readings are sent, but the callback flags every row whose
                    // isUpload is 0, so a row with SPo2 0 is flagged too and not retried.
                    if (info.SPo2 > 0) {
                        spo2Maps.add(map);
                    }
                }
            }

        }

        if (spo2Maps != null && spo2Maps.size() > 0) {
            // Posts the blood oxygen payload; the chain continues from the callback.
            HttpUtils.getInstance().postJsonMsgAsynHttp(context, NetTools.UPBLOODOXYGEN, new Gson().toJson(spo2Maps), new HttpUtils.HttpCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        // A null result or an exception skips the remaining days and continues
                        // with HRV.
                        if (result != null) {
                            for (int i = 0; i < spo2s.size(); i++) {
                                Spo2Info info = spo2s.get(i);
                                // isUpload is the blood oxygen flag. The HRV, respiratory rate and
                                // temperature stages use their own flag columns on the same spo2
                                // row, matched by stime.
                                if (info.isUpload == 0) {
                                    DBHelper.getInstance(HealthApplication.getInstance()).execSQL("UPDATE spo2 set isUpload='1' where stime='" + info.stime + "'");
                                }
                            }
                            // After day 7, day resets to 0 and the HRV stage starts.
                            day++;
                            if (day <= 7) {
                                uploadLocalSpo2Data();
                            } else {
                                day = 0;
                                isUploading = false;
                                uploadLocalHrvData();
                            }
                        } else {
                            day = 0;
                            isUploading = false;
                            uploadLocalHrvData();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        day = 0;
                        isUploading = false;
                        uploadLocalHrvData();
                    }
                }
            });
        } else {
            // Nothing to send for this day, so it steps forward directly.
            day++;
            if (day <= 7) {
                uploadLocalSpo2Data();
            } else {
                day = 0;
                isUploading = false;
                uploadLocalHrvData();
            }
        }

    }

    /**
     * HRV stage. When ProductUtil.isShowHRV is false it passes on to the respiratory rate stage.
     */
    private void uploadLocalHrvData() {
        if (!ProductUtil.isShowHRV(context)) {
            uploadLocalRateData();
            return;
        }
        // Reloads spo2s for the current day value. The previous stage left day at 0, so HRV starts
        // again at the current day.
        getSpo2Data();
        isUploading = true;
        if (spo2Maps == null) {
            spo2Maps = new ArrayList<>();
        } else {
            spo2Maps.clear();
        }
        if (spo2s != null && spo2s.size() > 0) {
            for (int i = 0; i < spo2s.size(); i++) {
                Spo2Info info = spo2s.get(i);
                // Selection uses isHrvUpload, so rows already sent for blood oxygen can still be
                // sent here.
                if (info.isHrvUpload == 0) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("hrv", info.hrv);
                    map.put("hour", info.hour);
                    map.put("rtime", info.stime);
                    map.put("userId", UserUdid.getudid(MyApplication.getInstance()));
                    // Only positive HRV values are sent, though the callback flags every row whose
                    // isHrvUpload is 0.
                    if (info.hrv > 0) {
                        spo2Maps.add(map);
                    }
                }
            }

        }
        if (spo2Maps != null && spo2Maps.size() > 0) {
            // Posts the day's HRV maps; advancing happens only in the callback.
            HttpUtils.getInstance().postJsonMsgAsynHttp(context, NetTools.UPHRV, new Gson().toJson(spo2Maps), new HttpUtils.HttpCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        // A null result or an exception moves on to the respiratory rate stage
                        // with day reset.
                        if (result != null) {
                            for (int i = 0; i < spo2s.size(); i++) {
                                Spo2Info info = spo2s.get(i);
                                // Sets isHrvUpload by stime before the recursive call reloads
                                // spo2s.
                                if (info.isHrvUpload == 0) {
                                    //存入本地数据库
                                    DBHelper.getInstance(HealthApplication.getInstance()).execSQL("UPDATE spo2 set isHrvUpload='1' where stime='" + info.stime + "'");
                                }
                            }
                            // Days 0 to 7, then reset and hand over to uploadLocalRateData.
                            day++;
                            if (day <= 7) {
                                uploadLocalHrvData();
                            } else {
                                day = 0;
                                isUploading = false;
                                uploadLocalRateData();
                            }
                        } else {
                            day = 0;
                            isUploading = false;
                            uploadLocalRateData();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        day = 0;
                        isUploading = false;
                        uploadLocalRateData();
                    }
                }

            });
        } else {
            // Empty HRV days advance without a request.
            day++;
            if (day <= 7) {
                uploadLocalHrvData();
            } else {
                day = 0;
                isUploading = false;
                uploadLocalRateData();
            }
        }

    }

    /**
     * Respiratory rate stage. When ProductUtil.isShowRespiratoryRate is false it hands over to the
     * temperature stage.
     */
    private void uploadLocalRateData() {
        if (!ProductUtil.isShowRespiratoryRate(context)) {
            uploadLocalTempData();

            return;
        }
        // Reloads the shared spo2s for the current day before building the breathPer payload.
        getSpo2Data();
        isUploading = true;
        if (spo2Maps == null) {
            spo2Maps = new ArrayList<>();
        } else {
            spo2Maps.clear();
        }
        if (spo2s != null && spo2s.size() > 0) {
            for (int i = 0; i < spo2s.size(); i++) {
                Spo2Info info = spo2s.get(i);
                // Row selection uses the isBreathPerUpload flag.
                if (info.isBreathPerUpload == 0) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("respiratoryrate", info.breathPer);
                    map.put("hour", info.hour);
                    map.put("rtime", info.stime);
                    map.put("userId", UserUdid.getudid(MyApplication.getInstance()));
                    // Only positive breathPer values are added, yet every row with
                    // isBreathPerUpload 0 is flagged on success.
                    if (info.breathPer > 0) {
                        spo2Maps.add(map);
                    }
                }
            }

        }
        if (spo2Maps != null && spo2Maps.size() > 0) {
            // Posts the respiratory rate payload; the callback drives the chain forward.
            HttpUtils.getInstance().postJsonMsgAsynHttp(context, NetTools.UPRESPIRATORYRATE, new Gson().toJson(spo2Maps), new HttpUtils.HttpCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        // A null result or an exception continues straight to the temperature
                        // stage.
                        if (result != null) {
                            for (int i = 0; i < spo2s.size(); i++) {
                                Spo2Info info = spo2s.get(i);
                                // Sets isBreathPerUpload by stime before the next day's reload
                                // clears spo2s.
                                if (info.isBreathPerUpload == 0) {
                                    DBHelper.getInstance(HealthApplication.getInstance()).execSQL("UPDATE spo2 set isBreathPerUpload='1' where stime='" + info.stime + "'");
                                }
                            }
                            // After day 7, day resets and uploadLocalTempData runs.
                            day++;
                            if (day <= 7) {
                                uploadLocalRateData();
                            } else {
                                day = 0;
                                isUploading = false;
                                uploadLocalTempData();
                            }
                        } else {
                            day = 0;
                            isUploading = false;
                            uploadLocalTempData();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        day = 0;
                        isUploading = false;
                        uploadLocalTempData();
                    }
                }

            });
        } else {
            // Nothing to send for this day, so it moves on.
            day++;
            if (day <= 7) {
                uploadLocalRateData();
            } else {
                day = 0;
                isUploading = false;
                uploadLocalTempData();
            }
        }

    }


    /**
     * Temperature stage and end of the chain. If ProductUtil.isShowTemp is false, the run finishes
     * here by clearing isUploading and setting isUploadingOver.
     */
    private void uploadLocalTempData() {
        if (!ProductUtil.isShowTemp(context)) {
            isUploading = false;
            isUploadingOver = true;
            return;
        }
        // Reloads spo2s for the current day before building the temperature payload.
        getSpo2Data();
        isUploading = true;
        if (spo2Maps == null) {
            spo2Maps = new ArrayList<>();
        } else {
            spo2Maps.clear();
        }
        if (spo2s != null && spo2s.size() > 0) {
            for (int i = 0; i < spo2s.size(); i++) {
                Spo2Info info = spo2s.get(i);
                // Selection uses the isTempUpload flag.
                if (info.isTempUpload == 0) {
                    //tempDouble 15是无效数据不上传
                    if (info.tempDouble != 15) {
                        Map<String, Object> map = new HashMap<>();
                        // The temperature is sent as text joining the two parts with a dot, e.g.
                        // tempInteger 36 and tempDouble 5 give "36.5".
                        map.put("temperature", info.tempInteger + "." + info.tempDouble);
                        map.put("hour", info.hour);
                        map.put("rtime", info.stime);
                        map.put("userId", UserUdid.getudid(MyApplication.getInstance()));
                        if (info.tempDouble != 15) {
                            spo2Maps.add(map);
                        }
                    }
                }
            }

        }
        if (spo2Maps != null && spo2Maps.size() > 0) {
            // Posts the day's temperature maps; on success the chain either repeats for the next
            // day or ends the run.
            HttpUtils.getInstance().postJsonMsgAsynHttp(context, NetTools.UPTEMPERATURE, new Gson().toJson(spo2Maps), new HttpUtils.HttpCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        // A null result or an exception ends the run at once with day reset and
                        // isUploadingOver set.
                        if (result != null) {
                            for (int i = 0; i < spo2s.size(); i++) {
                                Spo2Info info = spo2s.get(i);
                                // Every row with isTempUpload 0 is flagged, including rows with
                                // tempDouble 15 that were not sent.
                                if (info.isTempUpload == 0) {
                                    //存入本地数据库
                                    DBHelper.getInstance(HealthApplication.getInstance()).execSQL("UPDATE spo2 set isTempUpload='1' where stime='" + info.stime + "'");
                                }
                            }
                            // Last stage: once day passes 7 the run ends by setting
                            // isUploadingOver true, and no further stage is called.
                            day++;
                            if (day <= 7) {
                                uploadLocalTempData();
                            } else {
                                day = 0;
                                isUploading = false;
                                isUploadingOver = true;
                            }

                        } else {
                            day = 0;
                            isUploading = false;
                            isUploadingOver = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        day = 0;
                        isUploading = false;
                        isUploadingOver = true;
                    }
                }
            });
        } else {
            // Empty days advance; after day 7 the run finishes here.
            day++;
            if (day <= 7) {
                uploadLocalTempData();
            } else {
                day = 0;
                isUploading = false;
                isUploadingOver = true;
            }
        }
    }

    /**
     * Loads the spo2 rows whose stimeFormat matches the day string for the current day value,
     * deduplicates them and stores them in the shared spo2s, which it also returns. Synchronized
     * on the instance.
     */
    private synchronized List<Spo2Info> getSpo2Data() {
        if (spo2s == null) {
            spo2s = new ArrayList<>();
        } else {
            spo2s.clear();
        }
        String timeFomat = Tools.transformNowTime(System.currentTimeMillis() - ONE_DAY_MILLISECOND * day);
        // Rows are ordered newest stime first; a null or closed cursor leaves the list empty.
        Cursor cursor = DBHelper.getInstance(MyApplication.getInstance()).rawQuery("select * from spo2 where stimeFormat=? order by stime desc", new String[]{timeFomat});
        if (cursor != null && !cursor.isClosed()) {
            while (cursor.moveToNext()) {
                Spo2Info info = new Spo2Info();
                info.setCursor(cursor);
                spo2s.add(info);
            }
            cursor.close();
        }
        // Deduplication runs only on a non-empty list, and its result replaces the shared field
        // that the four spo2-table stages read.
        if (spo2s != null && spo2s.size() > 0) {
            spo2s = Tools.removeRealTimeBloodOxygenDuplicate(spo2s);
        }
        return spo2s;
    }


}
