/*
 * Shows one day of stored breathing-rate readings from the spo2 table, with left and right buttons
 * moving the shown date back and forward but never past today. loadMsg is the single path for
 * every date change: it queries rows for the date, keeps rates from 6 to 50 and draws them on a
 * line chart fixed to 0 to 50 bpm. It also averages them per hour for a 24-bar view whose scale
 * starts at 30, and lists them newest first beneath the header. The share image path is kept so
 * each new share and onDestroy delete the one before.
 */
package com.zalderia.health.one;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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
import com.zalderia.health.adapter.SpoBreathAdapter;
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

public class RespiratoryRateSecActivity extends BaseActivity {

    private TjMainView tjMainView6;

    private LineChart mLineChart;

    private TextView timelal;

    /**
     * Filtered readings for the shown day, oldest first; rebuilt, and possibly replaced, by each
     * loadMsg call.
     */
    List<Spo2Info> slist = new ArrayList<>();

    /**
     * The adapter's own list, newest first; it must stay the same object, so it is only cleared
     * and refilled.
     */
    List<Spo2Info> slist_2 = new ArrayList<>();

    /**
     * Days before today; 0 means today and the forward button never moves it above 0.
     */
    long indexTime = 0;

    /**
     * Last share image path, deleted before the next share and on destroy.
     */
    String sharePath = "";

    private SpoBreathAdapter adapter;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_respiratory_rate_sec);

        // The bar is found inside changeTitle, so it must be called before showBack and the colour
        // settings below.
        changeTitle(getString(R.string.Respiratory_rate));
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
        // Kept as a final local so the chart's touch listener can reach it.
        final ListView listview = findViewById(R.id.listview);
        adapter = new SpoBreathAdapter(_context, slist_2);
        listview.setAdapter(adapter);

        // Chart and hour bars are the list header, scrolling with the rows.
        View headview = getLayoutInflater().inflate(R.layout.head_respiratory_sec, null);
        listview.addHeaderView(headview);

        mLineChart = headview.findViewById(R.id.line_chart);
        // Any touch other than lifting the finger stops the list from stealing the gesture, so the
        // chart can be dragged; false lets the chart still process the event.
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

        tjMainView6 = headview.findViewById(R.id.tjbsView);
        tjMainView6.loadView(6);
        timelal = findViewById(R.id.timelal);

        final ImageView leftBtn = findViewById(R.id.letfBtn);
        final ImageView rightBtn = findViewById(R.id.rightBtn);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No limit going back; the forward icon becomes active again.
                indexTime--;
                rightBtn.setImageResource(R.mipmap.icon_home_respiratory_rate_secright);
                loadMsg();
            }
        });
        rightBtn.setImageResource(R.mipmap.dis_secright);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing at today; reaching 0 again, e.g. from -1, swaps in the disabled
                // icon.
                if (indexTime == 0) return;
                indexTime++;
                if (indexTime == 0) {
                    rightBtn.setImageResource(R.mipmap.dis_secright);
                }
                loadMsg();
            }
        });

        // First load for today, after every listener is attached.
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
        // The old share image goes before the new path is stored.
        deleteShareImage();
        sharePath = Utils.share(this, getString(R.string.Respiratory_rate));
    }

    private void deleteShareImage() {
        Utils.deleteShare(this, sharePath);
        sharePath = "";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Deletes the last shared image on the way out.
        deleteShareImage();
    }

    private void loadMsg() {
        // Emptied first, so an empty day leaves no readings from the day shown before.
        slist.clear();
        slist_2.clear();
        // The long offset makes the product a long, e.g. -1 gives 86,400,000 ms earlier; the
        // yyyy-MM-dd text is both the label and the query key.
        long timemillis = System.currentTimeMillis() + 60 * 60 * 24 * 1000 * indexTime;
        Date d = new Date(timemillis);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String result = sdf.format(d);
        timelal.setText(result);
        SQLiteDatabase db = DBHelper.getInstance(this);
        // Rows are read oldest first and the cursor is closed after the loop.
        Cursor c = db.rawQuery("select * from spo2 where stimeFormat=? order by stime asc", new String[]{result});
        while (c.moveToNext()) {

            Spo2Info sf = new Spo2Info();
            sf.setCursor(c);
            // Only breathing rates from 6 to 50 are kept for the chart, bars and list.
            if (sf.breathPer >= 6 && sf.breathPer <= 50) {
                slist.add(sf);
            }
        }

        c.close();

        // slist takes the returned list, and slist_2 is built from it afterwards.
        slist = Tools.removeRealTimeBloodOxygenDuplicate(slist);


        List<TemperBean> list = new ArrayList<>();

        // x is minutes since midnight from timeStr, e.g. 14:05 gives 845; y is the rate with unit
        // bpm.
        for (Spo2Info spo2Info : slist) {
            String[] aa = spo2Info.timeStr.split(":");
            list.add(new TemperBean(spo2Info.breathPer, Integer.parseInt(aa[0]) * 60 + Integer.parseInt(aa[1]), "bpm"));
        }
        // With no readings, two -1 points at minutes 0 and 1440 keep the full-day axis; the 0 to
        // 50 range is used either way.
        if (list.size() == 0) {
            list.add(new TemperBean(-1, 0));
            list.add(new TemperBean(-1, 1440));
        }
        CharUtil.getInstance().initTempLineChart(this, mLineChart, 50, 0, list, 3);


        // Newest reading first for the list.
        for (int i = slist.size() - 1; i >= 0; i--) {
            slist_2.add(slist.get(i));
        }


        // Bar spacing is screen width less 105 dp, divided by 24 hours; e.g. 720 px with 105 dp at
        // 210 px gives 21 px.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // horizontal step per hour column
        int step = (dm.widthPixels - Tools.dip2px(this, 105)) / 24;


        List<Map<String, Object>> aList = new ArrayList<Map<String, Object>>();

        int maxValue = 30;//搜索最大值
        // Integer mean per hour, e.g. 16, 17 and 18 give 51 / 3 = 17, and 0 for empty hours; the
        // scale rises from 30 only when a mean is higher, e.g. 35.
        for (int i = 0; i < 24; i++) {
            int total = 0;
            int count = 0;
            for (Spo2Info spo2Info : slist_2) {
                if (i == spo2Info.hour) {
                    total = total + spo2Info.breathPer;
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

        // Gives the bar view the 24 entries and its maximum.
        tjMainView6.refTTT(aList, maxValue);

        // Refresh comes after slist_2 is complete.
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
