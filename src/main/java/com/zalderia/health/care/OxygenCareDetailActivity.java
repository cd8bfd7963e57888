/*
 * Shows one day of a friend's spot readings as a chart, hourly averages and a list. The protected
 * fields and the hooks newAdapter, info and value are the parts a subclass changes; the rest of
 * the flow is shared. loadMsg builds the day from indexTime, getDay fetches it and keeps readings
 * whose value lies in low..high, and setData draws the chart and the hourly view. The adapter and
 * both views read the shared slist.
 */
package com.zalderia.health.care;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.gyf.immersionbar.ImmersionBar;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.action.MyOnClickListener;
import com.zalderia.health.adapter.Spo2Adapter;
import com.zalderia.health.care.bean.FriendCareDataBean;
import com.zalderia.health.care.bean.FriendCareSpo2Bean;
import com.zalderia.health.model.Spo2Info;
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
 * A friend's blood oxygen of one day from the server (BLOODOXYGENDAYURL), as a line chart,
 * hourly averages and a list, newest first; the arrows move between the last 31 days.
 * RespiratoryRateCareDetailActivity shows the respiratory rate the same way.
 */
public class OxygenCareDetailActivity extends BaseActivity {
    /**
     * What the spot measurements' screens set their own way: title, header, the TjMainView and
     * chart types, the valid range, the chart's top, the hourly scale's least maximum, the day's
     * URL and the unit.
     */
    protected int titleRes = R.string.Blood_oxygen;
    /**
     * These are read in onCreate and after it, so a subclass sets them in its constructor, which
     * runs first.
     */
    protected int headRes = R.layout.head_oxygen_sec;
    protected int tjType = 5;
    protected int chartType = 4;
    /**
     * Inclusive bounds. A reading whose value() falls outside them is dropped.
     */
    protected int low = 70;
    protected int high = 100;
    /**
     * Fixed top of the line chart. hourMax is the lowest top the hourly view may have.
     */
    protected int chartTop = 110;
    protected int hourMax = 100;
    protected String url = NetTools.BLOODOXYGENDAYURL;
    protected String unit = "%";
    private LineChart mLineChart;
    private BaseAdapter adapter;
    private TjMainView tjMainView5;
    private TextView timelal;
    List<Spo2Info> slist = new ArrayList<>();
    /**
     * Day offset from today, kept within -30..0 by the arrow handlers, with wrapping as in the
     * heart screen.
     */
    long indexTime = 0;
    String sharePath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cvrr_sec);
        changeTitle(getString(titleRes));
        showBack();
        ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).navigationBarDarkIcon(true, 0.2f).init();
        bar.setBackgroundColor(getColor(R.color.home_mode_title_bg));
        bar.setTitleColor(getResources().getColor(R.color.home_mode_title_color, null));
        bar.setLeftBtnImage(R.mipmap.backbtn2);

        final ListView listview = findViewById(R.id.listview);
        // The hook builds the adapter over the same slist, so a subclass's adapter lists what this
        // class fills.
        adapter = newAdapter();
        listview.setAdapter(adapter);
        View view = getLayoutInflater().inflate(headRes, null);
        listview.addHeaderView(view);
        mLineChart = view.findViewById(R.id.line_chart);
        mLineChart.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops the list from stealing drags on the chart until the finger lifts.
                // Returning false keeps the chart's own handling.
                listview.requestDisallowInterceptTouchEvent(event.getAction() != MotionEvent.ACTION_UP);
                return false;
            }
        });
        tjMainView5 = view.findViewById(R.id.tjbsView);
        tjMainView5.loadView(tjType);
        timelal = findViewById(R.id.timelal);
        findViewById(R.id.letfBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                indexTime--;
                // Before the oldest of 31 days, wraps back to today.
                if (indexTime < -30) {
                    indexTime = 0;
                }
                loadMsg();
            }
        });
        findViewById(R.id.rightBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                indexTime++;
                // After today, wraps to the oldest day, -30.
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
                // Removes the last share image before making a new one. onDestroy deletes the one
                // still held.
                deleteShareImage();
                sharePath = Utils.share(OxygenCareDetailActivity.this, getString(titleRes));
            }
        });
    }

    /**
     * Hook. The default lists blood oxygen readings.
     */
    protected BaseAdapter newAdapter() {
        return new Spo2Adapter(_context, slist);
    }

    /**
     * One reading of the server's day.
     */
    protected Spo2Info info(JsonElement item) {
        // Each JSON item is read into FriendCareSpo2Bean and copied into a Spo2Info, so the list
        // type stays the same for every subclass.
        Spo2Info info = new Spo2Info();
        info.setFriendCareSpo2Bean(new Gson().fromJson(item, FriendCareSpo2Bean.class));
        return info;
    }

    protected int value(Spo2Info info) {
        // Hook: the number used for filtering, charting and hourly averages.
        return info.SPo2;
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

    private void loadMsg() {
        slist.clear();
        // Formats now plus indexTime whole days. timelal's text becomes the key that getDay's
        // reply is checked against.
        String day = new SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis() + 86400000L * indexTime);
        timelal.setText(day);
        getDay(day);
    }

    private void getDay(final String day) {
        Map<String, String> parms = new HashMap<>();
        // The friend's id comes from the "devId" extra but is sent as userId.
        parms.put("userId", getIntent().getExtras().getString("devId"));
        parms.put("day", day);
        HttpUtils.getInstance().postMsgAsynHttp(this, url, parms, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String Strjson) {
                // A reply for a day that is no longer shown is dropped.
                if (Strjson == null || !day.equals(timelal.getText().toString())) {
                    return;
                }
                for (FriendCareDataBean.Data data : new Gson().fromJson(Strjson, FriendCareDataBean.class).data) {
                    // Each day entry's mlist is a JSON array held as a string. It is parsed into
                    // elements, and each element goes through the info hook.
                    for (JsonElement item : JsonParser.parseString(data.mlist).getAsJsonArray()) {
                        Spo2Info info = info(item);
                        if (value(info) >= low && value(info) <= high) {
                            slist.add(info);
                        }
                    }
                }
                Tools.sortListBloodO2(Tools.removeRealTimeBloodOxygenDuplicate(slist));
                setData();
            }
        });
    }

    /**
     * slist is newest first: the chart takes it from the end.
     */
    private void setData() {
        List<TemperBean> list = new ArrayList<>();
        // bottom starts at high and drops to the smallest value / 1.2, truncated. For example, a
        // lowest reading of 95 gives 79.
        int bottom = high;
        for (int k = slist.size() - 1; k >= 0; k--) {
            Spo2Info info = slist.get(k);
            bottom = Math.min(bottom, (int) (value(info) / 1.2));
            String[] hm = info.timeStr.split(":");
            list.add(new TemperBean(value(info), 60 * Integer.parseInt(hm[0]) + Integer.parseInt(hm[1]), unit));
        }
        if (list.size() == 0) {
            list.add(new TemperBean(-1, 0));
            list.add(new TemperBean(-1, 24 * 60));
            // With no readings the loop left bottom at high, so it is set to 0 for the placeholder
            // points.
            bottom = 0;
        }
        CharUtil.getInstance().initTempLineChart(this, mLineChart, chartTop, bottom, list, chartType);
        DisplayMetrics metric = getResources().getDisplayMetrics();
        // Hour slot width uses a 105dp margin: (width - 105dp) / 24.
        int xlen = (metric.widthPixels - Tools.dip2px(this, 105)) / 24;
        List<Map<String, Object>> pointList = new ArrayList<>();
        // Unlike the heart screen, no headroom is added. max is hourMax or the largest hourly
        // average, whichever is larger.
        int max = hourMax;
        for (int h = 0; h < 24; h++) {
            int count = 0;
            int avg = 0;
            for (Spo2Info info : slist) {
                if (h == info.hour) {
                    avg += value(info);
                    count++;
                }
            }
            if (count > 0) {
                // Integer average: readings 97 and 98 give 195 / 2 = 97.
                avg = avg / count;
            }
            max = Math.max(max, avg);
            Map<String, Object> map = new HashMap<>();
            map.put("x", xlen * h + "");
            map.put("y", avg + "");
            pointList.add(map);
        }
        tjMainView5.refTTT(pointList, max);
        adapter.notifyDataSetChanged();
    }
}
