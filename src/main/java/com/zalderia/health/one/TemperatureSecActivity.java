/*
 * Shows one day of stored temperature readings as a line chart, a 24-hour bar view and a
 * newest-first list, and lets the user step back and forth by day. loadMsg does all the data work:
 * it queries the spo2 table for the selected date, filters and de-duplicates the rows into slist,
 * converts them to chart points in the chosen unit, then fills slist_2, which the list adapter
 * shares, and tells the adapter to refresh. The arrow buttons only change indexTime and call
 * loadMsg again. The share image path is kept in a field so the old image can be deleted before a
 * new share and when the activity is destroyed.
 */
package com.zalderia.health.one;

import android.content.Intent;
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
import com.zalderia.health.adapter.SpoTEMPAdapter;
import com.zalderia.health.model.Spo2Info;
import com.zalderia.health.product.ProductUtil;
import com.zalderia.health.setting.RealTempActivity;
import com.zalderia.health.tools.DBHelper;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.tools.Utils;
import com.zalderia.health.ui.NavigationBar;
import com.zalderia.health.ui.TjMainView;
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

public class TemperatureSecActivity extends BaseActivity {
    private LineChart mLineChart;
    private TjMainView tjMainView29;
    private TextView timelal;
    private SpoTEMPAdapter adapter;
    /**
     * Filtered, de-duplicated readings in time order; reassigned in loadMsg, so nothing else
     * should keep a reference to it.
     */
    List<Spo2Info> slist = new ArrayList<>();
    /**
     * Same readings newest first; this exact list object is handed to the adapter, so it is
     * cleared and refilled in place, never replaced.
     */
    List<Spo2Info> slist_2 = new ArrayList<>();
    /**
     * Day offset from today: 0 is today, -1 yesterday; it never goes above 0.
     */
    long indexTime = 0;
    String sharePath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cvrr_sec);
        // changeTitle runs first because it looks up the navigation bar that showBack and the
        // later bar calls use.
        changeTitle(getString(R.string.v2_history_temperature));
        showBack();
        findViews();

        ImmersionBar.with(this)
                .statusBarDarkFont(true, 0.2f)
                .navigationBarDarkIcon(true, 0.2f)
                .init();
        bar.setBackgroundColor(getColor(R.color.home_mode_title_bg));
        bar.setTitleColor(getResources().getColor(R.color.home_mode_title_color, null));
        bar.setLeftBtnImage(R.mipmap.backbtn2);

    }

    private void findViews() {
        ListView listview = findViewById(R.id.listview);
        adapter = new SpoTEMPAdapter(_context, slist_2);
        listview.setAdapter(adapter);
        View headerView = getLayoutInflater().inflate(R.layout.head_temp_sec, null);
        listview.addHeaderView(headerView);
        mLineChart = headerView.findViewById(R.id.line_chart);
        // While a finger is down on the chart the list is told not to intercept, so horizontal
        // drags reach the chart; returning false lets the chart still handle the event itself.
        mLineChart.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent me) {
                if (me.getAction() == MotionEvent.ACTION_UP)
                    listview.requestDisallowInterceptTouchEvent(false);
                else
                    listview.requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        if (ProductUtil.isShowTempAxillaryTest(this)) {
            headerView.findViewById(R.id.real_time_temp_test).setVisibility(View.VISIBLE);
            headerView.findViewById(R.id.real_time_temp_test).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(TemperatureSecActivity.this, RealTempActivity.class);
                    startActivity(intent);
                }
            });
        }
        tjMainView29 = headerView.findViewById(R.id.tjbsView);
        tjMainView29.loadView(9);

        timelal = findViewById(R.id.timelal);

        ImageView letfBtn = findViewById(R.id.letfBtn);
        ImageView rightBtn = findViewById(R.id.rightBtn);
        // Any step back re-enables the forward arrow image.
        letfBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                indexTime--;
                rightBtn.setImageResource(R.mipmap.icon_home_temp_secright);
                loadMsg();
            }
        });
        rightBtn.setImageResource(R.mipmap.dis_secright);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Forward is ignored on today; when a step lands on today the arrow is shown
                // disabled again.
                if (indexTime == 0) {
                    return;
                }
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

    public void Share() {
        // The previous share image is removed before a new one is made, so at most one is kept;
        // its path is cleaned up again in onDestroy.
        deleteShareImage();
        //以下是分享代码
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
        slist.clear();
        slist_2.clear();
        // The int day length times the long offset is done in long, so a large offset does not
        // overflow; e.g. indexTime -2 gives the date two days ago.
        Date date = new Date(System.currentTimeMillis() + (24 * 3600 * 1000) * indexTime);
        SimpleDateFormat sdd = new SimpleDateFormat("yyyy-MM-dd");
        String timeFormat = sdd.format(date);
        timelal.setText(timeFormat);

        android.database.sqlite.SQLiteDatabase dbHelper = DBHelper.getInstance(this);
        Cursor cursor = dbHelper.rawQuery("select * from spo2 where stimeFormat=? order by stime asc", new String[]{timeFormat});
        while (cursor.moveToNext()) {
            Spo2Info spo2Info = new Spo2Info();
            spo2Info.setCursor(cursor);
            // Keeps only rows whose integer part is 33 to 42 and whose tempDouble is not 15.
            if (spo2Info.tempDouble != 15 && spo2Info.tempInteger >= 33 && spo2Info.tempInteger <= 42) {
                slist.add(spo2Info);
            }
        }
        cursor.close();
        slist = Tools.removeRealTimeBloodOxygenDuplicate(slist);
        List<TemperBean> result = new ArrayList<>();
        int maxTemp = 0;
        int minTemp = 40;
        for (Spo2Info spo2Info : slist) {
            // The value is built from two integer parts as text, e.g. 36 and 5 give 36.5.
            float t = Float.parseFloat(spo2Info.tempInteger + "." + spo2Info.tempDouble);
            String unit = "℃";
            // unit type 4 is temperature; value 1 means Fahrenheit
            if (Tools.readUnit(4, this) == 1) {
                // Celsius to Fahrenheit rounded half-up to one decimal, e.g. 36.5 gives 97.7.
                t = new BigDecimal(t * 1.8d + 32).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                unit = "℉";
            }
            // Axis bounds pad the readings by a factor of 1.2: for 36.5 the max becomes (int) 43.8
            // = 43 and the min (int) 30.4 = 30, starting from 0 and 40.
            if (t > 0 && t * 1.2 > maxTemp) maxTemp = (int) (t * 1.2);
            if (t > 0 && minTemp > t / 1.2) minTemp = (int) (t / 1.2);
            if (t < 0 && minTemp > t * 1.2 - 10) minTemp = (int) (t * 1.2) - 10;
            String[] values = spo2Info.timeStr.split(":");
            // The x value is minutes since midnight from the "HH:mm" text, e.g. "08:30" gives 510.
            TemperBean b = new TemperBean(t, Integer.parseInt(values[0]) * 60 + Integer.parseInt(values[1]));
            b.unit = unit;
            result.add(b);
        }
        // With no readings, two points at -100 spanning 0 to 1440 minutes and a 0 to 40 range are
        // passed so the chart still spans the whole day.
        if (result.size() == 0) {
            result.add(new TemperBean(-100, 0));
            result.add(new TemperBean(-100, 24 * 60));
            maxTemp = 40;
            minTemp = 0;
        }
        CharUtil.getInstance().initTempLineChart(this, mLineChart, maxTemp, minTemp, result, 2);


        for (int i = slist.size() - 1; i >= 0; i--) {
            slist_2.add(slist.get(i));
        }
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Each of the 24 hourly slots gets an equal share of the screen width minus 105 dp, in
        // integer pixels, e.g. (1080 - 315) / 24 = 31.
        int width = (dm.widthPixels - Tools.dip2px(this, 105)) / 24;
        List<Map<String, Object>> pointsTmp = new ArrayList<Map<String, Object>>();
        int maxLevel = 10;
        // Per hour, the mean of the integer temperature parts with integer division; hours without
        // readings give 0. The scale maximum starts at 10 and grows to the largest mean.
        for (int i = 0; i < 24; i++) {
            int sum = 0;
            int c = 0;
            for (Spo2Info info : slist_2) {
                if (i == info.hour) {
                    sum = sum + info.tempInteger;
                    c++;
                }
            }
            if (c > 0) {
                sum = sum / c;
            }
            if (maxLevel < sum) maxLevel = sum;
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("x", "" + width * i);
            map.put("y", "" + sum);
            pointsTmp.add(map);
        }
        tjMainView29.refTTT(pointsTmp, maxLevel);

        adapter.notifyDataSetChanged();
    }

    @Override
    public void getBar() {
        // Finds the navigation bar only once, so any bar method can call this first.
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
        bar.showLeftbtn(0);
        bar.setLeftOnClickListener(new MyOnClickListener() {
            @Override
            public void onClick(View v) {
                backAction();
            }
        });
    }

    @Override
    public void showBack(MyOnClickListener myOnClickListener) {
        bar.showLeftbtn(0);
        bar.setLeftOnClickListener(myOnClickListener);
    }

    @Override
    public void showRightText(String text, MyOnClickListener myOnClickListener) {
        bar.setRightText(text);
        bar.setRight1OnClickListener(myOnClickListener);
    }

    @Override
    public void setRightEnable(boolean enable) {
        bar.setRightEnable(enable);
    }

    @Override
    public void backAction() {
        finish();
    }
}
