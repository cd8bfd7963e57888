/*
 * Shows one day's HRV readings from the spo2 table three ways: a line chart, a 24-slot view of
 * hourly averages, and a list with the newest reading first. Buttons step back and forward one day
 * at a time. findViews puts the chart and the hourly view in the list header, wires day navigation
 * and sharing, then calls loadMsg. loadMsg re-reads the day chosen by indexTime and refills slist
 * and slist_2 in place for the views. The navigation-bar overrides reach bar, which only getBar
 * assigns.
 */
package com.zalderia.health.one;

import android.database.Cursor;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.action.MyOnClickListener;
import com.zalderia.health.adapter.SpoHRVAdapter;
import com.zalderia.health.model.Spo2Info;
import com.zalderia.health.tools.DBHelper;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.tools.Utils;
import com.zalderia.health.ui.NavigationBar;
import com.zalderia.health.ui.TjMainView;
import com.zalderia.health.view.chart.CharUtil;
import com.zalderia.health.view.chart.charts.LineChart;
import com.zalderia.health.view.chart.temperature.TemperBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HRVSecActivity extends BaseActivity {
    private TjMainView tjMainView8;
    private LineChart mLineChart;
    private TextView timelal;
    private SpoHRVAdapter adapter;
    /**
     * slist keeps readings in time order for the chart; slist_2 is the same readings reversed and
     * is the instance bound to the adapter, so it is cleared and refilled rather than replaced.
     */
    List<Spo2Info> slist = new ArrayList<>();
    List<Spo2Info> slist_2 = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cvrr_sec);
        // changeTitle must come before showBack and the later bar calls, because its getBar call
        // is what assigns bar.
        changeTitle("HRV");
        showBack();
        findViews();
        ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).navigationBarDarkIcon(true, 0.2f).init();
        bar.setBackgroundColor(getColor(R.color.home_mode_title_bg));
        bar.setTitleColor(getResources().getColor(R.color.home_mode_title_color, null));
        bar.setLeftBtnImage(R.mipmap.backbtn2);
    }

    private void findViews() {
        ListView listview = this.findViewById(R.id.listview);
        adapter = new SpoHRVAdapter(_context, slist_2);
        listview.setAdapter(adapter);
        View headView = getLayoutInflater().inflate(R.layout.head_hrv_sec, null);
        listview.addHeaderView(headView);
        mLineChart = headView.findViewById(R.id.line_chart);
        // While a finger is down on the chart, the ListView is told not to intercept, so drags go
        // to the chart instead of scrolling the list. ACTION_UP releases that. Returning false
        // leaves the event to the chart.
        mLineChart.setOnTouchListener(new View.OnTouchListener() {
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

        tjMainView8 = headView.findViewById(R.id.tjbsView);
        tjMainView8.loadView(8);
        timelal = findViewById(R.id.timelal);
        ImageView leftBtn = findViewById(R.id.letfBtn);
        ImageView rightBtn = findViewById(R.id.rightBtn);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back has no lower limit; the right arrow gets its active image because a
                // later day now exists.
                indexTime--;
                rightBtn.setImageResource(R.mipmap.icon_home_hrv_selright);
                loadMsg();
            }
        });
        rightBtn.setImageResource(R.mipmap.dis_secright);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // indexTime 0 is today, so going forward stops there, and reaching 0 again
                // restores the disabled arrow image.
                if (indexTime == 0)
                    return;
                indexTime++;
                if (indexTime == 0) {
                    rightBtn.setImageResource(R.mipmap.dis_secright);
                }
                loadMsg();
            }
        });

        loadMsg();


        bar.showShareButtonVisualable(true);
        bar.setRight2OnClickListener(new MyOnClickListener() {
            @Override
            public void onClick(View v) {
                Share();
            }
        });
    }

    String sharePath = "";

    public void Share() {
        // The previous shared image is deleted before a new one is made, so only the latest path
        // is held; onDestroy deletes that last one.
        deleteShareImage();
        sharePath = Utils.share(this, "HRV");
    }

    // 删除分享到临时图片
    private void deleteShareImage() {
        Utils.deleteShare(this, sharePath);
        sharePath = "";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        deleteShareImage();
    }

    /**
     * Offset from today in whole days; the buttons keep it at 0 or below.
     */
    long indexTime = 0;

    private void loadMsg() {
        slist.clear();
        slist_2.clear();
        // 1000*60*24*60 is 86,400,000 ms per day, so indexTime -2 gives the same clock time two
        // days earlier; the long cast keeps the product in long arithmetic.
        long time = System.currentTimeMillis() + (long) 1000 * 60 * 24 * 60 * indexTime;
        Date date = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String str = sdf.format(date);
        timelal.setText(str);
        // The yyyy-MM-dd string is matched against stimeFormat, with rows sorted by stime
        // ascending.
        Cursor c = DBHelper.getInstance(HRVSecActivity.this).rawQuery("select * from spo2 where stimeFormat=? order by stime asc", new String[]{str});
        while (c.moveToNext()) {
            Spo2Info spo2Info = new Spo2Info();
            spo2Info.setCursor(c);
            // Readings with hrv 0 are skipped, and values above 150 are clamped, e.g. 180 becomes
            // 150.
            if (spo2Info.hrv != 0) {
                if (spo2Info.hrv > 150)
                    spo2Info.hrv = 150;
                slist.add(spo2Info);
            }
        }
        c.close();
        slist = Tools.removeRealTimeBloodOxygenDuplicate(slist);
        List<TemperBean> datalist = new ArrayList<>();
        // The axis bounds give 20% headroom. With readings 40 and 100, max becomes 120 and min
        // becomes (int)(40/1.2) = 33.
        int maxbpm = 0;
        int minBpm = 150;
        for (Spo2Info s : slist) {
            if (maxbpm < s.hrv * 1.2) {
                maxbpm = (int) (s.hrv * 1.2);
            }
            if (minBpm > s.hrv / 1.2) {
                minBpm = (int) (s.hrv / 1.2);
            }
            // timeStr is read as hours:minutes and turned into minutes of the day, e.g. "13:05"
            // gives 785.
            String[] arr = s.timeStr.split(":");
            datalist.add(new TemperBean(s.hrv, Integer.parseInt(arr[0]) * 60 + Integer.parseInt(arr[1])));
        }
        // With no readings, two -1 points at minute 0 and 1440 span the whole day on a fixed 0–150
        // axis.
        if (datalist.size() == 0) {
            datalist.add(new TemperBean(-1, 0));
            datalist.add(new TemperBean(-1, 1440));
            maxbpm = 150;
            minBpm = 0;
        }
        CharUtil.getInstance().initTempLineChart(this, mLineChart, maxbpm, minBpm, datalist, 5);

        for (int x = slist.size() - 1; x >= 0; x--) {
            slist_2.add(slist.get(x));
        }

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // 105 dp of margins is taken off the screen width and the rest is split into 24 slots;
        // hour x is placed at x*viewlen.
        int viewlen = (dm.widthPixels - Tools.dip2px(this, 35 + 35 + 15 + 20)) / 24;
        List<Map<String, Object>> datas = new ArrayList<>();
        // The scale ceiling starts at 100 and rises only when an hourly average is higher.
        int maxBPM = 100;
        for (int x = 0; x < 24; x++) {
            int sum = 0;
            int count = 0;
            for (Spo2Info s2 : slist_2) {
                // Each hour's value is the integer mean of its readings; an hour with no readings
                // gives 0.
                if (x == s2.hour) {
                    sum += s2.hrv;
                    count++;
                }
            }
            if (count > 0)
                sum = sum / count;
            if (maxBPM < sum)
                maxBPM = sum;

            Map<String, Object> data = new HashMap<>();
            data.put("x", "" + (x * viewlen));
            data.put("y", "" + (sum));
            datas.add(data);
        }
        tjMainView8.refTTT(datas, maxBPM);
        // The adapter is notified only after slist_2 has been refilled.
        adapter.notifyDataSetChanged();
    }

    // 获取导航栏导航栏
    @Override
    public void getBar() {
        if (bar == null) {
            bar = this.findViewById(R.id.navigationbar);
        }
    }

    @Override
    public void changeTitle(String title) {
        getBar();
        bar.setTitle(title);
    }

    @Override
    public void showBack() {
        bar.showLeftbtn(0);
        bar.setLeftOnClickListener(new MyOnClickListener() {
            @Override
            public void onClick(View v) {
                backAction();
            }
        });
    }

    @Override
    public void showBack(MyOnClickListener onClickListener) {
        bar.showLeftbtn(0);
        bar.setLeftOnClickListener(onClickListener);
    }

    @Override
    public void showRightText(String right, MyOnClickListener onClickListener) {
        bar.setRightText(right);
        bar.setRight1OnClickListener(onClickListener);
    }

    @Override
    public void setRightEnable(boolean enable) {
        bar.setRightEnable(enable);
    }

    // 返回动作
    @Override
    public void backAction() {
        finish();
    }
}
