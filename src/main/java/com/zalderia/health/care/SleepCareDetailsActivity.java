/*
 * Shows one day's sleep for the user id passed in the intent: totals, a quality score as stars, a
 * session list, a line chart and a bar strip. loadMsg starts a chain of two posts to the same
 * sleep-day endpoint. The first asks for the shown day, and its callback then asks for the day
 * before. The second callback merges both results, keeps sessions that begin between 20:00 the
 * evening before and 08:00, and fills the chart, bars, totals and score from them. The lists and
 * dateTime are shared by these callbacks: loadMsg clears the lists, and each callback compares its
 * own day with dateTime so that an answer for a day the arrows have left is dropped.
 */
package com.zalderia.health.care;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.provider.MediaStore;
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

import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.action.MyOnClickListener;
import com.zalderia.health.adapter.SleepCareDetailsAdapter;
import com.zalderia.health.model.HistorySleep;
import com.zalderia.health.model.HistorySleepResponse;
import com.zalderia.health.seekbar.BubbleSeekBar;
import com.zalderia.health.tools.DialogUtils;
import com.zalderia.health.tools.HttpUtils;
import com.zalderia.health.tools.NetTools;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.tools.Utils;
import com.zalderia.health.ui.MyListView;
import com.zalderia.health.ui.TjMainView;
import com.zalderia.health.view.chart.CharUtil;
import com.zalderia.health.view.chart.charts.LineChart;
import com.zalderia.health.view.chart.sleep.SleepInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SleepCareDetailsActivity extends BaseActivity {

    private TextView totalText;
    private TextView countText;
    private TextView beginText;
    private TextView endText;
    private TextView deepText;
    private TextView lightText;

    private BubbleSeekBar seekBar;
    private ScrollView scrollView;
    private LineChart mLineChart;

    /**
     * Day offset from today that the screen shows, kept between -30 and 0 by the arrow buttons;
     * loadMsg and the shown day's callback both turn it into a calendar day.
     */
    long indexTime = 0;
    TextView timelal;

    TjMainView tjMainView;

    MyListView lvSleep;
    SleepCareDetailsAdapter sleepAdapter;
    /**
     * Sessions from the shown day's answer that pass the hour filter; it is filled before the
     * previous day's request is sent, so it is complete when GetFixedDataOfSleep reads it.
     */
    List<HistorySleepResponse.SleepBean> todayHistorySleepList = new ArrayList<>();
    /**
     * Sessions from the previous day's answer that pass the same hour filter.
     */
    List<HistorySleepResponse.SleepBean> yesterdayHistorySleepList = new ArrayList<>();
    TextView startlal;

    /**
     * Merged and filtered sessions for the shown day; refView, the line chart and the bar strip
     * all read it, and the adapter was given this list when it was created.
     */
    List<HistorySleepResponse.SleepBean> slist = new ArrayList<>();

    /**
     * Segment records appended whenever an mlist string is parsed, in refView and in the previous
     * day's callback; only loadMsg clears it.
     */
    List<HistorySleep> historySleeps = new ArrayList<>();
    /**
     * The day on screen as yyyy-MM-dd; loadMsg sets it and both callbacks compare against it to
     * drop stale answers.
     */
    private String dateTime;

    private String userId;

    private Dialog mLoading;
    /**
     * Path of the last shared image; an empty string means there is none to delete.
     */
    String sharePath = "";

    /**
     * Sets up the title bar, views and listeners, and calls loadMsg to load the day for the
     * starting offset 0, which is today.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleep_sec);
        changeTitle(getString(R.string.sleep));
        showBack();
        mLoading = DialogUtils.createLoadingDialog(this);
        // The "userId" extra is put into the parameters of every request; without the extra it is
        // null.
        userId=getIntent().getStringExtra("userId");
        ImmersionBar.with(this).statusBarDarkFont(true, .2f).navigationBarDarkIcon(true, .2f).init();
        bar.setBackgroundColor(getColor(R.color.home_mode_title_bg));
        bar.setTitleColor(getResources().getColor(R.color.home_mode_title_color, null));
        bar.setLeftBtnImage(R.mipmap.backbtn2);
        timelal = findViewById(R.id.timelal);
        lvSleep = findViewById(R.id.lv_sleep);

        totalText = findViewById(R.id.lal1);
        countText = findViewById(R.id.lal2);
        beginText = findViewById(R.id.lal3);
        endText = findViewById(R.id.lal4);
        deepText = findViewById(R.id.lal5);
        lightText = findViewById(R.id.lal6);

        // The adapter is bound to the slist instance that exists now; loadMsg clears that list and
        // notifies the adapter, so the list view empties while a new day loads.
        sleepAdapter = new SleepCareDetailsAdapter(SleepCareDetailsActivity.this, slist);
        lvSleep.setAdapter(sleepAdapter);

        ImageView leftBtn = findViewById(R.id.letfBtn);
        ImageView rightBtn = findViewById(R.id.rightBtn);

        seekBar = findViewById(R.id.seekbar);

        // Consuming every touch makes the seek bar display-only; only refView sets its progress,
        // to whole hours of sleep.
        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // The left arrow goes back one day; going past -30 wraps to 0, so one more press on the
        // oldest day (-30) shows today again.
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                indexTime--;
                if (indexTime < -30) {
                    indexTime = 0;
                }
                loadMsg();
            }
        });

        // The right arrow goes forward one day; going past today wraps to -30, so pressing it on
        // today shows the day 30 days back.
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                indexTime++;
                if (indexTime > 0) {
                    indexTime = -30;
                }
                loadMsg();
            }
        });

        tjMainView = findViewById(R.id.tjbsView);
        tjMainView.loadView(4);

        loadMsg();
        bar.showShareButtonVisualable(true);
        // The second right button of the title bar shares the screen through Share.
        bar.setRight2OnClickListener(new MyOnClickListener() {
            @Override
            public void onClick(View v) {
                Share();
            }
        });

        scrollView = findViewById(R.id.sleep_scroll_view);
        mLineChart = findViewById(R.id.line_chart);
        // While a finger is on the chart, the scroll view is told not to intercept, so drags reach
        // the chart instead of scrolling the page; on ACTION_UP interception is allowed again.
        // Returning false leaves the event for the chart to handle.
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

    }


    /**
     * Removes the image of the previous share before Utils.share hands back a new path, so
     * sharePath tracks one image at a time.
     */
    public void Share() {
        deleteShareImage();
        sharePath = Utils.share(this, getString(R.string.sleep));
    }

    /**
     * Clears sharePath after deleting, so onResume and onDestroy do not try the same path again.
     */
    private void deleteShareImage() {
        Utils.deleteShare(this, sharePath);
        sharePath = "";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any share image still recorded when the screen is destroyed.
        deleteShareImage();
    }


    @Override
    protected void onResume() {
        super.onResume();

        // On return with a pending share image, its MediaStore row (matched on the DATA column)
        // and the file itself are both deleted, and then the path is cleared.
        if (!sharePath.equals("")) {
            String where = MediaStore.Images.Media.DATA + "=?";
            getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, where, new String[]{sharePath});
            Utils.deleteFile(sharePath);
            sharePath = "";
        }
    }


    /**
     * Clears every list from the last load and notifies the adapter first, so nothing from the
     * previous day survives. It then computes the target day and starts the request chain.
     */
    public void loadMsg() {
        slist.clear();
        sleepAdapter.notifyDataSetChanged();
        todayHistorySleepList.clear();
        yesterdayHistorySleepList.clear();
        historySleeps.clear();
        long onedayTime = 86400000; // 1天的毫秒数
        long l = System.currentTimeMillis();
        // One day is 86400000 ms, so indexTime -3 puts timeTemp exactly three days before now;
        // formatting it in the default zone gives that calendar day.
        long timeTemp = l + onedayTime * indexTime;
        Date date = new Date(timeTemp);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String str = simpleDateFormat.format(new Date(timeTemp));
        timelal.setText(str);

        // dateTime must be set before the request starts, because both callbacks compare their day
        // against it.
        dateTime = simpleDateFormat.format(date);
        getTodaySleepRequest(userId, dateTime);

    }

    /**
     * Sets the quality text and fills the five star images tagged "200" to "204", the first s of
     * them with the filled icon. s = -1 shows the no-data text and is treated as 0, so no star is
     * filled. 5 is good, 3 or 4 is ok, and any other value is poor.
     */
    public void refStart(int s) {
        startlal = findViewById(R.id.startlal);

        if (s == -1) {
            startlal.setText(getString(R.string.sleep_quality_none));
            s = 0;
        } else if (s == 5) {
            startlal.setText(getString(R.string.sleep_quality_good));
        } else if (s >= 3 && s < 5) {
            startlal.setText(getString(R.string.sleep_quality_ok));
        } else {
            startlal.setText(getString(R.string.sleep_quality_poor));
        }

        LinearLayout toolHead = SleepCareDetailsActivity.this.findViewById(R.id.toolHead);

        for (int i = 0; i < 5; i++) {
            ImageView img = toolHead.findViewWithTag("" + (200 + i));
            if (i < s) {
                img.setImageResource(R.mipmap.sleep_icon01);
            } else {
                img.setImageResource(R.mipmap.sleep_icon00);
            }
        }
    }

    /**
     * Fills the summary texts from slist. A session whose qsTimes and dsTimes are both 0 has its
     * segments read from mlist, with type 1 counted as deep and any other type as light. Any other
     * session adds its dsTimes and qsTimes directly. allTime stays equal to allDeep plus allLight
     * in both branches.
     */
    @SuppressLint({"DefaultLocale", "SetTextI18n"})
    public void refView() {

        int allTime = 0;
        int allDeep = 0;
        int allLight = 0;

        for (HistorySleepResponse.SleepBean sleep : slist) {

            String mlist = sleep.mlist;
            int qs = sleep.qsTimes;
            int ds = sleep.dsTimes;
            if (qs == 0 && ds == 0) {
                // 深睡、浅睡时长都为0时，从mlist解析
                String tempJson = mlist.replaceAll("\\[", "");
                String temp2Json = tempJson.replaceAll("]", "").replaceAll("\\\\", "");

                // Removing every bracket and backslash and then wrapping the rest in one pair of
                // brackets flattens nested or escaped arrays into one JSON array. For example,
                // [[{\"stime\":1}],[{\"stime\":2}]] becomes [{"stime":1},{"stime":2}].
                String finalJson = "[" + temp2Json + "]";

                try {
                    JSONArray jsonArray = new JSONArray(finalJson);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject sleepObj = jsonArray.getJSONObject(i);
                        long stime = sleepObj.getLong("stime");
                        int sleepType = sleepObj.getInt("sleepType");
                        int sleepLong = sleepObj.getInt("sleepLong");

                        allTime += sleepLong;
                        if (sleepType == 1) {
                            allDeep += sleepLong;
                        } else {
                            allLight += sleepLong;
                        }

                        HistorySleep historySleep = new HistorySleep();
                        historySleep.setStime(stime);
                        historySleep.setSleepType(sleepType);
                        historySleep.setSleepLong(sleepLong);
                        historySleeps.add(historySleep);
                    }
                } catch (JSONException e) {
                    // If a segment is malformed, the stack trace is printed and the rest of that
                    // mlist is skipped; segments read before it still count.
                    e.printStackTrace();
                }
            } else {
                allDeep += ds; // 深睡
                allLight += qs; // 浅睡
                allTime = allDeep + allLight;
            }
        }
        // 总睡眠 格式化
        totalText.setText(formatSleepTime(allTime));

        // Drops the seconds and the minute part, leaving whole hours in seconds. For example,
        // 27000 s (7h30m) becomes 25200, and hours becomes 7.
        long wholeHourSeconds = (allTime - (allTime % 60)) - ((allTime - (allTime % 60)) / 60 % 60) * 60;
        long hours = (wholeHourSeconds) / 3600;
        seekBar.setProgress((int) hours);

        // 小睡 总共的数量
        countText.setText(String.format("%d", slist.size()));

        // With no sessions, both times show 00:00. Otherwise begin comes from the first entry of
        // slist and end from the last, so the order of the list decides the range shown.
        if (slist.size() > 0) {
            // 小睡 开始时间
            HistorySleepResponse.SleepBean history = slist.get(0);
            HistorySleepResponse.SleepBean history1 = slist.get(slist.size() - 1);

            beginText.setText(Tools.fameDate(Tools.getTime(history.beginTime)));

            // 小睡 结束时间
            endText.setText(Tools.fameDate(Tools.getTime(history1.endTime)));
        } else {
            beginText.setText("00" + ":" + "00");
            endText.setText("00" + ":" + "00");
        }

        // 深睡 时间
        deepText.setText(formatSleepTime(allDeep));

        // 浅睡 时间
        lightText.setText(formatSleepTime(allLight));
    }

    /**
     * 将秒数格式化为时长
     * @param seconds 时长（秒）
     * @return 返回对应的几小时几分钟格式
     */
    public String formatSleepTime(int seconds) {
        String formatDuration = "";

        // Example for 27000 s: mllTime is 27000, mlTime is 450 % 60 = 30 and hlTime is (27000 -
        // 1800) / 3600 = 7, giving "07h30m". Leftover seconds are dropped, values below 10 get a
        // leading zero, and hours of 100 or more are printed in full.
        long mllTime = (seconds - (seconds % 60));
        long mlTime = (mllTime / 60) % 60;
        long hlTime = (mllTime - (mlTime * 60)) / 3600;
        if (mlTime < 10) {
            formatDuration = "" + "0" + mlTime + "m";
        } else {
            formatDuration = "" + mlTime + "m";
        }

        if (hlTime < 10) {
            formatDuration = "0" + hlTime + "h" + formatDuration;
        } else {
            formatDuration = "" + hlTime + "h" + formatDuration;
        }

        return formatDuration;
    }

    /**
     * Sets the list view's height to the sum of every row measured with an unspecified size, plus
     * one divider between each pair of rows, so it is tall enough to show all rows at once. Each
     * row is built by getView with no recycled view; with a null adapter nothing changes.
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
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }


    /**
     * Requests the day before the shown day, then merges both days' sessions and draws everything.
     * In this class it is called only from the shown day's callback, so todayHistorySleepList is
     * already filled when GetFixedDataOfSleep merges the lists.
     */
    public void getYesterdaySleepRequest(String userId, String yesterdayTime) {
        // the day shown when the request goes out
        final String day = dateTime;
        // Same parameters as the shown day's request, with the previous day in "day".
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        params.put("day", yesterdayTime);

        HttpUtils.getInstance().postMsgAsynHttp(this, NetTools.SLEEPDAYURL, params, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String json) {
                // An answer for a day the arrows have left is dropped.
                if (!day.equals(dateTime)) {
                    return;
                }
                // The loading dialog shown by getTodaySleepRequest is closed here, at the end of
                // the chain.
                if (mLoading != null && mLoading.isShowing())
                    mLoading.dismiss();
                if (json != null) {
                    HistorySleepResponse historySleepResponse = new Gson().fromJson(json, HistorySleepResponse.class);
                    if (historySleepResponse != null) {

                        List<HistorySleepResponse.SleepBean> historySleepList = historySleepResponse.data;

                        for (HistorySleepResponse.SleepBean history : historySleepList) {

                            System.out.println("chong---------sleepTime==" + history.beginTime + "--" + history.endTime);

                            String beginStr = history.beginTime;
                            String endStr = history.endTime;

                            // A time with a space keeps only the part after the first space; the
                            // hour is the number before the first colon, so a time part of "23:10"
                            // gives 23.
                            if (history.beginTime.contains(" ")) {
                                beginStr = history.beginTime.split(" ")[1];
                            }

                            if (history.endTime.contains(" ")) {
                                endStr = history.endTime.split(" ")[1];
                            }

                            int begin = Integer.parseInt(beginStr.split(":")[0]);
                            int end = Integer.parseInt(endStr.split(":")[0]);

                            // A session that begins in hours 9 to 19 or ends in hours 13 to 19
                            // adds nothing. Each other session appends the whole response list,
                            // not only itself, so a response with two such sessions is appended
                            // twice.
                            if ((begin < 20 && begin > 8) || (end < 20 && end > 12)) {

                            } else {
                                yesterdayHistorySleepList.addAll(historySleepList);
                            }
                        }

                        // dateTime is still the day of this request: answers for another are
                        // dropped above.
                        slist.addAll(GetFixedDataOfSleep(yesterdayHistorySleepList, todayHistorySleepList, dateTime));

                        // 睡眠数据去重
                        slist = Tools.removeSleepDuplicate(slist);

                        // 睡眠数据排序
                        slist = Tools.sortListSleep(slist);

                        // deepSeconds counts only type-1 segments from mlist while the bar strip
                        // is built, and bedSeconds sums each session's end minus begin; the score
                        // uses both. total is the sum of every segment's sleepLong, computed in
                        // the first loop so that the bar widths can be scaled by it.
                        int deepSeconds = 0;
                        int bedSeconds = 0;
                        long oldTimes = 0;
                        float widthMM = 0;
                        long total = 0;
                        float startTime = 0;

                        // ranges gets one SleepInfo per mlist segment for the line chart, with
                        // begin and end as minutes since midnight.
                        List<SleepInfo> ranges = new ArrayList<>();
                        for (HistorySleepResponse.SleepBean sleep : slist) {
                            int dsTime = sleep.dsTimes;
                            int qsTimes = sleep.qsTimes;


                            System.out.println("chong--------dstimes==" + dsTime + "--qstimes==" + qsTimes);

                            String mlist = sleep.mlist;
                            String tempJson = mlist.replaceAll("\\[", "");
                            String temp2Json = tempJson.replaceAll("]", "").replaceAll("\\\\", "");

                            String finalJson = "[" + temp2Json + "]";
                            try {
                                JSONArray jsonArray = new JSONArray(finalJson);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject sleepObj = jsonArray.getJSONObject(i);
                                    long stime = sleepObj.getLong("stime");
                                    int sleepType = sleepObj.getInt("sleepType");
                                    int sleepLong = sleepObj.getInt("sleepLong");
                                    total += sleepLong;

                                    HistorySleep historySleep = new HistorySleep();
                                    historySleep.setStime(stime);
                                    historySleep.setSleepType(sleepType);
                                    historySleep.setSleepLong(sleepLong);
                                    historySleeps.add(historySleep);


                                    SleepInfo sleepInfo = new SleepInfo();
                                    // A stime below 9999999999 is taken as seconds and turned into
                                    // ms, so 1700000000 becomes 1700000000000; larger values are
                                    // used as ms.
                                    if (stime < 9999999999L) {
                                        stime = stime * 1000;
                                    }
                                    String beginTimes = transferLongToDate("HH:mm", stime);
                                    // The end is the start plus sleepLong seconds.
                                    String endTimes = transferLongToDate("HH:mm", stime + (sleepLong * 1000L));

                                    sleepInfo.beginTimes = beginTimes;
                                    sleepInfo.endTimes = endTimes;
                                    String[] arrayBegin = beginTimes.split(":");
                                    String[] arrayEnd = endTimes.split(":");
                                    // Minutes since midnight: "23:15" gives 23 * 60 + 15 = 1395. A
                                    // segment that crosses midnight ends up with an end smaller
                                    // than its begin; 23:30 to 00:20 gives 1410 and 20.
                                    sleepInfo.beginTime = Integer.parseInt(arrayBegin[0]) * 60 + Integer.parseInt(arrayBegin[1]);
                                    sleepInfo.endTime = Integer.parseInt(arrayEnd[0]) * 60 + Integer.parseInt(arrayEnd[1]);

                                    System.out.println("chong-------beginTimes2==" + beginTimes + "--stime==" + stime);
                                    // Type 1 is marked deep, and any other type is stored as 0.
                                    if (sleepType == 1) {
                                        sleepInfo.type = 1;
                                    } else {
                                        sleepInfo.type = 0;
                                    }

                                    ranges.add(sleepInfo);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // The chart gets all ranges at once, after every session has been read.
                        CharUtil.getInstance().initSleepChart(SleepCareDetailsActivity.this, mLineChart, ranges);

                        // refView runs after the merge, dedup and sort, so the summary reads the
                        // same slist as the chart.
                        refView();

                        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                        float width = wm.getDefaultDisplay().getWidth();

                        // The bar strip's full width is the screen width less 90 dp; each bar's
                        // width is its share of total times this value.
                        float viewWidth = width - Tools.dip2px(_context, 90);

                        // mmList holds one map per bar, with the keys "x" (left edge), "y"
                        // (height: 0 for a gap, 50 for light, 100 for deep) and "w" (width), all
                        // as strings.
                        List<Map<String, Object>> mmList = new ArrayList<>();
                        String beginTime = "00:00";
                        String endTime = "00:00";
                        if (slist.size() > 0) {
                            HistorySleepResponse.SleepBean sleep1 = slist.get(0);
                            HistorySleepResponse.SleepBean sleep2 = slist.get(slist.size() - 1);

                            beginTime = Tools.fameDate(Tools.getTime(sleep1.beginTime));
                            endTime = Tools.fameDate(Tools.getTime(sleep2.endTime));
                        }
                        // tjMainView gets the first session's begin and the last session's end as
                        // labels, or "00:00" for both when there are no sessions.
                        tjMainView.bTime = beginTime;
                        if (slist.size() > 0) {
                            endTime = Tools.fameDate(Tools.getTime(slist.get(slist.size() - 1).endTime));
                            tjMainView.eTime = endTime;
                        } else {
                            tjMainView.eTime = endTime;
                        }
                        // Walks the sessions in slist order, with oldTimes holding the previous
                        // session's end in ms; it starts at 0, so the first session gets no gap
                        // bar.
                        for (int n = 0; n < slist.size(); n++) {
                            HistorySleepResponse.SleepBean sleep = slist.get(n);

                            // Inserts a gap bar at height 0 whose width is the gap between
                            // sessions as a share of total sleep seconds. Gaps are not part of
                            // total, so all the widths together can be wider than viewWidth. With
                            // no sleep seconds (total 0) no bar has a width.
                            if (oldTimes > 0) {
                                long curTimes = Tools.getTime(sleep.beginTime);
                                long timest = (curTimes - oldTimes) / 1000;
                                if (timest > 0 && total > 0) {
                                    Map<String, Object> xx = new HashMap<>();
                                    xx.put("x", startTime + "");
                                    xx.put("y", "" + (0));
                                    widthMM = timest * 1f / total;
                                    float w = widthMM * viewWidth;

                                    startTime += w;

                                    System.out.println("aa===" + widthMM);

                                    xx.put("w", w + "");
                                    mmList.add(xx);
                                }
                            }

                            // The segments of session n alone follow its gap bar.
                            for (HistorySleepResponse.SleepBean sleep1 : slist.subList(n, n + 1)) {
                                String mlist = sleep1.mlist;
                                String tempJson = mlist.replaceAll("\\[", "");
                                String temp2Json = tempJson.replaceAll("]", "").replaceAll("\\\\", "");

                                String finalJson = "[" + temp2Json + "]";
                                try {
                                    JSONArray jsonArray = new JSONArray(finalJson);
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject sleepObj = jsonArray.getJSONObject(i);
                                        long stime = sleepObj.getLong("stime");
                                        int sleepType = sleepObj.getInt("sleepType");
                                        int sleepLong = sleepObj.getInt("sleepLong");

                                        Map<String, Object> stringStringMap = new HashMap<>();
                                        if (sleepType == 1) {
                                            // Deep sleep (type 1) is drawn at height 100 and every
                                            // other type at 50; only deep seconds count toward
                                            // deepSeconds.
                                            stringStringMap.put("y", "" + (100));
                                            deepSeconds += sleepLong;
                                        } else {
                                            stringStringMap.put("y", "" + (50));
                                        }
                                        stringStringMap.put("x", startTime + "");
                                        // With total 7200 s and a 1800 s segment, widthMM is 0.25,
                                        // so the bar is a quarter of viewWidth and startTime moves
                                        // right by the same amount for the next bar.
                                        widthMM = total > 0 ? sleepLong * 1f / total : 0;
                                        float w = widthMM * viewWidth;

                                        System.out.println("aa===" + widthMM);

                                        startTime += w;
                                        stringStringMap.put("w", w + "");

                                        mmList.add(stringStringMap);

                                        HistorySleep historySleep = new HistorySleep();
                                        historySleep.setStime(stime);
                                        historySleep.setSleepType(sleepType);
                                        historySleep.setSleepLong(sleepLong);
                                        historySleeps.add(historySleep);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Saved after the segments, so the next session's gap is measured from
                            // this session's end.
                            oldTimes = Tools.getTime(sleep.endTime);
                        }

                        tjMainView.refTTT(mmList, 150);

                        // Notifies the adapter once slist has been rebuilt by the merge, dedup and
                        // sort.
                        sleepAdapter.notifyDataSetChanged();


                        // 睡眠总时长
                        for (HistorySleepResponse.SleepBean sleep : slist) {
                            long b = Tools.getTime(sleep.beginTime);
                            long e = Tools.getTime(sleep.endTime);

                            // Seconds in bed per session: end minus begin in ms, divided by 1000;
                            // 23:00 to 06:30 gives 27000.
                            int slVal = (int) ((e - b) / 1000);
                            bedSeconds += slVal;
                        }

                        // 评分等级
                        int score = 3;
                        // Score uses hours in bed (bedSeconds) and deep hours (deepSeconds).
                        // Example: 7.5 h in bed and 1 h deep gives 5. Exactly 0.5 deep hours with
                        // more than 7 h misses both of the first two branches and falls through to
                        // the 6 h tests, giving 4. An empty list gives -1, which means no data.
                        if (slist.size() > 0) {
                            // Another example: 4 h in bed with 0.2 h deep fails every test above 5
                            // h and lands on the 3 h branch with under 0.5 deep, giving 2. 2 h or
                            // less in bed gives 1 whatever the deep time.
                            if (bedSeconds / 3600.0 > 7 && (deepSeconds / 3600.0) > 0.5) {
                                score = 5;
                            } else if (bedSeconds / 3600.0 > 7 && deepSeconds / 3600.0 < 0.5) {
                                score = 4;
                            } else if (bedSeconds / 3600.0 > 6 && deepSeconds / 3600.0 < 0.5) {
                                score = 3;
                            } else if (bedSeconds / 3600.0 > 6 && deepSeconds / 3600.0 >= 0.5
                                    && deepSeconds / 3600.0 < 2) {
                                score = 4;
                            } else if (bedSeconds / 3600.0 > 6 && deepSeconds / 3600.0 >= 2) {
                                score = 5;
                            } else if (bedSeconds / 3600.0 > 5 && deepSeconds / 3600.0 < 0.5) {
                                score = 3;
                            } else if (bedSeconds / 3600.0 > 5 && deepSeconds / 3600.0 >= 0.5) {
                                score = 4;
                            } else if (bedSeconds / 3600.0 > 3 && deepSeconds / 3600.0 < 0.5) {
                                score = 2;
                            } else if (bedSeconds / 3600.0 > 3 && deepSeconds / 3600.0 >= 0.5) {
                                score = 3;
                            } else if (bedSeconds / 3600.0 > 2 && deepSeconds / 3600.0 < 0.5) {
                                score = 1;
                            } else if (bedSeconds / 3600.0 > 2 && deepSeconds / 3600.0 >= 0.5) {
                                score = 2;
                            } else {
                                score = 1;
                            }
                        } else {
                            score = -1;
                        }
                        // refStart turns the score into the quality text and filled stars.
                        refStart(score);


                    }
                }

            }
        });
    }

    /**
     * Formats with the default locale and time zone, so the chart's hour labels follow the
     * device's zone.
     */
    public String transferLongToDate(String dateFormat, Long millSec) {
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        Date date = new Date(millSec);
        return sdf.format(date);
    }

    /**
     * 请求当天的健康数据
     *
     * @param userId  用户Id
     * @param dateStr 时间 yyyy-MM-dd
     */
    public void getTodaySleepRequest(String userId, final String dateStr) {

        // The loading dialog stays up until a previous-day callback whose day still matches
        // dateTime closes it.
        mLoading.show();

        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        params.put("day", dateStr);

        HttpUtils.getInstance().postMsgAsynHttp(this, NetTools.SLEEPDAYURL, params, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String json) {
                // An answer for a day the arrows have left is dropped.
                if (!dateStr.equals(dateTime)) {
                    // A stale answer also ends the chain: no previous-day request is sent for it.
                    return;
                }
                if (mLoading != null && mLoading.isShowing())
                    mLoading.dismiss();
                if (json != null) {
                    HistorySleepResponse historySleep = new Gson().fromJson(json, HistorySleepResponse.class);
                    if (historySleep != null) {
                        List<HistorySleepResponse.SleepBean> historySleepList = historySleep.data;

                        // Same hour filter as in the previous-day callback; each passing session
                        // appends the whole response list to todayHistorySleepList.
                        for (HistorySleepResponse.SleepBean history : historySleepList) {

                            System.out.println("chong---------sleepTime==" + history.beginTime + "--" + history.endTime);

                            String beginStr = history.beginTime;
                            String endStr = history.endTime;

                            if (history.beginTime.contains(" ")) {
                                beginStr = history.beginTime.split(" ")[1];
                            }

                            if (history.endTime.contains(" ")) {
                                endStr = history.endTime.split(" ")[1];
                            }

                            int begin = Integer.parseInt(beginStr.split(":")[0]);
                            int end = Integer.parseInt(endStr.split(":")[0]);

                            if ((begin < 20 && begin > 8) || (end < 20 && end > 12)) {

                            } else {
                                todayHistorySleepList.addAll(historySleepList);
                            }

                        }
                    }

                }

                // The previous day comes from indexTime - 1, so indexTime 0 gives 24 h before now.
                // This step also runs when json is null, so the previous-day request is still
                // sent.
                long onedayTime = 86400000; // 1天的毫秒数
                long l = System.currentTimeMillis();
                long timeTemp = l + onedayTime * (indexTime - 1);
                Date date = new Date(timeTemp);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                String yesterdayTime = simpleDateFormat.format(date);

                getYesterdaySleepRequest(userId, yesterdayTime);

            }
        });


    }

    /**
     * Merges the previous day's sessions and then the shown day's. It keeps a session in the
     * window only if the session is first in the merged list, or begins strictly after the end of
     * the entry just before it, whether or not that entry was kept. For example, 22:00–23:00
     * followed by 22:30–01:00 keeps only the first. The dateTime parameter is used here, not the
     * field of the same name.
     */
    public List<HistorySleepResponse.SleepBean> GetFixedDataOfSleep(List<HistorySleepResponse.SleepBean> yesterdayHistorySleepList
            , List<HistorySleepResponse.SleepBean> todayHistorySleepList, String dateTime) {

        List<HistorySleepResponse.SleepBean> needSleepList = new ArrayList<>();
        List<HistorySleepResponse.SleepBean> sleepBeans = new ArrayList<>();
        sleepBeans.addAll(yesterdayHistorySleepList);
        sleepBeans.addAll(todayHistorySleepList);
        // Midnight at the start of dateTime in the default zone, in ms. The window runs from 4 h
        // before it (20:00 the evening before) to 8 h after it (08:00), with the end excluded.
        long needTimeMiniDate = getStringToDate(dateTime, "yyyy-MM-dd");
        long needTimeMiniMill = 1000 * 60 * 60 * 4L;
        long needTimeMaxMill = 1000 * 60 * 60 * 8L;
        //1、需要前一天晚上20点到当天早晨8点开始的数据
        //2、需要去重
        int sleepBeanSize = sleepBeans.size();
        for (int i = 0; i < sleepBeanSize; i++) {
            if (Tools.getTime(sleepBeans.get(i).beginTime) >= (needTimeMiniDate - needTimeMiniMill)
                    && Tools.getTime(sleepBeans.get(i).beginTime) < (needTimeMiniDate + needTimeMaxMill)) {
                if ((i > 0 && Tools.getTime(sleepBeans.get(i).beginTime) > Tools.getTime(sleepBeans.get(i - 1).endTime))
                        || i == 0) {
                    needSleepList.add(sleepBeans.get(i));
                }
            }
        }

        return needSleepList;

    }

    /**
     * Parses in the default zone; when parsing fails, date keeps its new Date() value, so the
     * current time is returned instead.
     */
    public static long getStringToDate(String time, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date date = new Date();
        try {
            date = sdf.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date.getTime();
    }
}
