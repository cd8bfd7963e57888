/*
 * Shows one day of another user's heart rate, fetched from the server, as a chart, 24 hourly
 * averages and a list. loadMsg turns indexTime (days before today) into a yyyy-MM-dd day, writes
 * it into timelal and requests that day. The reply is parsed, passed through the Tools
 * duplicate-removal and sort helpers, and filtered into slist. refView then draws the header chart
 * and the TjMainView and refreshes the adapter, which shares slist. timelal's text is also the key
 * for which day is current, so a late reply for an earlier day is dropped.
 */
package com.zalderia.health.care;

import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.ImmersionBar;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.action.MyOnClickListener;
import com.zalderia.health.adapter.HeartSecAdapter;
import com.zalderia.health.model.HeartInfo;
import com.zalderia.health.model.HistoryHeartResponse;
import com.zalderia.health.tools.DialogUtils;
import com.zalderia.health.tools.HttpUtils;
import com.zalderia.health.tools.NetTools;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.tools.Utils;
import com.zalderia.health.ui.TjMainView;
import com.zalderia.health.view.chart.CharUtil;
import com.zalderia.health.view.chart.charts.LineChart;
import com.zalderia.health.view.chart.temperature.TemperBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A friend's heart rate of one day from the server (HEARTDAYURL), as a line chart, hourly
 * averages and a list, newest first; the arrows move between the last 31 days.
 */
public class HeartCareDetailsActivity extends BaseActivity {
    private String userId;
    ListView listview;
    HeartSecAdapter adapter;
    TjMainView tjMainView3;
    TextView timelal;
    /**
     * Day offset from today. The arrow handlers keep it within -30..0 and wrap at either end.
     */
    long indexTime = 0;
    /**
     * Shared with the adapter. loadMsg clears it before each request, so the list shows empty
     * while the next day loads.
     */
    List<HeartInfo> slist = new ArrayList<>();
    private LineChart mLineChart;
    private Dialog mLoading;
    String sharePath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heart_sec);
        changeTitle(getString(R.string.heart_rate));
        showBack();
        mLoading = DialogUtils.createLoadingDialog(this);
        userId = getIntent().getStringExtra("userId");
        ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).navigationBarDarkIcon(true, 0.2f).init();
        bar.setBackgroundColor(getColor(R.color.home_mode_title_bg));
        bar.setTitleColor(getResources().getColor(R.color.home_mode_title_color, null));
        bar.setLeftBtnImage(R.mipmap.backbtn2);

        listview = findViewById(R.id.listview);
        adapter = new HeartSecAdapter(_context, slist);
        listview.setAdapter(adapter);
        View headView = getLayoutInflater().inflate(R.layout.head_heart_sec, null);
        listview.addHeaderView(headView);
        mLineChart = headView.findViewById(R.id.line_chart);
        mLineChart.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While a finger is on the chart, the list is told not to intercept the gesture,
                // so drags reach the chart. ACTION_UP releases it, and returning false leaves the
                // chart's own touch handling in place.
                listview.requestDisallowInterceptTouchEvent(event.getAction() != MotionEvent.ACTION_UP);
                return false;
            }
        });
        tjMainView3 = headView.findViewById(R.id.tjbsView);
        tjMainView3.loadView(1);

        timelal = findViewById(R.id.timelal);
        findViewById(R.id.letfBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One day back. Past the oldest day it wraps to today: at -30 a press gives -31,
                // which resets to 0.
                indexTime--;
                if (indexTime < -30) {
                    indexTime = 0;
                }
                loadMsg();
            }
        });
        findViewById(R.id.rightBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One day forward. Past today it wraps to the oldest day: at 0 a press gives 1,
                // which becomes -30.
                indexTime++;
                if (indexTime > 0) {
                    indexTime = -30;
                }
                loadMsg();
            }
        });
        loadMsg();

        bar.showShareButtonVisualable(true);
        bar.setRight2OnClickListener(new MyOnClickListener() {
            @Override
            public void onClick(View v) {
                // The previous share image is removed before a new one is made. Only the newest
                // path is kept, and onDestroy deletes it.
                deleteShareImage();
                sharePath = Utils.share(HeartCareDetailsActivity.this, getString(R.string.heart_rate));
            }
        });
    }

    private void deleteShareImage() {
        Utils.deleteShare(this, sharePath);
        sharePath = "";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        deleteShareImage();
    }

    public void loadMsg() {
        slist.clear();
        // Whole days are added in milliseconds and formatted in the device time zone. For example,
        // indexTime -2 formats now minus 172800000 ms.
        String day = new SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis() + 86400000L * indexTime);
        timelal.setText(day);
        getHeartRequest(userId, day);
    }

    public void getHeartRequest(String userId, final String day) {
        // The dialog is dismissed at the top of onSuccess, before a stale reply is dropped.
        mLoading.show();
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("day", day);
        HttpUtils.getInstance().postMsgAsynHttp(this, NetTools.HEARTDAYURL, params, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String data) {
                mLoading.dismiss();
                // A reply for a day that is no longer shown is dropped.
                if (data == null || !day.equals(timelal.getText().toString())) {
                    return;
                }
                List<HeartInfo> hearts = new ArrayList<>();
                HistoryHeartResponse response = new Gson().fromJson(data, HistoryHeartResponse.class);
                if (response.data != null) {
                    for (HistoryHeartResponse.HeartBean bean : response.data) {
                        // Each day entry's mlist is itself a JSON string holding a list of
                        // readings, so it is parsed a second time.
                        hearts.addAll(new Gson().<List<HeartInfo>>fromJson(bean.mlist, new TypeToken<List<HeartInfo>>() {
                        }.getType()));
                    }
                }
                for (HeartInfo heartInfo : Tools.sortListRTHeart(Tools.removeRealTimeHeartRateDuplicate(hearts))) {
                    // Only readings from 40 to 220 inclusive are kept. refView later splits
                    // timeStr on ':' into hours and minutes, so fameDate's text must have that
                    // form.
                    if (heartInfo.heartTimes >= 40 && heartInfo.heartTimes <= 220) {
                        heartInfo.timeStr = Tools.fameDate(heartInfo.rtime);
                        heartInfo.rtimeFormat = day;
                        slist.add(heartInfo);
                    }
                }
                refView();
            }
        });
    }

    /**
     * slist is newest first: the chart takes it from the end.
     */
    private void refView() {
        List<TemperBean> points = new ArrayList<>();
        for (int i = slist.size() - 1; i >= 0; i--) {
            HeartInfo info = slist.get(i);
            String[] hm = info.timeStr.split(":");
            // x is minutes since midnight: "08:30" gives 8 * 60 + 30 = 510.
            points.add(new TemperBean(info.heartTimes, Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]), ""));
        }
        // With no readings, two points at -1 spanning 0..1440 minutes keep the chart's axis
        // covering the whole day.
        if (points.size() == 0) {
            points.add(new TemperBean(-1f, 0));
            points.add(new TemperBean(-1f, 24 * 60));
        }
        CharUtil.getInstance().initTempLineChart(this, mLineChart, 220, 0, points, 1);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Width of one hour slot: screen width less 80dp, divided by 24. For example, 1080 px
        // minus 240 px (80dp at density 3) is 840, giving 35 px per hour.
        int timeWight = (dm.widthPixels - Tools.dip2px(this, 80)) / 24;
        List<Map<String, Object>> hours = new ArrayList<>();
        // The scale's top starts at 150 and rises to an hour's average plus 15. An hourly average
        // of 160 makes it 175.
        int maxH = 150;
        for (int h = 0; h < 24; h++) {
            int num = 0;
            int heart = 0;
            for (HeartInfo info : slist) {
                // Readings are grouped by their hour field, not by timeStr. An hour with no
                // reading gets y 0.
                if (info.hour == h) {
                    heart += info.heartTimes;
                    num++;
                }
            }
            if (num > 0) {
                // Integer division truncates: readings 70 and 71 give 141 / 2 = 70.
                heart = heart / num;
            }
            maxH = Math.max(maxH, heart + 15);
            Map<String, Object> point = new HashMap<>();
            point.put("x", (timeWight * h) + "");
            point.put("y", heart + "");
            hours.add(point);
        }
        tjMainView3.refTTT(hours, maxH);
        adapter.notifyDataSetChanged();
    }
}
