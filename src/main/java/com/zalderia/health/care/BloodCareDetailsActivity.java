/*
 * Shows one day of a user's blood pressure readings, fetched from a server, in a list, a min/max
 * header, a trend view and a candlestick chart. loadMsg turns the day offset in indexTime into a
 * date string and calls getBloodRequest. Its callback parses the readings into slist, removes
 * duplicates, sorts and range-filters them, and finds the extremes. It then feeds the adapter, the
 * header, the trend view and the chart. A switch sends open or close commands over BLE through a
 * main-looper Handler, and a shared image path is kept so the image can be deleted on resume or
 * destroy.
 */
package com.zalderia.health.care;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.action.MyOnClickListener;
import com.zalderia.health.action.OnChangeListener;
import com.zalderia.health.adapter.BloodCareSecAdapter;
import com.zalderia.health.model.HistoryBlood;
import com.zalderia.health.model.HistoryBloodResponse;
import com.zalderia.health.tools.BleHandler;
import com.zalderia.health.tools.DialogUtils;
import com.zalderia.health.tools.HttpUtils;
import com.zalderia.health.tools.NetTools;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.tools.Utils;
import com.zalderia.health.ui.SwitchButton;
import com.zalderia.health.ui.TjMainView;
import com.zalderia.health.view.chart.CharUtil;
import com.zalderia.health.view.chart.charts.CandleStickChart;
import com.zalderia.health.view.chart.klinechart.BloodPressureBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each day change reruns the whole load, so all list, extreme and chart state is rebuilt from one
 * server response.
 */
public class BloodCareDetailsActivity extends BaseActivity {
    private final static int BLOODHISTORY = 1001;
    private String userId;
    ListView listview;
    TjMainView tjMainView4;
    TextView timelal;
    /**
     * Day offset from today in whole days: 0 is today and -1 is yesterday; the arrow handlers keep
     * it within -30..0.
     */
    long indexTime = 0;
    BloodCareSecAdapter adapter;
    /**
     * The adapter is built over this list object, but the success callback later reassigns the
     * field to the results of the duplicate-removal and sort helpers.
     */
    List<HistoryBlood> slist = new ArrayList<>();
    private Dialog mLoading;
    private CandleStickChart mChart;
    private TextView tv_bloodlal;
    /**
     * Path of the last shared image; the empty string means there is nothing left to clean up.
     */
    String sharePath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blood_sec);
        changeTitle(getString(R.string.blood_pressure));
        showBack();

        mLoading = DialogUtils.createLoadingDialog(this);

        userId = getIntent().getStringExtra("userId");

        ImmersionBar.with(this)
                .statusBarDarkFont(true, 0.2f)
                .navigationBarDarkIcon(true, 0.2f)
                .init();

        bar.setBackgroundColor(getColor(R.color.home_mode_title_bg));
        bar.setTitleColor(getResources().getColor(R.color.home_mode_title_color, null));
        bar.setLeftBtnImage(R.mipmap.backbtn2);

        listview = findViewById(R.id.listview);

        // The adapter serves both as the list's data source and as its item click handler.
        adapter = new BloodCareSecAdapter(_context, slist);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(adapter);


        // The header is inflated with no parent, and the chart and trend view are looked up inside
        // it below.
        View headerView = getLayoutInflater().inflate(R.layout.head_blood_sec, null);
        listview.addHeaderView(headerView);

        SwitchButton bb = findViewById(R.id.blood_switch);
        // The switch state goes to the handler as message 1 (on) or 2 (off), so the matching BLE
        // command is sent on the main looper.
        bb.setOnChangeListener(new OnChangeListener() {
            @Override
            public void onChange(SwitchButton sb, boolean state) {
                if (state) {
                    handler.sendEmptyMessage(1);
                } else {
                    handler.sendEmptyMessage(2);
                }
            }
        });

        tv_bloodlal = findViewById(R.id.bloodlal);
        timelal = findViewById(R.id.timelal);
        ImageView leftBtn = findViewById(R.id.letfBtn);
        ImageView rightBtn = findViewById(R.id.rightBtn);

        // The left arrow steps one day back and wraps to today after -30; for example, from -30
        // the decrement gives -31, which resets to 0.
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                indexTime--;
                if (indexTime < -30) {
                    indexTime = 0;
                }
                loadMsg();
            }
        });

        // The right arrow steps one day forward and wraps to 30 days ago after today; for example,
        // from 0 the increment gives 1, which becomes -30.
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                indexTime++;
                if (indexTime > 0) {
                    indexTime = -30;
                }
                loadMsg();
            }
        });

        tjMainView4 = headerView.findViewById(R.id.tjbsView);
        tjMainView4.loadView(3);

        // First load uses indexTime 0, so today's readings are requested.
        loadMsg();

        bar.showShareButtonVisualable(true);
        bar.setRight2OnClickListener(new MyOnClickListener() {
            @Override
            public void onClick(View v) {
                Share();
            }
        });

        mChart = headerView.findViewById(R.id.chart);
        // While a finger is down or moving on the chart, the list is told not to intercept, so the
        // chart gets the gesture; ACTION_UP releases it. Returning false lets the chart still
        // handle the event itself.
        mChart.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    listview.requestDisallowInterceptTouchEvent(false);
                } else {
                    listview.requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });
    }

    /**
     * The previous shared image is deleted first, so at most one share file is tracked at a time.
     */
    public void Share() {
        deleteShareImage();
        this.sharePath = Utils.share(this, getString(R.string.blood_pressure));
    }

    /**
     * Clearing the path stops onResume and onDestroy from acting on a file that is already
     * handled.
     */
    private void deleteShareImage() {
        Utils.deleteShare(this, this.sharePath);
        this.sharePath = "";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        deleteShareImage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On return from sharing, the MediaStore row whose DATA column equals the path is removed,
        // then the file itself, and the path is reset so this runs once per share.
        if (!this.sharePath.equals("")) {
            String where = MediaStore.Images.Media.DATA + "=?";
            getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, where, new String[]{this.sharePath});
            Utils.deleteFile(this.sharePath);
            this.sharePath = "";
        }
    }

    /**
     * Bound to the main looper, so the BLE sends run on the UI thread whichever thread posts the
     * message.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    sendBloodMsg();
                    break;
                case 1:
                    sendMsgOpen();
                    break;
                case 2:
                    sendMsgClose();
                    break;
            }
        }
    };

    /**
     * 获取血压数据
     */
    private void sendBloodMsg() {
        byte[] msg = new byte[]{0x02, 0x0C, 0x01};
        // Tools.makeSend builds the outgoing frame from the payload, and the BleHandler singleton
        // is obtained with the application context.
        byte[] sendBytes = Tools.makeSend(msg);
        BleHandler.getInstance(getApplication()).sendMsg(sendBytes);
    }

    public void sendMsgOpen() {
        // Differs from the close payload only in its last byte, 0x01 here and 0x00 there, matching
        // the switch state.
        byte[] msg = new byte[]{0x03, 0x02, 0x01, 0x01};
        byte[] sendBytes = Tools.makeSend(msg);
        BleHandler.getInstance(getApplication()).sendMsg(sendBytes);
    }

    public void sendMsgClose() {
        byte[] msg = new byte[]{0x03, 0x02, 0x01, 0x00};
        byte[] sendBytes = Tools.makeSend(msg);
        BleHandler.getInstance(getApplication()).sendMsg(sendBytes);
    }

    public void loadMsg() {
        // The list and both extremes are reset before the request, so the header shows 0/0 if no
        // reading survives.
        slist.clear();
        maxinfo = null;
        mininfo = null;

        // indexTime is a long, so the millisecond product is computed in long; for example, -2
        // gives now minus 172,800,000 ms, the day before yesterday.
        long startTime = System.currentTimeMillis() + indexTime * 24 * 60 * 60 * 1000;

        Date date = new Date(startTime);
        // Formats with the default time zone, so the day sent to the server is the device's local
        // calendar day.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        String time = simpleDateFormat.format(date);
        getBloodRequest(userId, time);
        // The label changes at once, even though the data arrives later through the async
        // callback.
        timelal.setText(time);
    }

    HistoryBlood maxinfo, mininfo;

    @SuppressLint("DefaultLocale")
    public void refHead() {
        TextView minblood = findViewById(R.id.minblood);
        TextView mintime = findViewById(R.id.mintime);
        TextView maxblood = findViewById(R.id.maxblood);
        TextView maxtime = findViewById(R.id.maxtime);

        // A null extreme means no reading passed the filter, so zeros are shown in place of
        // values.
        if (mininfo == null) {
            minblood.setText("0/0");
            mintime.setText(String.format("", getString(R.string.time)));
        } else {
            minblood.setText(String.format("", mininfo.getDBP(), mininfo.getSBP()));
            mintime.setText(String.format("", getString(R.string.time), Tools.fameDate(mininfo.getRtime())));
        }

        if (maxinfo == null) {
            maxblood.setText("0/0");
            maxtime.setText(String.format("", getString(R.string.time)));
        } else {
            maxblood.setText(String.format("", maxinfo.getDBP(), maxinfo.getSBP()));
            maxtime.setText(String.format("", getString(R.string.time), Tools.fameDate(maxinfo.getRtime())));
        }
    }

    public void getBloodRequest(String userId, String time) {
        // The loading dialog is dismissed at the top of the success callback.
        mLoading.show();
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("day", time);
        HttpUtils.getInstance().postMsgAsynHttp(this, NetTools.BLOODDAYURL, params, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String data) {
                mLoading.dismiss();
                if (data != null) {
                    Gson gson = new Gson();
                    HistoryBloodResponse historyBloodResponse = gson.fromJson(data, HistoryBloodResponse.class);
                    List<HistoryBloodResponse.DataBean> dataList = historyBloodResponse.data;

                    // 150 is the lowest chart top; readings can only raise it.
                    int maxY = 150;

                    ArrayList<BloodPressureBean> yVals1 = new ArrayList<>();
                    if (dataList != null && dataList.size() > 0) {
                        // Only the first data entry's mlist is used. Every bracket is stripped and
                        // a single pair is put back, flattening nested arrays: "[[{a},{b}],[{c}]]"
                        // becomes "[{a},{b},{c}]".
                        String str = dataList.get(0).mlist;
                        str = str.replaceAll("\\[", "").replaceAll("]", "");
                        str = "[" + str + "]";
                        try {
                            JSONArray jsonArray = new JSONArray(str);

                            // Each JSON object becomes one HistoryBlood with its two pressures and
                            // rtime; userId is set empty.
                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject jObj = jsonArray.getJSONObject(i);
                                HistoryBlood bb = new HistoryBlood();
                                bb.setDBP(jObj.getInt(""));
                                bb.setSBP(jObj.getInt(""));
                                bb.setRtime(jObj.getLong("rtime"));
                                bb.setUserId("");
                                slist.add(bb);
                            }

                            // Later loops index list and slist in parallel by position, so no
                            // reordering may happen after this sort.
                            slist = Tools.removeBloodDuplicate(slist);
                            slist = Tools.sortListBlood(slist);

                            // drop readings outside the plausible range
                            Iterator<HistoryBlood> ii = slist.iterator();
                            while (ii.hasNext()) {
                                HistoryBlood bb = ii.next();
                                // For example, DBP 120 and SBP 80 is kept (difference 40), while
                                // DBP 120 and SBP 115 is dropped (difference 5).
                                if (bb.SBP >= 40 && bb.SBP <= 160 && bb.DBP >= 70 && bb.DBP <= 250 && bb.DBP - bb.SBP >= 10 && bb.DBP - bb.SBP <= 80) {

                                } else {
                                    ii.remove();
                                }
                            }

                            // The screen width minus 80 dp is cut into 24 slots; for example, 1080
                            // px minus 240 px at density 3 leaves 840, so jg is 35 px.
                            DisplayMetrics dm = new DisplayMetrics();
                            getWindowManager().getDefaultDisplay().getMetrics(dm);

                            int sub = Tools.dip2px(getApplication(), 80);
                            int width = dm.widthPixels - sub;
                            int jg = width / 24;

                            List<Map<String, Object>> list = new ArrayList<>();
                            List<Map<String, Object>> list2 = new ArrayList<>();
                            int index = 0;
                            maxY = 150;
                            // A single pass sets maxY to the largest DBP+15 (never below 150),
                            // maxinfo to the highest DBP and mininfo to the lowest DBP. Ties on
                            // DBP go to the higher or lower SBP; strict comparisons keep the first
                            // of identical pairs.
                            for (HistoryBlood bp : slist) {
                                if (bp.getDBP() + 15 > maxY)
                                    maxY = bp.getDBP() + 15;

                                if (maxinfo == null) {
                                    maxinfo = bp;
                                } else {
                                    if (bp.getDBP() > maxinfo.getDBP()) {
                                        maxinfo = bp;
                                    } else if (bp.getDBP() == maxinfo.getDBP()) {
                                        if (bp.getSBP() > maxinfo.getSBP()) {
                                            maxinfo = bp;
                                        }
                                    }
                                }

                                if (mininfo == null) {
                                    mininfo = bp;
                                } else {
                                    if (bp.getDBP() < mininfo.getDBP()) {
                                        mininfo = bp;
                                    } else if (bp.getDBP() == mininfo.getDBP()) {
                                        if (bp.getSBP() < mininfo.getSBP()) {
                                            mininfo = bp;
                                        }
                                    }
                                }
                                // Each map holds the x offset jg*index and the two pressures as
                                // strings, so the index-th reading sits at the index-th slot.
                                Map<String, Object> map = new HashMap<>();
                                map.put("", jg * index + "");
                                map.put("", bp.getSBP() + "");
                                map.put("", bp.getDBP() + "");
                                index++;
                                list.add(map);
                            }
                            // Called only after the loop, once both extremes are final.
                            refHead();

                            // bprdx holds the minute of the last plotted candle and is set on the
                            // first iteration.
                            int bprdx = -11;
                            // Walking backwards fills list2 in reverse order while slist.get(x)
                            // stays aligned with list.get(x).
                            for (int x = list.size() - 1; x >= 0; x--) {
                                list2.add(list.get(x));

                                HistoryBlood bb = slist.get(x);
                                // The first two colon-separated fields are read as hours and
                                // minutes since midnight; for example, "14:05" gives 845.
                                String[] arrayOfString = bb.fameDate(bb.getRtime()).split(":");
                                int hour2 = Integer.parseInt(arrayOfString[0]) * 60;
                                int min2 = Integer.parseInt(arrayOfString[1]);
                                int minutes = hour2 + min2;

                                // The first visited reading is always plotted, and later ones only
                                // when at least 10 minutes past the last plotted one; for example,
                                // 845 plotted, 850 skipped, 856 plotted.
                                if (x == list.size() - 1) {
                                    yVals1.add(new BloodPressureBean(minutes, 0f, 0f, bb.DBP, bb.SBP, bb.DBP, bb.SBP));
                                    bprdx = minutes;
                                } else {
                                    int cc = minutes - bprdx;
                                    if (cc < 10) {

                                    } else {
                                        yVals1.add(new BloodPressureBean(minutes, 0f, 0f, bb.DBP, bb.SBP, bb.DBP, bb.SBP));
                                        bprdx = minutes;
                                    }
                                }

                            }
                            // The trend view gets the reversed list with the computed axis top.
                            tjMainView4.refTTT(list2, maxY);

                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    } else {

                        // With slist as cleared by loadMsg, this loop adds nothing: refHead shows
                        // 0/0 and the trend view gets an empty list with maxY 150.
                        DisplayMetrics dm = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(dm);

                        int sub = Tools.dip2px(getApplication(), 80);
                        int width = dm.widthPixels - sub;
                        int jg = width / 24;

                        List<Map<String, Object>> list = new ArrayList<>();
                        List<Map<String, Object>> list2 = new ArrayList<>();
                        maxY = 150;
                        int index = 0;
                        for (HistoryBlood bp : slist) {
                            if (bp.getDBP() + 15 > maxY)
                                maxY = bp.getDBP() + 15;

                            if (maxinfo == null) {
                                maxinfo = bp;
                            } else {
                                if (bp.getDBP() > maxinfo.getDBP()) {
                                    maxinfo = bp;
                                } else if (bp.getDBP() == maxinfo.getDBP()) {
                                    if (bp.getSBP() > maxinfo.getSBP()) {
                                        maxinfo = bp;
                                    }
                                }
                            }

                            if (mininfo == null) {
                                mininfo = bp;
                            } else {
                                if (bp.getDBP() < mininfo.getDBP()) {
                                    mininfo = bp;
                                } else if (bp.getDBP() == mininfo.getDBP()) {
                                    if (bp.getSBP() < mininfo.getSBP()) {
                                        mininfo = bp;
                                    }
                                }
                            }
                            Map<String, Object> map = new HashMap<>();
                            map.put("", jg * index + "");
                            map.put("", bp.getSBP() + "");
                            map.put("", bp.getDBP() + "");
                            index++;
                            list.add(map);
                        }
                        refHead();

                        for (int x = list.size() - 1; x >= 0; x--) {
                            list2.add(list.get(x));
                        }
                        tjMainView4.refTTT(list2, maxY);
                    }
                    // Refreshes the list after either branch, including the empty case.
                    adapter.notifyDataSetChanged();

                    // With no candles, two points at minute 0 and minute 1440 with value -1 span a
                    // full empty day, and the axis top returns to 150.
                    if (yVals1.size() == 0) {
                        yVals1.add(new BloodPressureBean(0, 0f, 0f, -1f, -1f, -1f, -1f));
                        yVals1.add(new BloodPressureBean(1440, 0f, 0f, -1f, -1f, -1f, -1f));
                        maxY = 150;
                    }
                    // The chart is drawn from 0 to maxY with the collected candles.
                    CharUtil.getInstance().initBloodChart(BloodCareDetailsActivity.this, mChart, maxY, 0, yVals1);
                }
            }
        });
    }
}
