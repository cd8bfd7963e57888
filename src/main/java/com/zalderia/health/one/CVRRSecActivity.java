/*
 * Shows the CVRR values stored for one calendar day. loadMsg reads that day's rows from the spo2
 * table, deduplicates them and draws three views from the result: a line of non-zero cvrr values
 * against minute of day, a ListView of the records newest first, and 24 hourly averages handed to
 * tjMainView7. indexTime is the day offset from today; the left arrow decreases it, the right
 * arrow increases it but stops at 0, and each press calls loadMsg again. Share keeps the path of
 * the last shared image so it can be deleted before the next share and in onDestroy.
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
import com.zalderia.health.adapter.SpoCVRRAdapter;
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

public class CVRRSecActivity extends BaseActivity {
    private TjMainView tjMainView7;
    private TextView timelal;
    private LineChart mLineChart;
    private SpoCVRRAdapter adapter;
    /**
     * slist holds the day's records in ascending stime order, and slist_2 holds the same records
     * reversed. The adapter is bound to the slist_2 object, so it has to be cleared and refilled
     * in place, never reassigned.
     */
    List<Spo2Info> slist = new ArrayList<>();
    List<Spo2Info> slist_2 = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cvrr_sec);
        // changeTitle must run first because it is the call that looks up bar through getBar;
        // showBack and the styling lines below use bar directly.
        changeTitle("CVRR");
        showBack();
        findViews();
        //status
        ImmersionBar.with(this) .statusBarDarkFont(true, 0.2f) .navigationBarDarkIcon(true, 0.2f).init();
        bar.setBackgroundColor(getColor(R.color.home_mode_title_bg));
        bar.setTitleColor(getResources().getColor(R.color.home_mode_title_color, null));
        bar.setLeftBtnImage(R.mipmap.backbtn2);

    }

    private void findViews(){
        ListView listview = findViewById(R.id.listview);
        adapter = new SpoCVRRAdapter(_context,slist_2);
        listview.setAdapter(adapter);

        // The chart and tjMainView7 live in this list header, so they are found through v, while
        // timelal is found on the activity layout.
        View v = getLayoutInflater().inflate(R.layout.head_cvrr_sec,null);
        listview.addHeaderView(v);
        mLineChart = v.findViewById(R.id.line_chart);

        // 去抢占listview的滑动时间
        mLineChart.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While a finger is down on the chart, the ListView is told not to intercept, so
                // drags go to the chart instead of scrolling the list; on ACTION_UP interception
                // is allowed again. Returning false lets the chart still handle the event itself.
                if(event.getAction() == MotionEvent.ACTION_UP){
                    listview.requestDisallowInterceptTouchEvent(false);
                }else {
                    listview.requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });


        tjMainView7 = v.findViewById(R.id.tjbsView);
        tjMainView7.loadView(7);

        timelal = findViewById(R.id.timelal);

        ImageView leftBtn = findViewById(R.id.letfBtn);
        ImageView rightBtn = findViewById(R.id.rightBtn);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back has no lower limit, and it always restores the enabled right-arrow
                // image.
                indexTime--;
                rightBtn.setImageResource(R.mipmap.icon_home_cvrr_secleft);
                loadMsg();
            }
        });

        rightBtn.setImageResource(R.mipmap.dis_secright);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At today the right arrow does nothing. Otherwise it moves one day forward, and
                // on reaching 0 (for example from -1) it shows the disabled image again.
                if (indexTime == 0) {
                    return;
                }
                indexTime++;
                if(indexTime == 0){//还原到今天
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

    // 分享
    public void Share(){
        // The previous share image is removed first, so at most one tracked file exists at a time.
        deleteShareImage();
        sharePath = Utils.share(this,"CVRR");
    }

    String sharePath = "";
    private void deleteShareImage(){
        Utils.deleteShare(this,sharePath);
        sharePath = "";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        deleteShareImage();
    }

    long indexTime = 0;
    private void loadMsg(){
        slist.clear();
        slist_2.clear();
        // The target day is now plus indexTime whole 24-hour spans; for example, indexTime -2
        // gives the same clock time two days earlier. The cast keeps the product in long
        // arithmetic.
        long lastTime = System.currentTimeMillis()+((long) 1000*60*60*24*indexTime);
        Date d = new Date(lastTime);
        // The yyyy-MM-dd string is both the label and the stimeFormat key the query matches on,
        // formatted in the default time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String ltime = formatter.format(d);
        timelal.setText(ltime);
        Cursor c = DBHelper.getInstance(CVRRSecActivity.this).rawQuery("select * from spo2 where stimeFormat=? order by stime asc",new String[]{ltime});
        while (c.moveToNext()){
            Spo2Info info = new Spo2Info();
            info.setCursor(c);
            slist.add(info);
        }
        c.close();
        // slist is reassigned to the list Tools returns; slist_2 is not affected by this.
        slist = Tools.removeRealTimeBloodOxygenDuplicate(slist);

        List<TemperBean> temperList = new ArrayList<>();
        // Each plotted value widens the range by 20% of itself, but by at least 10, and the bottom
        // is clamped at 0. For example, cvrr 30 gives merge 6, raised to 10, so the range is
        // 20–40; cvrr 80 gives merge 16, so the range is 64–96.
        int minY = 200;
        int maxY = 0;
        for(Spo2Info info:slist){
            // Zero values are left off the chart only; they still appear in the list and count as
            // 0 in the hourly averages.
            if(info.cvrr != 0) {
                float merge = info.cvrr * 0.2f;
                if(merge < 10f){
                    merge = 10f;
                }
                if(maxY < (info.cvrr) + merge){
                    maxY = (int) (info.cvrr + merge);
                }

                if(minY > (info.cvrr) - merge){
                    minY = (int) (info.cvrr - merge < 0 ? 0 : info.cvrr - merge);
                }

                // The x value is minutes since midnight taken from the first two fields of
                // timeStr; for example, "13:45" gives 825.
                String[] times = info.timeStr.split(":");
                temperList.add(new TemperBean(info.cvrr, (Integer.parseInt(times[0]) * 60 + Integer.parseInt(times[1]))));
            }
        }
        // With no points, two placeholder points at y -1 spanning 0 to 1440 minutes and a fixed
        // 0–100 range still give the chart a full-day axis.
        if(temperList.size() == 0){
            temperList.add(new TemperBean(-1, 0));
            temperList.add(new TemperBean(-1, 1440));
            maxY = 100;
            minY = 0;
        }
        CharUtil.getInstance().initTempLineChart(this,mLineChart,maxY,minY,temperList,6);

        for (int i = slist.size()-1; i >= 0 ; i--) {
            Spo2Info info = slist.get(i);
            slist_2.add(info);
        }

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Column spacing is the screen width minus 105dp, split into 24 slots with integer
        // division. For example, 1080 px wide at density 3 gives (1080 - 315) / 24 = 31.
        int leftRight = Tools.dip2px(this,105);
        int w = (dm.widthPixels - leftRight) / 24;

        List<Map<String,Object>> tlist = new ArrayList<>();
        // The scale maximum never drops below 10. Averages use integer division, so 31 and 32
        // average to 31, and an hour with no records gets 0.
        int maxAverage = 10;
        for (int i = 0; i < 24; i++) {
            int t = 0;
            int count = 0;
            for(Spo2Info info:slist_2){
                if(i == info.hour){
                    t += info.cvrr;
                    count++;
                }
            }
            if(count > 0) {
                t = t / count;
            }

            if (maxAverage < t) {
                maxAverage = t;
            }

            Map<String,Object> map = new HashMap<>();
            // Both coordinates are stored as strings in the map.
            map.put("x",""+(w*i));
            map.put("y",""+t);
            tlist.add(map);
        }
        tjMainView7.refTTT(tlist,maxAverage);

        // The adapter is notified only after slist_2 has been rebuilt.
        adapter.notifyDataSetChanged();
    }


    @Override
    public void getBar() {
        // bar is looked up lazily, only once, the first time it is needed.
        if (bar == null) {
            bar = findViewById(R.id.navigationbar);
        }
    }

    @Override
    public void changeTitle(String msg) {
        getBar();
        bar.setTitle(msg);
    }

    @Override
    public void showBack() {
        bar.showLeftbtn(0);
        bar.setLeftOnClickListener(new MyOnClickListener() {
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
    public void showRightText(String msg,MyOnClickListener myOnClickListener) {
        bar.setRightText(msg);
        bar.setRight1OnClickListener(myOnClickListener);
    }

    @Override
    public void setRightEnable(boolean isfag) {
        bar.setRightEnable(isfag);
    }
    @Override
    public void backAction() {
        finish();
    }

}
