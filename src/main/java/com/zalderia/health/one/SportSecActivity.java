/*
 * Shows one day's step history. loadMsg reads that day's rows of the sport table newest first and
 * drops duplicates. It then sums steps, distance and calories, buckets the steps by hour for the
 * bar chart, and refreshes the header and the record list. indexTime is the offset in days from
 * today; the two arrows change it and reload, and the right arrow stops at today. The list and the
 * adapter share slist, so loadMsg clears and refills it before calling notifyDataSetChanged.
 */
package com.zalderia.health.one;

import android.database.Cursor;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.action.MyOnClickListener;
import com.zalderia.health.adapter.SportSecAdapter;
import com.zalderia.health.model.SportInfo;
import com.zalderia.health.tools.DBHelper;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.tools.Utils;
import com.zalderia.health.ui.TjMainView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Own step history of one day from the local table sport: the day's steps, distance and
 * calories, the steps of each hour and the synced records, newest first. The step ring opens it
 * with the watch's real-time values of today (nowStep, nowdesm in metres, nowkcal).
 */
public class SportSecActivity extends BaseActivity {

    ListView listview;
    SportSecAdapter adapter;
    TextView mblal, timelal;
    TjMainView tjMainView;
    int nowStep, nowdesm, nowkcal;
    /**
     * Offset in days from today: 0 is today and -1 is yesterday. The right arrow's guard keeps it
     * from going above 0.
     */
    long indexTime = 0;
    List<SportInfo> slist = new ArrayList<>();
    /**
     * Path of the last shared image, deleted before each new share and when the screen closes.
     */
    String sharePath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sport_sec);
        changeTitle(getString(R.string.sport));
        showBack();
        ImmersionBar.with(this)
                .statusBarDarkFont(true, 0.2f)
                .navigationBarDarkIcon(true, 0.2f)
                .init();
        bar.setBackgroundColor(getColor(R.color.home_mode_title_bg));
        bar.setTitleColor(getResources().getColor(R.color.home_mode_title_color, null));
        bar.setLeftBtnImage(R.mipmap.backbtn2);

        // Today's live values from the watch; each is 0 when the opener passes none, which leaves
        // the synced totals in place.
        nowStep = getIntent().getIntExtra("nowStep", 0);
        nowdesm = getIntent().getIntExtra("nowdesm", 0);
        nowkcal = getIntent().getIntExtra("nowkcal", 0);

        listview = findViewById(R.id.listview);
        adapter = new SportSecAdapter(_context, slist);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(adapter);

        View headView = getLayoutInflater().inflate(R.layout.head_sport_sec, null);
        listview.addHeaderView(headView);
        mblal = findViewById(R.id.mblal);
        mblal.setText(getString(R.string.target) + ":" + Tools.readStep(this));
        timelal = findViewById(R.id.timelal);

        ImageView letfBtn = findViewById(R.id.letfBtn);
        ImageView rightBtn = findViewById(R.id.rightBtn);
        letfBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back always leaves a later day to return to, so the right arrow gets its
                // active icon again.
                indexTime--;
                rightBtn.setImageResource(R.mipmap.icon_home_sleep_secright);
                loadMsg();
            }
        });
        rightBtn.setImageResource(R.mipmap.dis_secright);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No day after today.
                if (indexTime == 0) {
                    return;
                }
                indexTime++;
                // Back on today the right arrow is greyed again, for example when stepping from -1
                // to 0.
                if (indexTime == 0) {
                    rightBtn.setImageResource(R.mipmap.dis_secright);
                }
                loadMsg();
            }
        });

        tjMainView = headView.findViewById(R.id.tjbsView);
        tjMainView.loadView(2);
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
        deleteShareImage();
        sharePath = Utils.share(this, getString(R.string.sport));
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
        // Today's clock time is moved by whole days: indexTime -2 gives the date two days ago,
        // formatted with the same pattern the service uses for timeFormet.
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                .format(new Date(System.currentTimeMillis() + 86400000L * indexTime));
        timelal.setText(day);
        Cursor cursor = DBHelper.getInstance(this).rawQuery("select * from sport where timeFormet=? order by begindate desc", new String[]{day});
        while (cursor.moveToNext()) {
            SportInfo info = new SportInfo();
            info.setCursor(cursor);
            slist.add(info);
        }
        cursor.close();
        Tools.removeSportDuplicate(slist);

        int allStep = 0, allDes = 0, allKcal = 0;
        int[] hours = new int[24];
        for (SportInfo info : slist) {
            allStep += info.step;
            allDes += info.des;
            allKcal += info.cakl;
            // A record with an hour outside 0..23 still counts in the totals but adds to no bar.
            if (info.hour >= 0 && info.hour < 24) {
                hours[info.hour] += info.step;
            }
        }
        // Today the watch's own count is newer than the synced records.
        if (indexTime == 0 && nowStep > 0) {
            allStep = nowStep;
            allDes = nowdesm;
            allKcal = nowkcal;
        }
        ((TextView) findViewById(R.id.tv_sport_step)).setText(allStep + getString(R.string.step));
        String distance;
        if (Tools.readUnit(1, this) == 1) {
            // 2500 m shows as 1.553 miles, or as 2.500 km below; String.format uses the default
            // locale's decimal mark.
            distance = String.format("%.3f", allDes / 1609.344f) + getString(R.string.mile);
        } else {
            distance = String.format("%.3f", allDes / 1000f) + getString(R.string.km);
        }
        ((TextView) findViewById(R.id.tv_sport_mileage)).setText(distance);
        ((TextView) findViewById(R.id.tv_sport_kcal)).setText(allKcal + getString(R.string.kcal));

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // one column an hour, as the other history screens
        int width = (dm.widthPixels - Tools.dip2px(this, 80)) / 24;
        List<Map<String, Object>> bars = new ArrayList<>();
        // The scale is never below 500 steps; any hour above that becomes the top of the scale.
        int max = 500;
        for (int i = 0; i < 24; i++) {
            if (hours[i] > max) {
                max = hours[i];
            }
            Map<String, Object> map = new HashMap<>();
            // x is the bar's pixel offset and y is the hour's steps, both stored as strings.
            map.put("x", width * i + "");
            map.put("y", hours[i] + "");
            bars.add(map);
        }
        tjMainView.refTTT(bars, max);
        adapter.notifyDataSetChanged();
    }
}
