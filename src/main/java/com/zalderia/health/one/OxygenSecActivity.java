/*
 * Shows one day of stored blood-oxygen readings, moving back one day per left-button press and
 * forward again only as far as today. Each date change runs loadMsg, which queries the spo2 table
 * by date string and keeps readings from 70 to 100. It then feeds that one list to a minute-of-day
 * line chart, a 24-hour bar view of hourly averages and a newest-first list under the chart
 * header. The navigation bar is looked up only by changeTitle, so that call must come before
 * anything else that uses bar.
 */
package com.zalderia.health.one;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.action.MyOnClickListener;
import com.zalderia.health.adapter.Spo2Adapter;
import com.zalderia.health.model.Spo2Info;
import com.zalderia.health.tools.DBHelper;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.tools.Utils;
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

//血氧

public class OxygenSecActivity extends BaseActivity {

    private TjMainView tjMainView5;

    private LineChart mLineChart;

    private TextView timelal;

    /**
     * Readings for the shown day, oldest first, after filtering; loadMsg clears and may replace
     * this list on every date change.
     */
    List<Spo2Info> slist = new ArrayList<>();

    /**
     * Adapter's backing list, holding slist reversed so the newest reading is first; it is only
     * cleared and refilled, never reassigned, because the adapter keeps this exact object.
     */
    List<Spo2Info> slist_2 = new ArrayList<>();

    /**
     * Day offset from today: 0 is today, -1 yesterday; the right button stops at 0, so it never
     * becomes positive.
     */
    long indexTime = 0;

    /**
     * Path of the last shared image, kept so it can be deleted before the next share and when the
     * screen is destroyed.
     */
    String sharePath = "";

    private ListView listview;




    private Spo2Adapter adapter;
    View headview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oxygen_sec);

        // changeTitle runs first because it is what finds the navigation bar; showBack and the
        // colour calls below use bar without checking it.
        changeTitle(getString(R.string.Blood_oxygen));
        showBack();

        // Also performs the first load for today.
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
        listview = findViewById(R.id.listview);
        adapter = new Spo2Adapter(_context, slist_2);
        listview.setAdapter(adapter);

        // Chart and hour bars sit in a list header, so they scroll away together with the
        // readings.
        headview = getLayoutInflater().inflate(R.layout.head_oxygen_sec, null);
        listview.addHeaderView(headview);

        mLineChart = headview.findViewById(R.id.line_chart);

        // While a finger is down on the chart the list is told not to intercept moves, so chart
        // drags are not taken as list scrolls; lifting the finger hands scrolling back. Returning
        // false still lets the chart handle the event.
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

        tjMainView5 = headview.findViewById(R.id.tjbsView);
        tjMainView5.loadView(5);

        timelal = findViewById(R.id.timelal);

        final ImageView leftBtn = findViewById(R.id.letfBtn);
        final ImageView rightBtn = findViewById(R.id.rightBtn);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back has no lower limit; each press re-enables the forward icon.
                indexTime--;
                rightBtn.setImageResource(R.mipmap.icon_home_oxygen_secright);
                loadMsg();
            }
        });
        rightBtn.setImageResource(R.mipmap.dis_secright);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forward is ignored at today, and the icon switches to the disabled image once
                // the offset comes back to 0, e.g. -1 becomes 0.
                if (indexTime == 0) return;
                indexTime++;
                if (indexTime == 0) {
                    rightBtn.setImageResource(R.mipmap.dis_secright);
                }
                loadMsg();
            }
        });

        // Loaded only after the views and listeners above are in place.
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
        // The previous share image is removed before a new path replaces sharePath.
        deleteShareImage();
        sharePath = Utils.share(this, getString(R.string.Blood_oxygen));
    }

    private void deleteShareImage() {
        Utils.deleteShare(this, sharePath);
        sharePath = "";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the image left by the last share, if any.
        deleteShareImage();
    }

    private void loadMsg() {
        // Both lists are emptied first, so a day with no rows shows nothing from the previously
        // shown day.
        slist.clear();
        slist_2.clear();
        // A day is 86,400,000 ms times the long offset, e.g. indexTime -2 moves back 48 hours; the
        // formatted date is both the label text and the value matched against stimeFormat.
        long timemillis = System.currentTimeMillis() + 60 * 60 * 24 * 1000 * indexTime;
        Date d = new Date(timemillis);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String result = sdf.format(d);
        timelal.setText(result);
        SQLiteDatabase db = DBHelper.getInstance(this);
        // Rows arrive oldest first; the cursor is closed once the loop ends.
        Cursor c = db.rawQuery("select * from spo2 where stimeFormat=? order by stime asc", new String[]{result});
        while (c.moveToNext()) {
            Spo2Info sf = new Spo2Info();
            sf.setCursor(c);
            // Readings outside 70 to 100 are dropped before charting, listing and averaging.
            if (sf.getSPo2() >= 70 && sf.getSPo2() <= 100) {
                slist.add(sf);
            }
        }

        c.close();

        // slist is replaced by the returned list, so slist_2 is built from it only after this
        // step.
        slist = Tools.removeRealTimeBloodOxygenDuplicate(slist);


        List<TemperBean> list = new ArrayList<>();

        int yBottom = 100;
        int yTop = 110;

        // Each chart point's x is minutes since midnight taken from timeStr, e.g. 08:30 gives 510,
        // so the axis runs 0 to 1440; timeStr needs hour and minute separated by a colon.
        for (Spo2Info spo2Info : slist) {
            // yBottom starts at 100 and drops to the lowest reading divided by 1.2, e.g. a
            // reading of 90 gives 75. This value is passed to the chart below, alongside yTop
            // 110.
            if (yBottom > spo2Info.SPo2/1.2) {
                yBottom = (int)(spo2Info.SPo2/1.2);
            }
            String[] aa = spo2Info.timeStr.split(":");
            list.add(new TemperBean(spo2Info.SPo2, Integer.parseInt(aa[0]) * 60 + Integer.parseInt(aa[1]), "%"));
        }


        // With no readings, two -1 points at minute 0 and 1440 keep a full-day axis, and the y
        // range is reset to 0 to 100.
        if (list.size() == 0) {
            list.add(new TemperBean(-1, 0));
            list.add(new TemperBean(-1, 1440));
            yTop = 100;
            yBottom = 0;
        }
        CharUtil.getInstance().initTempLineChart(this, mLineChart, yTop, yBottom, list, 4);


        // Reversal gives the adapter the newest reading first.
        for (int i = slist.size() - 1; i >= 0; i--) {
            slist_2.add(slist.get(i));
        }


        // Bar spacing is the screen width less 105 dp, split into 24; e.g. 1080 px with 105 dp at
        // 315 px gives (1080 - 315) / 24 = 31 px.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // horizontal step per hour column
        int step = (dm.widthPixels - Tools.dip2px(this, 105)) / 24;


        List<Map<String, Object>> aList = new ArrayList<Map<String, Object>>();

        // The hour bar scale starts at 100 and only grows when an hourly average goes above 100.
        int maxValue = 100;//搜索最大值
        // For each hour, the integer mean of that hour's readings, e.g. 97 and 98 give 195 / 2 =
        // 97; an hour without readings gets 0. x and y are stored as strings.
        for (int i = 0; i < 24; i++) {
            int total = 0;
            int count = 0;
            for (Spo2Info spo2Info : slist_2) {
                if (i == spo2Info.hour) {
                    total = total + spo2Info.SPo2;
                    count++;
                }
            }
            if (count > 0) {
                total = total / count;
            }

            if (maxValue < total)
                maxValue = total;

            Map<String, Object> item = new HashMap<String, Object>();
            item.put("x", step * i + "");
            item.put("y", total + "");
            aList.add(item);
        }
        // Logs each hour entry.
        for (int i = 0; i < aList.size(); i++) {
            Log.d("huang", aList.get(i) + "");
        }

        // Hands the 24 hour entries and the scale maximum to the bar view.
        tjMainView5.refTTT(aList, maxValue);


        // Notified last, after slist_2 has been refilled.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void getBar() {
        if (bar == null)
            bar = findViewById(R.id.navigationbar);
    }

    @Override
    public void changeTitle(String obj) {
        getBar();
        bar.setTitle(obj);
    }


    @Override
    public void showBack() {
        bar.showLeftbtn(0);
        bar.setLeftOnClickListener(new MyOnClickListener() {
            @Override
            public void onClick(View v) {
                // Back simply closes this screen.
                backAction();
            }
        });
    }

    @Override
    public void showBack(MyOnClickListener action) {
        bar.showLeftbtn(0);
        bar.setLeftOnClickListener(action);
    }

    @Override
    public void showRightText(String obj, MyOnClickListener action) {
        bar.setRightText(obj);
        bar.setRight1OnClickListener(action);
    }

    @Override
    public void setRightEnable(boolean b) {
        bar.setRightEnable(b);
    }


    @Override
    public void backAction() {
        finish();
    }
}
