/*
 * Builds a dashboard of one linked device's health data for the current day: activity, blood
 * pressure, heart rate, sleep, an ECG trace, and optional HRV, blood oxygen, respiratory rate and
 * temperature. onCreate and pull-to-refresh start asynchronous posts through HttpUtils, and each
 * callback parses its own response and fills its own views. Sleep is chained: the today response
 * triggers the yesterday request, whose callback merges both lists. The optional metrics depend on
 * getModes: its result goes through the main-looper handler, which shows or hides each card and
 * fetches only the enabled ones. Each fetch then posts its own message so that its show method
 * renders it.
 */
package com.zalderia.health.care;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.ImmersionBar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.care.bean.FriendCareDataBean;
import com.zalderia.health.care.bean.FriendCareECGListBean;
import com.zalderia.health.care.bean.FriendCareHrvBean;
import com.zalderia.health.care.bean.FriendCareModeBean;
import com.zalderia.health.care.bean.FriendCareRateBean;
import com.zalderia.health.care.bean.FriendCareSpo2Bean;
import com.zalderia.health.care.bean.FriendCareTempBean;
import com.zalderia.health.model.HistoryBlood;
import com.zalderia.health.model.HistoryBloodResponse;
import com.zalderia.health.model.HistoryHeart;
import com.zalderia.health.model.HistoryHeartResponse;
import com.zalderia.health.model.HistorySleepResponse;
import com.zalderia.health.model.HistorySportResponse;
import com.zalderia.health.tools.HttpUtils;
import com.zalderia.health.tools.NetTools;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.ui.Cardiograph2View;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen opened with "devId" and "phone" extras, and most of its state lives in fields written by
 * network callbacks.
 */
public class FriendCareMainActivity extends BaseActivity {

    /**
     * Device id read from the launching intent and sent as "userId" or "devId" in every request.
     */
    private String devId;
    private String phone;
    private LinearLayout layoutElectrocardiogram;
    private SmartRefreshLayout smartRefreshLayout;
    private Gson gson = new Gson();
    private RelativeLayout car_relativelayout;
    private TextView tv_hrv;
    private String care_hrv;
    /**
     * Day string taken once in onCreate and reused by refresh, so a refresh asks again for the
     * same day and does not move forward past midnight.
     */
    private String dateTime;
    private ImageView iv_time;
    //运动数据
    private int allKcal;
    private int allStep;
    private int allRes;
    private TextView tv_sport_kcal;
    private TextView tv_sport_mileage;
    private TextView tv_sport_step;
    //血压数据
    List<HistoryBlood> historyBloods = new ArrayList<>();
    /**
     * Highest and lowest readings so far; nothing in this class resets them, so they carry values
     * across refreshes.
     */
    HistoryBlood maxinfo;
    HistoryBlood mininfo;
    private TextView tv_recently_blood;
    private TextView tv_max_blood_data;
    private TextView tv_min_blood_data;
    private LinearLayout bloodview;
    //心率
    private TextView tv_heart_latest;
    private TextView tv_heart_max;
    private TextView tv_heart_min;
    /**
     * Every parsed heart sample of the day, including those outside 40–200, sorted newest first
     * before the latest value is read.
     */
    List<HistoryHeart> historyHearts = new ArrayList<>();
    /**
     * Five heart-rate band markers, of which the heart callback makes exactly one visible
     * according to the latest reading.
     */
    private RelativeLayout select_relativelayout;
    private RelativeLayout select_relativelayout_1;
    private RelativeLayout select_relativelayout_2;
    private RelativeLayout select_relativelayout_3;
    private RelativeLayout select_relativelayout_4;
    private TextView tv_hrv_latest;
    private TextView tv_hrv_max;
    private TextView tv_hrv_min;
    private TextView tv_oxygen_latest;
    private TextView tv_oxygen_max;
    private TextView tv_oxygen_min;
    private TextView tv_temp_latest;
    private TextView tv_temp_max;
    private TextView tv_temp_min;
    private TextView tv_temp_latest_unit;
    private TextView tv_temp_max_unit;
    private TextView tv_temp_min_unit;
    private LinearLayout heartView;
    private LinearLayout hrv_view;
    /**
     * Raw day responses stored by getHrv, getBloodOxygen, getRate and getTemp and read later by
     * the matching show method on the handler.
     */
    private FriendCareDataBean hrv_bean;
    private LinearLayout blood_oxygen_view;
    private FriendCareDataBean spo2_bean;
    private LinearLayout respiratory_rate_view;
    private FriendCareDataBean rate_bean;
    private LinearLayout temp_view;
    private FriendCareDataBean temp_bean;
    /**
     * Mode flags from getModes; a flag equal to 1 enables the matching card and its request.
     */
    private FriendCareModeBean bean;
    //睡眠
    private TextView tv_deep_sleep_hour;
    private TextView tv_deep_sleep_min;
    private TextView tv_light_sleep_hour;
    private TextView tv_light_sleep_min;
    private TextView tv_sleep_tag;
    private LinearLayout lay_sleep_time;
    private TextView tv_sleep_hour;
    private TextView tv_sleep_minute;
    private TextView tv_begin_sleep_time;
    private TextView tv_end_sleep_time;
    /**
     * Yesterday's sleep response is copied into yesterdayHistorySleepList, and slist holds the
     * merged, windowed and deduplicated night that is displayed.
     */
    private List<HistorySleepResponse.SleepBean> yesterdaySleepBeans;
    List<HistorySleepResponse.SleepBean> todayHistorySleepList = new ArrayList<>();
    List<HistorySleepResponse.SleepBean> yesterdayHistorySleepList = new ArrayList<>();
    List<HistorySleepResponse.SleepBean> slist = new ArrayList<>();
    private LinearLayout sleepView;
    /**
     * Runs on the main looper, so the display code that callbacks trigger by message always runs
     * on the UI thread, whatever thread HttpUtils calls back on.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10012:
                    showBloodOxygen();
                    break;
                case 10013:
                    showRespiratoryRate();
                    break;
                case 10011:
                    showHrv();
                    break;
                case 10014:
                    showTemperature();
                    break;
                // Mode result: each card is shown only for a flag of exactly 1, and only enabled
                // metrics are fetched, so a disabled card never gets its show call.
                case 10010:
                    if (bean != null) {
                        layoutElectrocardiogram.setVisibility(bean.data.heartLine == 1 ? View.VISIBLE : View.GONE);
                        hrv_view.setVisibility(bean.data.hrv == 1 ? View.VISIBLE : View.GONE);
                        blood_oxygen_view.setVisibility(bean.data.bloodOxygen == 1 ? View.VISIBLE : View.GONE);
                        respiratory_rate_view.setVisibility(bean.data.respiratoryRate == 1 ? View.VISIBLE : View.GONE);
                        temp_view.setVisibility(bean.data.temperature == 1 ? View.VISIBLE : View.GONE);

                        if (bean.data.hrv == 1) {
                            getHrv();
                        }
                        if (bean.data.bloodOxygen == 1) {
                            getBloodOxygen();
                        }
                        if (bean.data.respiratoryRate == 1) {
                            getRate();
                        }
                        if (bean.data.temperature == 1) {
                            getTemp();
                        }
                    }
                    break;
            }
        }
    };
    /**
     * blist holds every parsed ECG sample; blist_change holds only the part that is drawn.
     */
    private List<Integer> blist = new ArrayList<Integer>();
    private List<Integer> blist_change = new ArrayList<Integer>();
    private List<FriendCareECGListBean.Data> electrocardiograms = new ArrayList<FriendCareECGListBean.Data>();
    private Request.Builder builder = new Request.Builder();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // NetTools.isMecare picks the layout here and, in the sport callback, picks between step
        // count and minutes for the same text view.
        if (NetTools.isMecare()){
            setContentView(R.layout.friend_care_main_mecare);
        }else {
            setContentView(R.layout.friend_care_main);
        }
        tv_hrv = findViewById(R.id.tv_hrv);
        car_relativelayout = findViewById(R.id.car_relativelayout);
        changeTitle(getString(R.string.care));
        showBack();
        Intent intent = getIntent();
        devId = intent.getStringExtra("devId");
        phone = intent.getStringExtra("phone");

        // initView must run before any request, because every callback writes straight into views
        // it looks up.
        initView();
        dateTime = Tools.transformNowTime(System.currentTimeMillis());
        getSportRequest(devId, dateTime);
        getBloodRequest(devId, dateTime);
        getHeartRequest(devId, dateTime);
        //睡眠
        getTodaySleepRequest(devId, dateTime);

        // ECG data is asked for only here; refresh does not fetch it again, so the trace is added
        // once per screen.
        requestElectrocardiogramData(devId, dateTime);
        initData();
        getModes();
    }

    /**
     * Starts the breathing frame animation; the cast works only if breathe_anim is a
     * frame-animation drawable.
     */
    private void initData() {
        ImageView imageview = findViewById(R.id.img_breathe);//这个ImageView,用来展示帧动画
        imageview.setImageResource(R.drawable.breathe_anim);
        AnimationDrawable animationDrawable = (AnimationDrawable) imageview.getDrawable();
        animationDrawable.start();
    }

    private void initView() {
        iv_time = findViewById(R.id.care_time);
        if (NetTools.isMecare()){
            // Mecare layouts use dark status and navigation icons and the matching timer image;
            // other layouts tint the bar through Tools.
            ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).navigationBarDarkIcon(true, 0.2f).init();
            iv_time.setImageResource(R.mipmap.timmer);
        }else {
            Tools.setBarColor(this, findViewById(R.id.view));

            iv_time.setImageResource(R.mipmap.timmers);
        }
        smartRefreshLayout = findViewById(R.id.smartRefreshLayout);
        smartRefreshLayout.setEnableLoadmore(false);
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                getSportRequest(devId, dateTime);
                getBloodRequest(devId, dateTime);
                getHeartRequest(devId, dateTime);
                //睡眠
                getTodaySleepRequest(devId, dateTime);
                getModes();
            }
        });
        layoutElectrocardiogram = findViewById(R.id.ecg_layout);
        layoutElectrocardiogram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The device id is sent both as "userId" and as "devId".
                startActivity(new Intent(FriendCareMainActivity.this, ElectrocardiogramDetailsActivity.class)
                        .putExtra("userId", devId)
                        .putExtra("phone", phone)
                        .putExtra("devId", devId));
            }
        });

        //运动
        tv_sport_kcal = findViewById(R.id.tv_sport_kcal);
        tv_sport_mileage = findViewById(R.id.tv_sport_mileage);
        tv_sport_step = findViewById(R.id.tv_sport_step);
        RelativeLayout conView = findViewById(R.id.conview);
        conView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FriendCareMainActivity.this, SportCareDetailsActivity.class)
                        .putExtra("userId", devId));
            }
        });

        //血压
        tv_recently_blood = findViewById(R.id.tv_recently_blood);
        tv_max_blood_data = findViewById(R.id.tv_max_blood_data);
        tv_min_blood_data = findViewById(R.id.tv_min_blood_data);
        bloodview = findViewById(R.id.bloodview);
        bloodview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FriendCareMainActivity.this, BloodCareDetailsActivity.class)
                        .putExtra("userId", devId));
            }
        });
        //心率
        tv_heart_latest = findViewById(R.id.tv_heart_latest);
        tv_heart_max = findViewById(R.id.tv_heart_max);
        tv_heart_min = findViewById(R.id.tv_heart_min);
        select_relativelayout = findViewById(R.id.select_relativelayout);
        select_relativelayout_1 = findViewById(R.id.select_1);
        select_relativelayout_2 = findViewById(R.id.select_2);
        select_relativelayout_3 = findViewById(R.id.select_3);
        select_relativelayout_4 = findViewById(R.id.select_4);
        //hrv
        tv_hrv_latest = findViewById(R.id.tv_hrv_latest);
        tv_hrv_max = findViewById(R.id.tv_hrv_max);
        tv_hrv_min = findViewById(R.id.tv_hrv_min);
        //oxygen
        tv_oxygen_latest = findViewById(R.id.tv_oxygen_latest);
        tv_oxygen_max = findViewById(R.id.tv_oxygen_max);
        tv_oxygen_min = findViewById(R.id.tv_oxygen_min);
        //体温
        tv_temp_latest = findViewById(R.id.tv_temp_latest);
        tv_temp_max = findViewById(R.id.tv_temp_max);
        tv_temp_min = findViewById(R.id.tv_temp_min);
        //体温单位
        tv_temp_latest_unit = findViewById(R.id.tv_temp_latest_unit);
        tv_temp_max_unit = findViewById(R.id.tv_temp_max_unit);
        tv_temp_min_unit = findViewById(R.id.tv_temp_min_unit);

        heartView = findViewById(R.id.heartview);
        hrv_view = findViewById(R.id.hrv_view);
        blood_oxygen_view = findViewById(R.id.blood_oxygen_view);
        respiratory_rate_view = findViewById(R.id.respiratory_rate_view);
        temp_view = findViewById(R.id.temp_view);
        heartView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FriendCareMainActivity.this, HeartCareDetailsActivity.class)
                        .putExtra("userId", devId));
            }
        });
        hrv_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FriendCareMainActivity.this, HRVCareDetailActivity.class).putExtra("devId",devId));
            }
        });
        blood_oxygen_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FriendCareMainActivity.this, OxygenCareDetailActivity.class).putExtra("devId",devId));
            }
        });
        respiratory_rate_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FriendCareMainActivity.this, RespiratoryRateCareDetailActivity.class).putExtra("devId",devId));
            }
        });
        temp_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FriendCareMainActivity.this, TempCareDetailActivity.class).putExtra("devId",devId));
            }
        });


        //睡眠
        tv_deep_sleep_hour = findViewById(R.id.tv_deep_sleep_hour);
        tv_deep_sleep_min = findViewById(R.id.tv_deep_sleep_min);
        tv_light_sleep_hour = findViewById(R.id.tv_light_sleep_hour);
        tv_light_sleep_min = findViewById(R.id.tv_light_sleep_min);
        tv_sleep_tag = findViewById(R.id.tv_sleep_tag);
        // The sleep tag and the sleep-time row start hidden and are never shown by this class.
        tv_sleep_tag.setVisibility(View.GONE);
        lay_sleep_time = findViewById(R.id.lay_sleep_time);
        lay_sleep_time.setVisibility(View.GONE);
        tv_sleep_hour = findViewById(R.id.tv_sleep_hour);
        tv_sleep_minute = findViewById(R.id.tv_sleep_minute);
        tv_begin_sleep_time = findViewById(R.id.tv_begin_sleep_time);
        tv_end_sleep_time = findViewById(R.id.tv_end_sleep_time);

        sleepView = findViewById(R.id.sleepview);
        sleepView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FriendCareMainActivity.this, SleepCareDetailsActivity.class)
                        .putExtra("userId", devId));
            }
        });
    }

    //运动相关
    public void getSportRequest(final String devid,  String time) {
        Map<String, String> map = new HashMap<>();
        map.put("userId", devid);
        map.put("day", time);
        HttpUtils.getInstance().postMsgAsynHttp(this, NetTools.SPORTDAYURL, map, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                if (result != null) {
                    System.out.println("dbg-----sport==" + result);
                    HistorySportResponse s = new Gson().fromJson(result, HistorySportResponse.class);
                    List<HistorySportResponse.DataBean> data = s.data;
                    if (data != null && data.size() > 0) {
                        //因为有可能返回多个对象，应该是存着多条运动时间次数，目前只考虑返回一个数据的情况，多个数据的情况暂时处理不了，先做兼容处理吧
                        String list = data.get(0).mlist.replaceAll("\\[", "").replaceAll("]", "");
                        //因为返回的数据为[{},{},{}]，所以需要在前后分别添加[],因为[]删除了，可能没序列化，需要重新组装下
                        String jsonString = "[" + list + "]";
                        //这里防止多条数据存在，每次重新置为0开始
                        allKcal = 0;
                        allStep = 0;
                        allRes = 0;
                        try {
                            JSONArray jsonArray = new JSONArray(jsonString);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // Keys "cakl", "step" and "des" are required, and a missing key
                                // throws and leaves the totals summed so far.
                                allKcal += jsonObject.getInt("cakl");
                                allStep += jsonObject.getInt("step");
                                allRes += jsonObject.getInt("des");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        tv_sport_kcal.setText(allKcal + getString(R.string.kcal));
                        // Distance is in metres: 800 shows "0.800" km, or "0.497" miles when unit
                        // setting 1 equals 1.
                        if (Tools.readUnit(1, FriendCareMainActivity.this) == 1) {
                            tv_sport_mileage.setText(String.format("%.3f", allRes / 1609.344f) + getString(R.string.mile));
                        } else {
                            tv_sport_mileage.setText(String.format("%.3f", allRes / 1000.0f) + getString(R.string.km));
                        }
                        if (NetTools.isMecare()) {
                            tv_sport_step.setText(allStep + getString(R.string.step));
                        }
                        //按身高估算步幅，再估算运动时长
                        int sex = Tools.readSex(FriendCareMainActivity.this);
                        int height = Tools.readCm(FriendCareMainActivity.this);
                        double strideF =0;
                        if (sex == 0) {
                            strideF = 0.00415 * height;
                        } else {
                            strideF = 0.00413 * height;
                        }

                        double strideS = 0;
                        if (sex == 0) {
                            strideS = 0.00415 * height * 1.5;
                        } else {
                            strideS = 0.00413 * height * 1.5;
                        }
                        // Splits the steps into slow ones at 100 per minute and fast ones at 140
                        // per minute. Sex 0, 170 cm, 1000 steps, 800 m: strideF 0.7055, fast steps
                        // (800−705.5)/0.35275≈267.9, so minutes ≈ 732.1/100 + 267.9/140 ≈ 9.24,
                        // shown as 9.
                        double sportMinutes = (allStep - (allRes - allStep * strideF) / (strideS - strideF)) / 100 + (allRes - strideF * allStep) / (strideS - strideF) / 140;

                        int minutes = (int) sportMinutes;

                        // Outside Mecare the step text view shows these estimated minutes instead
                        // of the step count.
                        if (!NetTools.isMecare()){
                            tv_sport_step.setText(minutes + getString(R.string.minz));
                        }

                    } else {
                        // An empty or missing data list shows dashes in all three sport fields.
                        tv_sport_kcal.setText("-");
                        tv_sport_mileage.setText("-");
                        tv_sport_step.setText("-");
                    }
                }
            }
        });
    }

    //血压相关
    public void getBloodRequest(final String devid,  String time) {
        // Cleared before the post, while the list is refilled later in the callback; two
        // overlapping calls would both add into the same list.
        historyBloods.clear();
        Map<String, String> map = new HashMap<>();
        map.put("userId", devid);
        map.put("day", time);
        HttpUtils.getInstance().postMsgAsynHttp(this, NetTools.BLOODDAYURL, map, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                if (result != null) {
                    HistoryBloodResponse historyBlood = gson.fromJson(result, HistoryBloodResponse.class);
                    List<HistoryBloodResponse.DataBean> listData = historyBlood.data;
                    if (listData != null && listData.size() > 0) {
                        //因为有可能返回多个对象，应该是存着多条运动时间次数，目前只考虑返回一个数据的情况，多个数据的情况暂时处理不了，先做兼容处理吧
                        String list = listData.get(0).mlist.replaceAll("\\[", "").replaceAll("]", "");
                        //因为返回的数据为[{},{},{}]，所以需要在前后分别添加[],因为[]删除了，可能没序列化，需要重新组装下
                        String jsonString = "[" + list + "]";
                        try {
                            JSONArray jsonArray = new JSONArray(jsonString);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                HistoryBlood historyBlood1 = new HistoryBlood();
                                // The response may use upper- or lower-case keys, and the case of
                                // "DBP" alone decides which pair is read.
                                if (jsonObject.has("DBP")) {
                                    historyBlood1.setDBP(jsonObject.getInt("DBP"));
                                    historyBlood1.setSBP(jsonObject.getInt("SBP"));
                                } else {
                                    historyBlood1.setDBP(jsonObject.getInt("dbp"));
                                    historyBlood1.setSBP(jsonObject.getInt("sbp"));
                                }
                                historyBlood1.setRtime(jsonObject.getLong("rtime"));
                                historyBlood1.setUserId("");
                                // A sample is kept only if SBP is 40–160, DBP is 70–250 and
                                // DBP−SBP is 10–80; for example DBP 120 and SBP 80 pass with a gap
                                // of 40, while DBP 85 and SBP 80 fail.
                                if (historyBlood1.SBP < 40 || historyBlood1.SBP > 160 || historyBlood1.DBP < 70 || historyBlood1.DBP > 250 || ((historyBlood1.DBP) - (historyBlood1.SBP)) < 10 || ((historyBlood1.DBP) - (historyBlood1.SBP)) > 80) {
                                } else {
                                    historyBloods.add(historyBlood1);
                                }
                            }
                            if (historyBloods.size() > 0) {
                                historyBloods = Tools.removeBloodDuplicate(historyBloods);
                                // Sorts descending by rtime, so index 0 is the newest reading that
                                // is shown as recent.
                                Collections.sort(historyBloods, (o1, o2) -> (int) (o2.getRtime() - o1.getRtime()));
                                HistoryBlood historyBlood1 = historyBloods.get(0);
                                tv_recently_blood.setText(historyBlood1.getDBP() + "/" + historyBlood1.getSBP());
                            } else {
                                tv_recently_blood.setText("--/--");
                            }
                            // Highest and lowest are chosen by DBP, with SBP breaking ties: 130/85
                            // beats 130/80 for the maximum.
                            for (HistoryBlood historyBlood1 : historyBloods) {
                                if (maxinfo == null) {
                                    maxinfo = historyBlood1;
                                } else if (historyBlood1.getDBP() > maxinfo.getDBP()) {
                                    maxinfo = historyBlood1;
                                } else if (historyBlood1.getDBP() == maxinfo.getDBP()) {
                                    if (historyBlood1.getSBP() > maxinfo.getSBP()) {
                                        maxinfo = historyBlood1;
                                    }
                                }
                                if (mininfo == null) {
                                    mininfo = historyBlood1;
                                } else if (historyBlood1.getDBP() < mininfo.getDBP()) {
                                    mininfo = historyBlood1;
                                } else if (historyBlood1.getDBP() == mininfo.getDBP()) {
                                    if (historyBlood1.getSBP() < mininfo.getSBP()) {
                                        mininfo = historyBlood1;
                                    }
                                }
                            }

                            if (mininfo == null) {
                                tv_min_blood_data.setText("--/--");
                            } else {
                                tv_min_blood_data.setText(String.format("%d/%d", mininfo.getDBP(), mininfo.getSBP()));
                            }
                            if (maxinfo == null) {
                                tv_max_blood_data.setText("--/--");
                            } else {
                                tv_max_blood_data.setText(String.format("%d/%d", maxinfo.getDBP(), maxinfo.getSBP()));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        tv_recently_blood.setText("--/--");
                        tv_max_blood_data.setText("--/--");
                        tv_min_blood_data.setText("--/--");
                    }
                }
            }
        });
    }

    //心率相关
    public void getHeartRequest(final String devid,  String time) {
        historyHearts.clear();
        Map<String, String> map = new HashMap<>();
        map.put("userId", devid);
        map.put("day", time);

        HttpUtils.getInstance().postMsgAsynHttp(this, NetTools.HEARTDAYURL, map, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                if (result != null) {
                    HistoryHeartResponse historyHeartResponse = new Gson().fromJson(result, HistoryHeartResponse.class);
                    List<HistoryHeartResponse.HeartBean> listData = historyHeartResponse.data;
                    if (listData != null && listData.size() > 0) {
                        //因为有可能返回多个对象，应该是存着多条运动时间次数，目前只考虑返回一个数据的情况，多个数据的情况暂时处理不了，先做兼容处理吧
                        String list = listData.get(0).mlist.replaceAll("\\[", "").replaceAll("]", "");
                        //因为返回的数据为[{},{},{}]，所以需要在前后分别添加[],因为[]删除了，可能没序列化，需要重新组装下
                        String jsonString = "[" + list + "]";
                        try {
                            JSONArray jsonArray = new JSONArray(jsonString);
                            // Sentinels just outside the kept range: if they stay at 39 and 221,
                            // no valid sample was seen.
                            int max = 39;
                            int min = 221;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                HistoryHeart heart = new HistoryHeart();
                                heart.setHour(jsonObject.getInt("hour"));
                                heart.setRtime(jsonObject.getLong("rtime"));
                                heart.setHeartTimes(jsonObject.getInt("heartTimes"));
                                // Each sample goes into historyHearts before the range check, so
                                // the latest value can be one the max and min ignore.
                                historyHearts.add(heart);
                                int heartTimes = jsonObject.getInt("heartTimes");
                                if (heartTimes < 40 || heartTimes > 200) {
                                    //过滤小于40和大于200的值
                                } else {
                                    if (heartTimes > max) {
                                        max = heartTimes;
                                    }
                                    if (heartTimes < min) {
                                        min = heartTimes;
                                    }
                                }
                            }
                            // With no sample in range, the max and min text keep whatever they
                            // showed before.
                            if (max != 39) {
                                tv_heart_max.setText(max + "");
                            }
                            if (min != 221) {
                                tv_heart_min.setText(min + "");
                            }
                            Collections.sort(historyHearts, (o1, o2) -> (int) (o2.getRtime() - o1.getRtime()));
                            // After the sort, index 0 is the newest sample. An empty mlist array
                            // has none, so there is no latest value.
                            if (historyHearts.isEmpty()) {
                                tv_heart_latest.setText("--");
                                return;
                            }
                            int latest = historyHearts.get(0).getHeartTimes();
                            tv_heart_latest.setText(latest + "");
                            // Bands: 1–59, 60–89, 90–119, 120–149, and everything else, which
                            // includes 0 and 150 or more; for example 95 shows only select_2.
                            if (latest > 0 && latest < 60) {
                                select_relativelayout.setVisibility(View.VISIBLE);
                                select_relativelayout_1.setVisibility(View.GONE);
                                select_relativelayout_2.setVisibility(View.GONE);
                                select_relativelayout_4.setVisibility(View.GONE);
                                select_relativelayout_3.setVisibility(View.GONE);
                            } else if (latest >= 60 && latest < 90) {
                                select_relativelayout.setVisibility(View.GONE);
                                select_relativelayout_1.setVisibility(View.VISIBLE);
                                select_relativelayout_2.setVisibility(View.GONE);
                                select_relativelayout_3.setVisibility(View.GONE);
                                select_relativelayout_4.setVisibility(View.GONE);

                            } else if (latest >= 90 && latest < 120) {
                                select_relativelayout.setVisibility(View.GONE);
                                select_relativelayout_1.setVisibility(View.GONE);
                                select_relativelayout_2.setVisibility(View.VISIBLE);
                                select_relativelayout_3.setVisibility(View.GONE);
                                select_relativelayout_4.setVisibility(View.GONE);

                            } else if (latest >= 120 && latest < 150) {
                                select_relativelayout.setVisibility(View.GONE);
                                select_relativelayout_1.setVisibility(View.GONE);
                                select_relativelayout_2.setVisibility(View.GONE);
                                select_relativelayout_3.setVisibility(View.VISIBLE);
                                select_relativelayout_4.setVisibility(View.GONE);

                            } else {
                                select_relativelayout.setVisibility(View.GONE);
                                select_relativelayout_1.setVisibility(View.GONE);
                                select_relativelayout_2.setVisibility(View.GONE);
                                select_relativelayout_3.setVisibility(View.GONE);
                                select_relativelayout_4.setVisibility(View.VISIBLE);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        tv_heart_latest.setText("--");
                        tv_heart_max.setText("--");
                        tv_heart_min.setText("--");
                    }
                }
            }
        });
    }

    //睡眠
    public void getYesterdaySleepRequest(final String devid, String day) {
        yesterdayHistorySleepList.clear();
        slist.clear();

        Map<String, String> map = new HashMap<>();
        map.put("userId", devid);
        map.put("day", day);
        HttpUtils.getInstance().postMsgAsynHttp(this, NetTools.SLEEPDAYURL, map, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                if (result != null) {
                    HistorySleepResponse historySleepResponse = gson.fromJson(result, HistorySleepResponse.class);
                    yesterdaySleepBeans = historySleepResponse.data;
                    if (yesterdaySleepBeans != null && yesterdaySleepBeans.size() > 0) {
                        yesterdayHistorySleepList.addAll(yesterdaySleepBeans);
                    }
                    // Requires todayHistorySleepList to be filled already, which holds because
                    // only the today callback calls this method.
                    slist.addAll(GetFixedDataOfSleep(yesterdayHistorySleepList, todayHistorySleepList, dateTime));
                    slist = Tools.removeSleepDuplicate(slist);
                    int allTime = 0;
                    int deepTime = 0;
                    int quiTime = 0;
                    for (HistorySleepResponse.SleepBean sleepBean : slist) {
                        String list = sleepBean.mlist;
                        // Entries with both totals at 0 carry their segments in mlist; otherwise
                        // the ready dsTimes and qsTimes totals are used.
                        if (sleepBean.qsTimes == 0 && sleepBean.dsTimes == 0) {
                            // Strips brackets and backslashes, so an escaped mlist string parses
                            // as a plain array of segments.
                            String jsonString = "[" + list.replaceAll("\\[", "").replaceAll("]", "").replaceAll("\\\\", "") + "]";
                            try {
                                JSONArray jsonArray = new JSONArray(jsonString);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    int time = jsonObject.getInt("sleepLong");
                                    allTime += time;
                                    // sleepType 1 counts as deep sleep, and any other type counts
                                    // as light sleep.
                                    if (jsonObject.getInt("sleepType") == 1) {
                                        deepTime += time;
                                    } else {
                                        quiTime += time;
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            deepTime += sleepBean.dsTimes;
                            quiTime += sleepBean.qsTimes;
                            // Reassigned from the running totals rather than added to, so mixing
                            // both formats makes the last such entry set allTime.
                            allTime = deepTime + quiTime;
                        }
                    }
                    // Times are in seconds and split into zero-padded hours and minutes.
                    tv_sleep_hour.setText(parseHour(allTime));
                    tv_sleep_minute.setText(parseMinute(allTime));

                    // tv_deep_sleep_hour may be absent from one of the two layouts, so the deep
                    // and light fields are set only when it exists.
                    if (tv_deep_sleep_hour != null) {
                        tv_deep_sleep_hour.setText(parseHour(deepTime));
                        tv_deep_sleep_min.setText(parseMinute(deepTime));

                        tv_light_sleep_hour.setText(parseHour(quiTime));
                        tv_light_sleep_min.setText(parseMinute(quiTime));
                    }

                    // After Tools.sortListSleep, the first entry gives the shown begin time and
                    // the last entry gives the end time.
                    if (slist.size() > 0) {
                        slist = Tools.sortListSleep(slist);
                        HistorySleepResponse.SleepBean startTime = slist.get(0);
                        HistorySleepResponse.SleepBean endTime = slist.get(slist.size() - 1);
                        tv_begin_sleep_time.setText(Tools.fameDate(Tools.getTime(startTime.beginTime)));
                        tv_end_sleep_time.setText(Tools.fameDate(Tools.getTime(endTime.endTime)));
                    } else {
                        tv_begin_sleep_time.setText("00:00");
                        tv_end_sleep_time.setText("00:00");
                    }
                }
            }
        });
    }

    /**
     * Fetches today's sleep into todayHistorySleepList, then asks for yesterday's sleep, which
     * does the merging and display.
     */
    public void getTodaySleepRequest(final String devid, String day) {
        todayHistorySleepList.clear();
        Map<String, String> map = new HashMap<>();
        map.put("userId", devid);
        map.put("day", day);
        HttpUtils.getInstance().postMsgAsynHttp(this, NetTools.SLEEPDAYURL, map, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                if (result != null) {
                    HistorySleepResponse historySleepResponse = new Gson().fromJson(result, HistorySleepResponse.class);
                    List<HistorySleepResponse.SleepBean> listData = historySleepResponse.data;
                    if (listData != null && listData.size() > 0) {
                        todayHistorySleepList.addAll(listData);
                    }
                    // Yesterday is now minus 24 hours, formatted as "yyyy-MM-dd" in the default
                    // locale.
                    long yesterdayTime = System.currentTimeMillis() - 86400000L;
                    Date currentDate = new Date(yesterdayTime);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    String date = sdf.format(currentDate);
                    getYesterdaySleepRequest(devid, date);
                    // Stops the pull-to-refresh spinner once today's sleep has arrived.
                    smartRefreshLayout.finishRefresh();
                }
            }
        });
    }

    /**
     * Keeps entries of yesterday followed by today whose begin time falls in the night window
     * around the given day and that do not overlap the entry before them.
     */
    public List<HistorySleepResponse.SleepBean> GetFixedDataOfSleep(List<HistorySleepResponse.SleepBean> yesterdaySleepList, List<HistorySleepResponse.SleepBean> todaySleepList, String time) {
        List<HistorySleepResponse.SleepBean> list = new ArrayList<>();
        List<HistorySleepResponse.SleepBean> allList = new ArrayList<>();
        allList.addAll(yesterdaySleepList);
        allList.addAll(todaySleepList);
        int size = allList.size();
        // The day parses to local midnight; the window is midnight −4 h to midnight +8 h, that is
        // 20:00 of the previous day up to, but not including, 08:00.
        long floorTime = getStringToDate(time, "yyyy-MM-dd");
        long hour4 = 14400000;
        long hour8 = 28800000;
        long yesterdayTime = floorTime - hour4;
        long realTime = floorTime + hour8;
        for (int i = 0; i < size; i++) {
            if (Tools.getTime(allList.get(i).beginTime) < yesterdayTime) {
            } else if (Tools.getTime(allList.get(i).beginTime) >= realTime) {
            } else {
                // Reads as (i > 0 and begin after the previous entry's end) or i == 0. The
                // previous entry is the one in allList, kept or not, and the first entry passes
                // whenever it is in the window.
                if (i > 0 && Tools.getTime(allList.get(i).beginTime) > Tools.getTime(allList.get(i - 1).endTime) || i == 0) {
                    list.add(allList.get(i));
                }
            }
        }
        return list;
    }

    /**
     * Parses with the default time zone and locale; if parsing fails, the current time is returned
     * instead.
     */
    public static long getStringToDate(String dateString, String pattern) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        Date date = new Date();
        try {
            date = dateFormat.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date.getTime();
    }

    /**
     * Converts seconds to a two-digit hour: 5400 gives "01", 36000 gives "10", and values over 99
     * hours give more digits.
     */
    public String parseHour(int time) {
        String h;
        int hour = time / 60 / 60;
        if (hour >= 10) {
            h = hour + "";
        } else {
            h = "0" + hour;
        }
        return h;
    }

    /**
     * Converts seconds to minutes past the hour, zero-padded: 5400 gives "30" and 59 gives "00".
     */
    public String parseMinute(int time) {
        String m;
        int min = (time / 60) % 60;
        if (min >= 10) {
            m = min + "";
        } else {
            m = "0" + min;
        }
        return m;
    }

    /**
     * Fetches the day's ECG records, parses the samples of one record into blist, and draws it
     * with its HRV value.
     */
    private void requestElectrocardiogramData(String devid, String date) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", devid);
        params.put("day", date);
        System.out.println("dbg-----devid==" + devid + "--" + date);
        HttpUtils.getInstance().postMsgAsynHttp(this, NetTools.HEARTLINESINGLE, params, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                System.out.println("dbg--------result==");
                System.out.println("dbg--------result==" + result);

                // Stops a running refresh before checking for a null result.
                if (smartRefreshLayout != null && smartRefreshLayout.isRefreshing()) {
                    smartRefreshLayout.finishRefresh();
                }
                if (result == null) {
                    return;
                }
                try {
                    //清空数据
                    blist.clear();
                    blist_change.clear();

                    FriendCareECGListBean listBean = gson.fromJson(result, FriendCareECGListBean.class);
                    electrocardiograms = listBean.data;
                    if (electrocardiograms != null && electrocardiograms.size() > 0) {
                        // After reversing, index 0 is the record that was last in the response,
                        // and only that one is drawn.
                        Collections.reverse(electrocardiograms);
                        FriendCareECGListBean.Data data = electrocardiograms.get(0);
                        String line = data.data;
                        line = line.replaceAll("\\[", "");
                        line = line.replaceAll("]", "");
                        String[] strArray = line.split(",");
                        // A blank field is replaced by the previous value, or by 0 at the start.
                        for (int i = 0; i < strArray.length; i++) {
                            if ("".equals(strArray[i].trim())) {//存在空值
                                if (i == 0) {
                                    strArray[i] = "0";
                                } else {
                                    strArray[i] = strArray[i - 1];
                                }
                            }
                            // A non-numeric field throws NumberFormatException, caught below,
                            // which leaves blist partly filled and skips drawing.
                            blist.add(Integer.parseInt(strArray[i].trim()));
                        }

                        care_hrv = String.valueOf(data.hrHz);
                        showCarView();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Draws blist_change in a new Cardiograph2View whose width grows with the number of samples,
     * and sets the HRV label.
     */
    private void showCarView() {
        int size = blist.size();
        int number = 280;
        // Samples before index 280 are dropped when there are more than 280; for example 1000
        // samples leave 720 for the trace.
        if (size > number) {
            for (int i = number; i < blist.size(); i++) {
                blist_change.add(blist.get(i));
            }
        }else {
            blist_change.addAll(blist);
        }
        Cardiograph2View cardiograph2View = new Cardiograph2View(this);

        cardiograph2View.setDatas(blist_change, true);
        //显示画的宽度
        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        // One density-independent pixel per sample: 720 samples at density 3.0 give a width of
        // 2160 px.
        int needWidth = (int) (dm.density * cardiograph2View.getDatas().size());

        RelativeLayout.LayoutParams layoutParams_tz =new RelativeLayout.LayoutParams(needWidth,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        // Each call adds another view to car_relativelayout, which is fine here because only the
        // one ECG callback calls it.
        car_relativelayout.addView(cardiograph2View, layoutParams_tz);

        cardiograph2View.make(needWidth);

        cardiograph2View.invalidate();

        tv_hrv.setText("HRV:" + care_hrv);
    }

    /**
     * Fetches the mode flags for devId and hands them to the handler as message 10010, where the
     * cards and follow-up requests are chosen.
     */
    public void getModes() {
        Map<String, String> params = new HashMap<>();
        params.put("devId", devId);
        HttpUtils.getInstance().postMsgAsynHttp(this, NetTools.CHECKBYDEVIDURL, params, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                if (result != null) {
                    bean = new Gson().fromJson(result, FriendCareModeBean.class);
                    handler.sendEmptyMessage(10010);
                }
            }
        });
    }

    /**
     * Merges the mlist arrays of every data element, deduplicates and sorts them through Tools,
     * and shows the first sample as latest along with the highest and lowest.
     */
    public void showBloodOxygen() {
        if (spo2_bean == null) {
            tv_oxygen_latest.setText("--");
            tv_oxygen_max.setText("--");
            tv_oxygen_min.setText("--");
            return;
        }
        List<FriendCareSpo2Bean> bloods = new ArrayList<>();
        try {
            List<FriendCareDataBean.Data> listData = spo2_bean.data;
            // A parse error in one element stops the loop, and samples merged before it are still
            // shown; a null data list also lands in the catch.
            for (FriendCareDataBean.Data data : listData) {
                bloods.addAll(new Gson().fromJson(data.mlist, new TypeToken<List<FriendCareSpo2Bean>>() {
                }.getType()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<FriendCareSpo2Bean> bos = Tools.sortCareListBloodO2(Tools.removeCareRealTimeBloodOxygenDuplicate(bloods));
        // Sentinels 0 and 101 mean "none seen" and become dashes.
        int max = 0;
        int min = 101;

        for (FriendCareSpo2Bean historyOxygen : bos) {
            if (historyOxygen.bloodoxygen > max) {
                max = historyOxygen.bloodoxygen;
            }
            if (historyOxygen.bloodoxygen < min) {
                min = historyOxygen.bloodoxygen;
            }
        }

        if (bos.size() > 0) {
            tv_oxygen_latest.setText(String.format("%d", bos.get(0).bloodoxygen));
        } else {
            tv_oxygen_latest.setText("--");
        }
        if (max != 0) {
            tv_oxygen_max.setText(String.format("%d", max));
        } else {
            tv_oxygen_max.setText("--");
        }
        if (min != 101) {
            tv_oxygen_min.setText(String.format("%d", min));
        } else {
            tv_oxygen_min.setText("--");
        }
    }

    /**
     * Shows the latest, lowest and highest respiratory rate, looking the text views up by id on
     * each call.
     */
    private void showRespiratoryRate() {
        if (rate_bean == null) {
            ((TextView) findViewById(R.id.tv_recently_respiratory_rate)).setText("--");
            ((TextView) findViewById(R.id.tv_min_respiratory)).setText("--");
            ((TextView) findViewById(R.id.tv_max_respiratory)).setText("--");
            return;
        }
        List<FriendCareRateBean> rates = new ArrayList<>();
        try {
            List<FriendCareDataBean.Data> listData = rate_bean.data;
            for (FriendCareDataBean.Data data : listData) {
                rates.addAll(new Gson().fromJson(data.mlist, new TypeToken<List<FriendCareRateBean>>() {
                }.getType()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<FriendCareRateBean> rateBeans = Tools.sortCareListRate(Tools.removeCareRealTimeRate(rates));
        if (rateBeans.size() > 0) {
            int min = 0;
            int max = 0;
            int latest = 0;
            // All three start at the first sorted sample, so one sample gives the same value for
            // each.
            min = max = latest = rateBeans.get(0).respiratoryrate;
            for (int i = 0; i < rateBeans.size(); i++) {
                if (min > rateBeans.get(i).respiratoryrate) {
                    min = rateBeans.get(i).respiratoryrate;
                }
                if (max < rateBeans.get(i).respiratoryrate) {
                    max = rateBeans.get(i).respiratoryrate;
                }
                // latest moves to sample i only when its rtime is greater than that of sample i−1;
                // with rtimes 5, 3, 4 the result is the third value.
                if (i > 0) {
                    if ((rateBeans.get(i).rtime - rateBeans.get(i - 1).rtime) > 0) {
                        latest = rateBeans.get(i).respiratoryrate;
                    }
                }
            }
            ((TextView) findViewById(R.id.tv_recently_respiratory_rate)).setText("" + latest);
            ((TextView) findViewById(R.id.tv_min_respiratory)).setText("" + min);
            ((TextView) findViewById(R.id.tv_max_respiratory)).setText("" + max);
        } else {
            ((TextView) findViewById(R.id.tv_recently_respiratory_rate)).setText("--");
            ((TextView) findViewById(R.id.tv_min_respiratory)).setText("--");
            ((TextView) findViewById(R.id.tv_max_respiratory)).setText("--");
        }
    }

    /**
     * Shows the latest, highest and lowest HRV, with readings capped at 150 for the latest and
     * highest.
     */
    private void showHrv() {
        if (hrv_bean == null) {
            tv_hrv_latest.setText("--");
            tv_hrv_max.setText("--");
            tv_hrv_min.setText("--");
            return;
        }
        List<FriendCareHrvBean> hrvBeans = new ArrayList<>();
        try {
            List<FriendCareDataBean.Data> listData = hrv_bean.data;
            for (FriendCareDataBean.Data data : listData) {
                hrvBeans.addAll(new Gson().fromJson(data.mlist, new TypeToken<List<FriendCareHrvBean>>() {
                }.getType()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<FriendCareHrvBean> hrvs = Tools.sortCareListHrv(Tools.removeCareRealTimeHrv(hrvBeans));
        int max = 0;
        int min = 151;
        if (hrvs.size() > 0) {
            // The cap changes the first element in place, so the max loop below also sees the
            // capped value.
            if (hrvs.get(0).hrv > 150) {
                hrvs.get(0).hrv = 150;
            }
            tv_hrv_latest.setText("" + hrvs.get(0).hrv);
        } else {
            tv_hrv_latest.setText("--");
        }

        for (FriendCareHrvBean hrvBean : hrvs) {
            if (hrvBean.hrv > max) {
                max = hrvBean.hrv;
                if (max > 150) {
                    max = 150;
                }
            }
            // Zero readings are left out of the minimum; if every reading is zero or none exist,
            // min stays 151 and shows a dash.
            if (hrvBean.hrv != 0) {
                if (hrvBean.hrv < min) {
                    min = hrvBean.hrv;
                }
            }

        }

        if (max != 0) {
            tv_hrv_max.setText("" + max);
        } else {
            tv_hrv_max.setText("--");
        }
        if (min != 151) {
            tv_hrv_min.setText("" + min);
        } else {
            tv_hrv_min.setText("--");
        }
    }

    /**
     * Shows the latest, highest and lowest temperature from values stored in Celsius, converted
     * for display when unit setting 4 equals 1.
     */
    private void showTemperature() {
        if (temp_bean == null) {
            tv_temp_latest.setText("--");
            tv_temp_max.setText("--");
            tv_temp_min.setText("--");
            return;
        }
        List<FriendCareTempBean> temps = new ArrayList<>();
        try {
            List<FriendCareDataBean.Data> listData = temp_bean.data;
            for (FriendCareDataBean.Data data : listData) {
                temps.addAll(new Gson().fromJson(data.mlist, new TypeToken<List<FriendCareTempBean>>() {
                }.getType()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<FriendCareTempBean> bos = Tools.sortCareListTemp(Tools.removeCareRealTimeTemp(temps));
        // Sentinels ±2000 sit outside any real reading and mean "none seen".
        float max = -2000;
        float min = 2000;
        for (FriendCareTempBean tempBean : bos) {
            if (tempBean.temperature > max) {
                max = tempBean.temperature;
            }
            if (tempBean.temperature < min) {
                min = tempBean.temperature;
            }
        }
        if (Tools.readUnit(4, FriendCareMainActivity.this) == 1) {
            tv_temp_latest_unit.setText("°F");
            tv_temp_max_unit.setText("°F");
            tv_temp_min_unit.setText("°F");
        } else {
            tv_temp_latest_unit.setText("°C");
            tv_temp_max_unit.setText("°C");
            tv_temp_min_unit.setText("°C");
        }
        if (bos.size() > 0) {
            float temp = 0;
            temp = bos.get(0).temperature;
            if (Tools.readUnit(4, FriendCareMainActivity.this) == 1) {
                // Celsius to Fahrenheit: 36.5 becomes 97.7.
                temp = temp * 1.8f + 32;
            }
            tv_temp_latest.setText(String.format("%.1f", temp));
        } else {
            tv_temp_latest.setText("--");
        }

        if (max != -2000) {
            float temp = max;
            if (Tools.readUnit(4, FriendCareMainActivity.this) == 1) {
                temp = temp * 1.8f + 32;
            }
            tv_temp_max.setText(String.format("%.1f", temp));
        } else {
            tv_temp_max.setText("--");
        }
        if (min != 2000) {
            float temp = min;
            if (Tools.readUnit(4, FriendCareMainActivity.this) == 1) {
                temp = temp * 1.8f + 32;
            }
            tv_temp_min.setText(String.format("%.1f", temp));
        } else {
            tv_temp_min.setText("--");
        }
    }

    /**
     * Stores the day's HRV response and posts 10011 so that showHrv runs on the main thread; it is
     * called only when the hrv flag is 1.
     */
    private void getHrv() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", devId);
        params.put("day", dateTime);
        HttpUtils.getInstance().postMsgAsynHttp(this, NetTools.HRVDAYURL, params, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                if (result != null) {
                    hrv_bean = new Gson().fromJson(result, FriendCareDataBean.class);
                    handler.sendEmptyMessage(10011);
                }
            }
        });
    }

    /**
     * Same pattern as getHrv for blood oxygen, with message 10012 and showBloodOxygen.
     */
    private void getBloodOxygen() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", devId);
        params.put("day", dateTime);
        HttpUtils.getInstance().postMsgAsynHttp(this, NetTools.BLOODOXYGENDAYURL, params, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                if (result != null) {
                    spo2_bean = new Gson().fromJson(result, FriendCareDataBean.class);
                    handler.sendEmptyMessage(10012);
                }
            }
        });
    }

    /**
     * Same pattern for respiratory rate, with message 10013 and showRespiratoryRate.
     */
    private void getRate() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", devId);
        params.put("day", dateTime);
        HttpUtils.getInstance().postMsgAsynHttp(this, NetTools.RESPIRATORYRATEDAYURL, params, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                if (result != null) {
                    rate_bean = new Gson().fromJson(result, FriendCareDataBean.class);
                    handler.sendEmptyMessage(10013);
                }
            }
        });
    }

    /**
     * Same pattern for temperature, with message 10014 and showTemperature.
     */
    private void getTemp() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", devId);
        params.put("day", dateTime);
        HttpUtils.getInstance().postMsgAsynHttp(this, NetTools.TEMPERATUREDAYURL, params, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                if (result != null) {
                    temp_bean = new Gson().fromJson(result, FriendCareDataBean.class);
                    handler.sendEmptyMessage(10014);
                }
            }
        });
    }
}
