/*
 * Shows one day's sleep summary. loadMsg reads sleep records for the selected day and the day
 * before from the local database. It keeps the night-time ones that start between 20:00 and 08:00,
 * removes duplicates, and fills the labels, record list, chart and star rating from them.
 * indexTime is the day offset that the back and forward arrows change before each reload, and it
 * never goes above 0. refView, the chart-building loops and the rating all read the shared slist,
 * so loadMsg must rebuild it before they run. sharePath holds a shared image's path so it can be
 * deleted on resume or destroy.
 */
package com.zalderia.health.one;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.action.MyOnClickListener;
import com.zalderia.health.adapter.SleepAdapter;
import com.zalderia.health.model.SleepInfo;
import com.zalderia.health.model.SleepMegInfo;
import com.zalderia.health.seekbar.BubbleSeekBar;
import com.zalderia.health.tools.DBHelper;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.tools.Utils;
import com.zalderia.health.ui.MyListView;
import com.zalderia.health.ui.TjMainView;
import com.zalderia.health.view.chart.CharUtil;
import com.zalderia.health.view.chart.charts.LineChart;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SleepSecActivity extends BaseActivity {
    private BubbleSeekBar seekBar;
    private LineChart mLineChart;
    TjMainView tjMainView;
    MyListView lvSleep;
    SleepAdapter sleepAdapter;
    TextView timelal, startlal;
    /**
     * Day offset from today: 0 is today and -1 is yesterday. Each step shifts the queried date by
     * 24 hours.
     */
    long indexTime = 0;
    /**
     * Night records for the shown day, rebuilt by loadMsg and read by refView, the chart loops and
     * the quality rating.
     */
    List<SleepInfo> slist = new ArrayList<SleepInfo>();
    /**
     * Path of the last shared image, or empty when none is waiting to be deleted.
     */
    String sharePath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleep_sec);
        changeTitle(getString(R.string.sleep));
        showBack();
        ImmersionBar.with(this)
                .statusBarDarkFont(true, 0.2f)
                .navigationBarDarkIcon(true, 0.2f)
                .init();
        bar.setBackgroundColor(getColor(R.color.home_mode_title_bg));
        bar.setTitleColor(getResources().getColor(R.color.home_mode_title_color, null));
        bar.setLeftBtnImage(R.mipmap.backbtn2);
        timelal = findViewById(R.id.timelal);
        lvSleep = findViewById(R.id.lv_sleep);
        ImageView leftBtn = findViewById(R.id.letfBtn);
        ImageView rightBtn = findViewById(R.id.rightBtn);
        ScrollView scrollView = findViewById(R.id.sleep_scroll_view);
        mLineChart = findViewById(R.id.line_chart);
        // While a finger is on the chart, the scroll view is told not to intercept, so chart
        // gestures are not taken as scrolling; ACTION_UP hands control back. Returning false still
        // lets the chart handle the event.
        mLineChart.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    scrollView.requestDisallowInterceptTouchEvent(false);
                } else {
                    scrollView.requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });
        seekBar = findViewById(R.id.seekbar);
        // Consuming every touch makes the seek bar display-only; refView sets its progress to the
        // whole hours slept.
        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Steps one day back and restores the forward arrow's active image, since there is now a
        // later day to go to.
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                indexTime--;
                rightBtn.setImageResource(R.mipmap.icon_home_sleep_secright);
                loadMsg();
            }
        });
        rightBtn.setImageResource(R.mipmap.dis_secright);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Already on today, so going forward is blocked and indexTime stays at or below 0.
                if (indexTime == 0) {
                    return;
                }
                indexTime++;
                // Reaching today again shows the disabled forward arrow.
                if (indexTime == 0) {
                    rightBtn.setImageResource(R.mipmap.dis_secright);
                }
                loadMsg();
            }
        });
        tjMainView = findViewById(R.id.tjbsView);
        tjMainView.loadView(4);
        loadMsg();
        bar.showShareButtonVisualable(true);
        bar.setRight2OnClickListener(new MyOnClickListener() {
            @Override
            public void onClick(View v) {
                Share();
            }

        });
    }

    /**
     * Merges the previous day's records ahead of the day's own. It keeps those that start from
     * 20:00 the evening before up to, but not including, 08:00 on the day. Midnight comes from
     * timeFormet, parsed in the default time zone, so a record starting 23:10 the night before is
     * kept and one starting exactly at 08:00 is dropped.
     */
    public List<SleepInfo> GetFixedDataOfSleep(List<SleepInfo> listYesterdaySleep, List<SleepInfo> listTodaySleep, String timeFormet) {
        List<SleepInfo> mList = new ArrayList<SleepInfo>();
        List<SleepInfo> list = new ArrayList<SleepInfo>();
        list.addAll(listYesterdaySleep);
        list.addAll(listTodaySleep);
        int listSize = list.size();
        long tsTime = SleepSecActivity.getStringToDate(timeFormet, "yyyy-MM-dd");
        long beginTime = (tsTime - 1000L * 60 * 60 * 4);
        long endTime = (tsTime + 1000L * 60 * 60 * 8);
        // The overlap check compares each record with the one just before it in the merged list,
        // whether or not that one was kept. So the first record of the day's own list is checked
        // against the last record of the previous day's list.
        for (int i = 0; i < listSize; i++) {
            //当这条记录的开始时间在这个时间段内，就添加
            if (list.get(i).beginTime >= beginTime && list.get(i).beginTime < endTime) {
                //如果不是第一条,就比上一条结束时间还晚的才添加
                if (i > 0 && list.get(i).beginTime > list.get(i - 1).endTime) {
                    mList.add(list.get(i));
                } else if (i == 0) {//如果是第一条，直接添加
                    mList.add(list.get(i));
                }
            }

        }
        return mList;
    }

    /**
     * Removes any earlier shared image first, then keeps the path returned by Utils.share so
     * onResume or onDestroy can delete it later.
     */
    public void Share() {
        deleteShareImage();
        sharePath = Utils.share(SleepSecActivity.this, getString(R.string.sleep));
    }

    private void deleteShareImage() {
        Utils.deleteShare(SleepSecActivity.this, sharePath);
        sharePath = "";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        deleteShareImage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A pending share path is removed both from the media store row whose DATA column matches
        // it and from disk. It is then cleared so the deletion happens only once.
        if (!sharePath.equals("")) {
            String where = MediaStore.Images.Media.DATA + "=?";
            getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, where, new String[]{sharePath});
            Utils.deleteFile(sharePath);
            sharePath = "";
        }
    }

    /**
     * Rebuilds slist for the day indexTime points at and refreshes every view from it. The steps
     * run in this order: query the day and the day before, filter by hour, apply the window,
     * remove duplicates, refView, chart bars, then the quality stars.
     */
    public void loadMsg() {
        slist.clear();

        long curTime = System.currentTimeMillis();
        // Shifts now by whole days, so indexTime -2 shows the date two days before today. The int
        // day length is widened to long when multiplied by indexTime.
        curTime += (1000 * 60 * 60 * 24) * indexTime;
        List<SleepInfo> listYesterday = new ArrayList<SleepInfo>();
        List<SleepInfo> listToday = new ArrayList<SleepInfo>();

        Date curDate = new Date(curTime);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String time = format.format(new Date(curTime));
        timelal.setText(time);
        String timeFormet = format.format(curDate);

        // Records are stored under their yyyy-MM-dd date string. Ordering by endTime keeps each
        // day's list chronological for the later overlap check.
        Cursor cursor = DBHelper.getInstance(_context).rawQuery("select * from sleep where timeFormet=? order by endTime asc", new String[]{timeFormet});
        while (cursor.moveToNext()) {
            SleepInfo info = new SleepInfo();
            info.setCursor(cursor);
            int bH = Integer.parseInt(info.beginFormet.split(":")[0]);
            int eH = Integer.parseInt(info.endFormet.split(":")[0]);
            // Keeps a record only if its start hour is outside 9-19 and its end hour is outside
            // 13-19. For example, 22:30 to 06:10 stays and 14:00 to 15:00 goes. beginFormet and
            // endFormet must start with an hour before a colon, or parseInt throws.
            if ((!(bH < 20 && bH > 8))) {
                if ((!(eH < 20 && eH > 12))) {
                    listToday.add(info);
                }
            }
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }


        // The same offset minus one day gives the previous date, whose late-evening records can
        // belong to this night.
        curTime = System.currentTimeMillis() + (1000 * 60 * 60 * 24) * (indexTime - 1);
        curDate = new Date(curTime);
        format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String yesterdayFormet = format.format(curDate);

        cursor = DBHelper.getInstance(_context).rawQuery("select * from sleep where timeFormet=? order by endTime asc", new String[]{yesterdayFormet});
        while (cursor.moveToNext()) {
            SleepInfo info = new SleepInfo();
            info.setCursor(cursor);
            int bH = Integer.parseInt(info.beginFormet.split(":")[0]);
            int eH = Integer.parseInt(info.endFormet.split(":")[0]);
            if (!(bH < 20 && bH > 8) && !(eH < 20 && eH > 12)) {
                listYesterday.add(info);
            }
            System.out.println("chong---info==" + info.toString());
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }

        // Only records starting in the 20:00-08:00 window survive, and the duplicate pass then
        // runs on that list.
        List<SleepInfo> sleepPastList = GetFixedDataOfSleep(listYesterday, listToday, timeFormet);
        slist.addAll(sleepPastList);
        //处理重复
        slist = Tools.removeRealTimeSleepDuplicate(slist);

        refView();

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // Pixel width available for the bars: screen width less 90dp.
        float width = display.getWidth() - Tools.dip2px(_context, 90);
        List<Map<String, Object>> listReal = new ArrayList<Map<String, Object>>();


        // With no records, the displayed range defaults to 00:00-00:00.
        String beginHHmm = "00:00", endHHmm = "00:00";
        if(slist.size()>0){
            SleepInfo beginObj = slist.get(0);
            SleepInfo endObj = slist.get(slist.size() - 1);
            beginHHmm = beginObj.beginFormet;
            endHHmm = endObj.endFormet;
        }
        tjMainView.bTime = beginHHmm;
        tjMainView.eTime = endHHmm;

        // allTime, in seconds, is the total bar span: every segment's sleepLong plus the gap from
        // one record's end to the next record's start. A gap is skipped when a record ends exactly
        // where the previous one ended. For example, records 23:00-01:00 and 01:30-06:00, fully
        // covered by segments, give 2h + 4.5h + 0.5h gap = 25200 s.
        long allTime = 0;
        long last = 0;

        for (int i = 0; i < slist.size(); i++) {
            SleepInfo temp = slist.get(i);
            for (SleepMegInfo item : temp.mlist) {
                allTime += item.sleepLong;
            }
            if (last > 0) {
                if (temp.endTime != last) {
                    // beginTime and endTime are milliseconds, so the gap is divided by 1000 to
                    // match sleepLong, which is in seconds.
                    allTime += (temp.beginTime - last) / 1000;
                }
            }
            last = temp.endTime;
        }

        System.out.println("allTime=" + allTime);

        List<com.zalderia.health.view.chart.sleep.SleepInfo> listInfos = new ArrayList<>();
        last = 0;
        float px = 0;
        int ds = 0;
        // Each bar map holds x, the left edge; w, the width, equal to that part's share of allTime
        // times width; and y, the height. y is 0 for an awake gap, 100 for deep sleep (sleepType
        // 1) and 50 otherwise. x advances by w, so the bars sit end to end.
        for (int i = 0; i < slist.size(); i++) {
            SleepInfo temp = slist.get(i);
            if (last > 0) {
                long gap = (temp.beginTime - last) / 1000;
                if (gap > 0) {
                    Map<String, Object> data = new HashMap<String, Object>();
                    data.put("x", px + "");
                    data.put("y", "0");
                    float e = gap * 1.0f / allTime;
                    float ww = e * width;
                    System.out.println("aa===" + e);
                    px += ww;
                    data.put("w", ww + "");
                    listReal.add(data);
                }

            }
            for (SleepMegInfo item : temp.mlist) {
                com.zalderia.health.view.chart.sleep.SleepInfo chartInfo = new com.zalderia.health.view.chart.sleep.SleepInfo();
                chartInfo.beginTimes = transferLongToDate("HH:mm", item.stime);
                chartInfo.endTimes = transferLongToDate("HH:mm", item.stime + item.sleepLong * 1000L);
                String[] arrayBegin = chartInfo.beginTimes.split(":");
                String[] arrayEnd = chartInfo.endTimes.split(":");
                // Clock times become minutes since midnight for the chart, so 23:45 gives 1425.
                chartInfo.beginTime = Integer.parseInt(arrayBegin[0]) * 60 + Integer.parseInt(arrayBegin[1]);
                chartInfo.endTime = Integer.parseInt(arrayEnd[0]) * 60 + Integer.parseInt(arrayEnd[1]);

                Map<String, Object> data = new HashMap<String, Object>();
                if (item.sleepType == 1) {
                    chartInfo.type = 1;
                    listInfos.add(chartInfo);
                    data.put("y", "100");
                    // ds collects deep-sleep seconds for the quality rating below.
                    ds += item.sleepLong;
                } else {
                    chartInfo.type = 0;
                    listInfos.add(chartInfo);
                    data.put("y", "50");
                }
                data.put("x", px + "");
                float e = item.sleepLong * 1.0f / allTime;
                float ww = e * width;
                System.out.println("aa===" + item.sleepLong * 1.0f / allTime);
                px += ww;
                data.put("w", ww + "");


                listReal.add(data);
            }
            last = temp.endTime;

        }

        // The minute-based segments drive the line chart, and the bar maps drive the summary view.
        CharUtil.getInstance().initSleepChart(SleepSecActivity.this, mLineChart, listInfos);
        tjMainView.refTTT(listReal, 150);

        // allS is the sleep time in seconds without the gaps, unlike allTime.
        int allS = 0;
        for (SleepInfo item : slist) {
            for (SleepMegInfo item2 : item.mlist) {
                allS += item2.sleepLong;
            }
        }
        // quality stays -1 when there are no records, which refStars shows as no rating. Otherwise
        // the branches are tried in order. For example, 7.5 h with 1 h deep gives 5, 6.5 h with
        // 0.8 h deep gives 4, and 4 h with 0.2 h deep gives 2.
        int quality = -1;
        if(slist.size()>0){
            double sleepHours = allS / 3600.0;
            double deepHours = ds / 3600.0;
            if (sleepHours > 7 && deepHours > 0.5) {
                quality = 5;
            } else if (sleepHours > 7 && deepHours < 0.5) {
                quality = 4;
            } else if (sleepHours > 6 && deepHours < 0.5) {
                quality = 3;
            } else if (sleepHours > 6 && deepHours >= 0.5 && deepHours < 2) {
                quality = 4;
            } else if (sleepHours > 6 && deepHours >= 2) {
                quality = 5;
            } else if (sleepHours > 5 && deepHours < 0.5) {
                quality = 3;
            } else if (sleepHours > 5 && deepHours >= 0.5) {
                quality = 4;
            } else if (sleepHours > 3 && deepHours < 0.5) {
                quality = 2;
            } else if (sleepHours > 3 && deepHours >= 0.5) {
                quality = 3;
            } else if (sleepHours > 2 && deepHours < 0.5) {
                quality = 1;
            } else if (sleepHours > 2 && deepHours >= 0.5) {
                quality = 2;
            } else {
                quality = 1;
            }
        }


        refStars(quality);
    }

    /**
     * Formats epoch milliseconds with the default locale and time zone; a null millSec fails on
     * unboxing.
     */
    public String transferLongToDate(String dateFormat, Long millSec) {
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        Date date = new Date(millSec);
        return sdf.format(date);
    }

    /**
     * Maps a rating to a label and fills that many of the five star images, found by tags 200 to
     * 204 in toolHead. -1 shows the no-data label with no filled stars. Ratings 3 and 4 share one
     * label, and any other value except 5 gets the poor label.
     */
    public void refStars(int n) {
        startlal = findViewById(R.id.startlal);
        int limit = n;
        if (n == -1) {
            startlal.setText(getString(R.string.sleep_quality_none));
            limit = 0;
        } else if (n == 5) {
            startlal.setText(getString(R.string.sleep_quality_good));
        } else if (n >= 3 && n < 5) {
            startlal.setText(getString(R.string.sleep_quality_ok));
        } else {
            startlal.setText(getString(R.string.sleep_quality_poor));
        }
        LinearLayout allView = findViewById(R.id.toolHead);
        for (int i = 0; i < 5; i++) {
            ImageView iv = allView.findViewWithTag((200 + i) + "");
            if (i < limit) {
                iv.setImageResource(R.mipmap.sleep_icon01);
            } else {
                iv.setImageResource(R.mipmap.sleep_icon00);
            }
        }
    }

    @SuppressLint({"DefaultLocale", "SetTextI18n"})
    public void refView() {
        TextView lal1 = findViewById(R.id.lal1);
        TextView lal2 = findViewById(R.id.lal2);
        TextView lal3 = findViewById(R.id.lal3);
        TextView lal4 = findViewById(R.id.lal4);
        TextView lal5 = findViewById(R.id.lal5);
        TextView lal6 = findViewById(R.id.lal6);
        int time = 0;
        int ds = 0;
        int qs = 0;
        for (SleepInfo item : slist) {
            if (item.dsTimes == 0 && item.qsTimes == 0) {
                for (SleepMegInfo item2 : item.mlist) {
                    time += item2.sleepLong;
                    if (item2.sleepType == 1) {
                        ds += item2.sleepLong;
                    } else {
                        qs += item2.sleepLong;
                    }
                }
            } else {
                ds += item.dsTimes;
                qs += item.qsTimes;
                time = ds + qs;
            }
            System.out.println("chong--------all==" + ds + "--ds==" + ds + "--qs==" + qs);
        }
        lal1.setText(formatDuration(time));
        // Same split as formatDuration: only whole hours reach the seek bar, so 7h32m sets
        // progress 7.
        int ss = time - time % 60;
        int mm = (ss / 60) % 60;
        time -= mm * 60;
        int hh = time / 3600;
        seekBar.setProgress(hh);
        // The second label shows the number of sleep records.
        lal2.setText(String.format("%d", slist.size()));
        String sta, enx;
        if (slist.size() > 0) {
            SleepInfo beginObj = slist.get(0);
            SleepInfo endObj = slist.get(slist.size() - 1);
            System.out.println("xxxx===" + beginObj.beginTime);
            sta = beginObj.beginFormet;
            enx = endObj.endFormet;
        } else {
            sta = "00:00";
            enx = "00:00";
        }
        lal3.setText(sta);
        lal4.setText(enx);
        lal5.setText(formatDuration(ds));
        lal6.setText(formatDuration(qs));
        // A new adapter on each refresh binds the list to the current slist.
        sleepAdapter = new SleepAdapter(SleepSecActivity.this, slist);
        lvSleep.setAdapter(sleepAdapter);
    }

    /**
     * Splits seconds into zero-padded hours and minutes and drops leftover seconds, so 27125 s
     * (7h32m5s) gives 07h32m. Hours are not capped at 24, so 90000 s gives 25h00m.
     */
    public String formatDuration(int time) {
        String sta;
        int ss = time - time % 60;
        int mm = (ss / 60) % 60;
        time -= mm * 60;
        int hh = time / 3600;
        String min;
        if (mm < 10) {
            min = "0" + mm;
        } else min = mm + "";
        min += "m";
        if (hh < 10) {
            sta = "0" + hh + "h" + min;
        } else sta = hh + "h" + min;

        return sta;
    }

    /**
     * Sets the list's height to the sum of its rows' measured heights plus one divider between
     * each pair, so every row shows without the list scrolling itself. Each row is built through
     * the adapter with no recycled view.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {

        // 获取ListView对应的Adapter

        ListAdapter listAdapter = listView.getAdapter();

        if (listAdapter == null) {

            return;

        }

        int totalHeight = 0;

        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目

            View listItem = listAdapter.getView(i, null, listView);

            listItem.measure(0, 0); // 计算子项View 的宽高

            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度

        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();

        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1)); // listView.getDividerHeight()获取子项间分隔符占用的高度

        // params.height最后得到整个ListView完整显示需要的高度

        listView.setLayoutParams(params);

    }

    /**
     * Parses dateTime in the default time zone, so yyyy-MM-dd gives that day's local midnight in
     * milliseconds. If parsing fails, the stack trace is printed and the current time is returned
     * instead.
     */
    public static long getStringToDate(String dateTime, String format) {
        SimpleDateFormat sf = new SimpleDateFormat(format);
        Date date = new Date();
        try {
            date = sf.parse(dateTime);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date.getTime();
    }
}
