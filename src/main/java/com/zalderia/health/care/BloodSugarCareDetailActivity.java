/*
 * Shows one day of a watched user's blood sugar readings as a line chart in the list header, with
 * a row list under it. The arrow buttons move a day offset from today and wrap within a 31-day
 * window. Each move calls loadMsg, which clears the list, shows the date and posts the request.
 * The HTTP callback parses the answer into blood_sugar_bean and sends message 10014 to the
 * handler. The handler runs setData, which filters, deduplicates and sorts the readings into
 * slist, then redraws both chart and list. The navigation bar carries the title, back and share
 * buttons. The path of the last shared image is kept in sharePath, and that image is deleted
 * before the next share and in onDestroy.
 */
package com.zalderia.health.care;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.ImmersionBar;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.action.MyOnClickListener;
import com.zalderia.health.adapter.BloodSugarAdapter;
import com.zalderia.health.care.bean.FriendCareBloodSugarBean;
import com.zalderia.health.care.bean.FriendCareDataBean;
import com.zalderia.health.model.Spo2Info;
import com.zalderia.health.tools.HttpUtils;
import com.zalderia.health.tools.NetTools;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.tools.Utils;
import com.zalderia.health.view.chart.CharUtil;
import com.zalderia.health.view.chart.charts.LineChart;
import com.zalderia.health.view.chart.temperature.TemperBean;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class BloodSugarCareDetailActivity extends BaseActivity {
    private LineChart mLineChart;
    private BloodSugarAdapter adapter;
    /**
     * This is the very list object the adapter holds, so clearing or adding to it changes the rows
     * once notifyDataSetChanged is called.
     */
    List<Spo2Info> slist = new ArrayList<>();
    private TextView timelal;
    /**
     * Day offset from today: 0 is today and the buttons keep it between -30 and 0.
     */
    long indexTime = 0;
    private OkHttpClient client;

    /**
     * Path returned by the last share, or "" when there is none to delete.
     */
    String sharePath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cvrr_sec);
        changeTitle(getString(R.string.blood_sugar));
        showBack();
        findViews();

        ImmersionBar.with(this)
                .statusBarDarkFont(true, 0.2f)
                .navigationBarDarkIcon(true, 0.2f)
                .init();
        // changeTitle runs first because it looks up bar through getBar. showBack and these
        // styling calls then rely on bar being set.
        bar.setBackgroundColor(this.getColor(R.color.home_mode_title_bg));
        bar.setTitleColor(this.getResources().getColor(R.color.home_mode_title_color, null));
        bar.setLeftBtnImage(R.mipmap.backbtn2);
    }

    private void findViews() {
        client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        ListView listview = findViewById(R.id.listview);
        // The adapter wraps slist itself, not a copy, and the header is added after it.
        listview.setAdapter(adapter = new BloodSugarAdapter(_context, slist));
        View head = getLayoutInflater().inflate(R.layout.head_blood_sugar_sec,null);
        listview.addHeaderView(head);
        mLineChart = head.findViewById(R.id.line_chart);
        // The chart sits inside a list header. While a touch is in progress the list is told not
        // to intercept it, so drags reach the chart. On ACTION_UP interception is allowed again.
        // Returning false lets the chart still handle the event.
        mLineChart.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //处理滚动冲突
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    listview.requestDisallowInterceptTouchEvent(false);
                }else {
                    listview.requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });
        timelal = findViewById(R.id.timelal);
        ImageView leftBtn = findViewById(R.id.letfBtn);
        ImageView rightBtn = findViewById(R.id.rightBtn);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps one day back, and going past -30 wraps to today. For example, -30 becomes
                // -31 and is reset to 0.
                indexTime--;
                if (indexTime < -30) {
                    indexTime = 0;
                }
                loadMsg();
            }
        });
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps one day forward, and going past today wraps to the oldest day. For
                // example, 0 becomes 1 and is reset to -30.
                indexTime++;
                if (indexTime > 0) {
                    indexTime = -30;
                }
                loadMsg();
            }
        });
        // The first load shows today, since indexTime starts at 0.
        loadMsg();

        bar.showShareButtonVisualable(true);
        bar.setRight2OnClickListener(new MyOnClickListener() {
            @Override
            public void onClick(View v) {
                Share();
            }
        });
    }

    public void Share() {
        // The previous shared image is removed before a new one is made, so only the newest path
        // is kept.
        deleteShareImage();
        sharePath = Utils.share(this, getString(R.string.v2_history_temperature));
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
        // Emptying the rows right away keeps the old day's readings off screen while the new day
        // loads.
        slist.clear();
        adapter.notifyDataSetChanged();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // indexTime is a long, so the product is computed in long. For example, -1 subtracts
        // 86,400,000 ms and gives yesterday's date in the device time zone. The same yyyy-MM-dd
        // string is the label and the request's day parameter.
        String day = format.format(new Date(System.currentTimeMillis() + indexTime * 24 * 3600000L));
        timelal.setText(day);
        getBloodSugar(day);
    }

    /**
     * Written by the network callback and read by setData after the handler message.
     */
    private FriendCareDataBean blood_sugar_bean;

    /**
     * Runs on the main thread by way of the handler, after the response has been parsed into
     * blood_sugar_bean.
     */
    private void setData() {
        if (blood_sugar_bean == null) {
            return;
        }
        // Each Data entry carries its readings as a JSON string in mlist, which is parsed and
        // merged into one list. A parse error ends the loop but keeps the entries gathered so far.
        List<FriendCareBloodSugarBean> list = new ArrayList<>();
        try {
            for (FriendCareDataBean.Data mdata : blood_sugar_bean.data
                 ) {
                list.addAll(new Gson().fromJson(mdata.mlist, new TypeToken<List<FriendCareBloodSugarBean>>(){}.getType()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        for (int i = 0; i < list.size(); i++) {
            Spo2Info info = new Spo2Info();
            info.setFriendCareBloodSugarBean(list.get(i));
            // Keeps readings from 20 to 330 inclusive, which the chart below plots as 2.0 to 33.0.
            if (info.bloodSugar >= 20 && info.bloodSugar <= 330) {
                slist.add(info);
            }
        }
        // Both calls work in place and return slist itself, the list the adapter holds.
        slist = Tools.removeRealTimeBloodOxygenDuplicate(slist);
        slist = Tools.sortListBloodO2(slist);
        List<TemperBean> temperBeanList = new ArrayList<>();
        // Before the loop, top is 0 and bottom is 40, so the first positive reading replaces both.
        // With no readings, the axis is fixed at 40 and 0.
        int emptyTop = 40;
        int top = 0;
        int bottom = 40;
        int emptyBottom = 0;
        // Walks slist backwards, so chart points are added in the reverse of slist's order.
        for (int i = slist.size() - 1; i >= 0; i--) {
            Spo2Info data = slist.get(i);
            // Tenths become the plotted value, for example 56 becomes 5.6. Rounding HALF_UP to one
            // decimal drops float noise from the division.
            BigDecimal b1 = new BigDecimal(data.bloodSugar / 10f);
            float bloodSugar = b1.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
            TemperBean temperBean = null;
            if (bloodSugar > 0) {
                // Axis bounds track the widest reading, with the int cast truncating. A single 5.6
                // gives top (int)8.6 = 8 and bottom (int)3.6 = 3.
                if (top < (bloodSugar + 3)) {
                    top = (int)(bloodSugar + 3);
                }
                if (bottom > (bloodSugar - 2)) {
                    bottom = (int)(bloodSugar - 2);
                }
                // The x value is minutes since midnight taken from the first two colon-separated
                // fields of timeStr. For example, "07:45" gives 7*60+45 = 465.
                temperBean = new TemperBean(bloodSugar, Integer.parseInt(data.timeStr.split(":")[0]) * 60 + Integer.parseInt(data.timeStr.split(":")[1]));
            } else {
                temperBean = new TemperBean(bloodSugar, Integer.parseInt(data.timeStr.split(":")[0]) * 60 + Integer.parseInt(data.timeStr.split(":")[1]));
            }
            temperBean.unit = getString(R.string.home_blood_sugar_unit);
            temperBeanList.add(temperBean);
        }
        // With no readings, two points at -100 at minutes 0 and 1440 span the whole day on a fixed
        // 0 to 40 axis.
        if (temperBeanList.size() == 0) {
            temperBeanList.add(new TemperBean(-100f, 0));
            temperBeanList.add(new TemperBean(-100f, 1440));
            top = emptyTop;
            bottom = emptyBottom;
        }
        CharUtil.getInstance().initTempLineChart(this, mLineChart, top, bottom, temperBeanList, 2);
        // Refreshes the rows now that slist holds the day's filtered and sorted readings.
        adapter.notifyDataSetChanged();
    }

    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // 10014 is the only code handled, and it is sent by getBloodSugar's callback once
                // a response for the shown day is parsed.
                case 10014:
                    setData();
                    break;
            }

            return false;
        }
    });

    private void getBloodSugar(final String day) {
        Map<String, String> params = new HashMap<>();
        // The watched user is identified by the "devId" extra passed in the starting intent.
        params.put("userId", getIntent().getExtras().getString("devId"));
        params.put("day", day);
        HttpUtils.getInstance().postMsgAsynHttp(BloodSugarCareDetailActivity.this, NetTools.BLOODSUGARDAYURL, params, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                // A null result posts nothing, so the list stays cleared. An answer for a day the
                // buttons have left is dropped too.
                if (result != null && day.equals(timelal.getText().toString())) {
                    try {
                        blood_sugar_bean = new Gson().fromJson(result, FriendCareDataBean.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    handler.sendEmptyMessage(10014);
                }
            }
        });
    }

    @Override
    public void getBar() {
        // bar is looked up from the layout once and reused afterwards.
        if (bar == null) {
            bar = findViewById(R.id.navigationbar);
        }
    }

    @Override
    public void changeTitle(String title) {
        getBar();
        bar.setTitle(title);
    }

    @Override
    public void showBack() {
        // The left button finishes the activity through backAction.
        bar.showLeftbtn(0);
        bar.setLeftOnClickListener(new MyOnClickListener() {
            @Override
            public void onClick(View v) {
                backAction();
            }
        });
    }

    @Override
    public void showBack(MyOnClickListener listener) {
        bar.showLeftbtn(0);
        bar.setLeftOnClickListener(listener);
    }

    @Override
    public void showRightText(String text, MyOnClickListener listener) {
        bar.setRightText(text);
        bar.setRight1OnClickListener(listener);
    }
    @Override
    public void setRightEnable(boolean e) {
        bar.setRightEnable(e);
    }

    @Override
    public void backAction() {
        this.finish();
    }
}
