/*
 * Shows one day of temperature history for the device whose id comes in the "devId" intent extra,
 * as a line chart, an hourly chart and a list. findViews builds the views and starts the first
 * load; loadMsg picks the day from indexTime (days from today, -30..0) and posts the request
 * through HttpUtils. The reply is parsed into temp_bean, and a 10014 message makes the handler
 * call setData. setData filters and sorts the readings into slist, converts them to Fahrenheit
 * when that unit is chosen, and feeds both charts and the list. The class keeps its own navigation
 * bar helpers, and changeTitle locates the bar before the other helpers use it.
 */
package com.zalderia.health.care;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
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
import com.zalderia.health.adapter.SpoTEMPAdapter;
import com.zalderia.health.care.bean.FriendCareDataBean;
import com.zalderia.health.care.bean.FriendCareTempBean;
import com.zalderia.health.model.Spo2Info;
import com.zalderia.health.tools.HttpUtils;
import com.zalderia.health.tools.NetTools;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.tools.Utils;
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
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class TempCareDetailActivity extends BaseActivity {
    private LineChart mLineChart;

    /**
     * Readings of the day shown; loadMsg clears it and setData rebuilds it.
     */
    List<Spo2Info> slist = new ArrayList<>();
    private SpoTEMPAdapter adapter;
    private TextView timelal;
    private TjMainView tjMainView29;
    /**
     * Day offset from today, kept between -30 and 0 by the arrow buttons.
     */
    long indexTime = 0;

    private OkHttpClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cvrr_sec);

        // changeTitle must come first: its getBar call assigns bar, which showBack and the lines
        // after use without checking.
        changeTitle(getString(R.string.v2_history_temperature));
        showBack();
        // Besides building the views, this triggers the first load through loadMsg.
        findViews();
        ImmersionBar.with(this)
                .statusBarDarkFont(true,0.2f)
                .navigationBarDarkIcon(true,0.2f)
                .init();
        bar.setBackgroundColor(getColor(R.color.home_mode_title_bg));
        bar.setTitleColor(getResources().getColor(R.color.home_mode_title_color,null));
        bar.setLeftBtnImage(R.mipmap.backbtn2);
    }

    private void findViews() {
        client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)//设置连接超时时间
                .readTimeout(30, TimeUnit.SECONDS)//设置读取超时时间
                .build();
        ListView listview = findViewById(R.id.listview);
        adapter = new SpoTEMPAdapter(_context, slist);
        listview.setAdapter(adapter);

        // Inflated without a parent and added as the list header, so both charts scroll with the
        // list.
        View headView = getLayoutInflater().inflate(R.layout.head_temp_sec, null);
        listview.addHeaderView(headView);

        mLineChart = headView.findViewById(R.id.line_chart);
        mLineChart.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // 触摸图表时禁止列表拦截事件，抬起后恢复
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    listview.requestDisallowInterceptTouchEvent(false);
                } else {
                    listview.requestDisallowInterceptTouchEvent(true);
                }
                // Returning false leaves the event to the chart's own touch handling.
                return false;
            }
        });
        tjMainView29 = headView.findViewById(R.id.tjbsView);
        tjMainView29.loadView(9);



        timelal = findViewById(R.id.timelal);

        ImageView leftBtn = findViewById(R.id.letfBtn);
        ImageView rightBtn = findViewById(R.id.rightBtn);

        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                indexTime--;
                // Going back past 30 days wraps to today: from -30 a tap gives -31, which resets
                // to 0.
                if (indexTime < -30) {
                    indexTime = 0;
                }
                loadMsg();
            }
        });

        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                indexTime++;
                // Going forward past today wraps to the oldest day: from 0 a tap gives 1, which
                // becomes -30.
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
                Share();
            }
        });
    }

    /**
     * 分享图片
     */
    String sharePath = "";

    public void Share() {
        // Removes the previous shared image first, so sharePath only ever holds the newest one.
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
        // Removes the last shared image when the screen closes.
        deleteShareImage();
    }

    private void loadMsg() {
        slist.clear();
        // Example: indexTime -1 gives now minus 86400000 ms, yesterday, formatted as yyyy-MM-dd in
        // the default locale.
        long ti = System.currentTimeMillis() + 86400000L * indexTime;
        Date date = new Date(ti);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String sdate = format.format(date);
        timelal.setText(sdate);

        getTemp(sdate);
    }

    private void setData() {
        // Nothing is drawn until a reply has been parsed.
        if (temp_bean == null) return;
        List<FriendCareTempBean> originalList = new ArrayList<>();
        // Each data item holds its readings as a JSON string in mlist; if parsing one throws, the
        // readings gathered before it are kept and the rest are skipped.
        try {
            for (FriendCareDataBean.Data data : temp_bean.data)
                originalList.addAll(new Gson().fromJson(data.mlist, new TypeToken<List<FriendCareTempBean>>() {
                }.getType()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (FriendCareTempBean bean : originalList) {
            Spo2Info info = new Spo2Info();
            info.setFriendCareTempBean(bean);
            // Keeps readings whose whole degrees are 33 to 42 inclusive and whose fraction field
            // is not 15; for example 36 with 5 is kept, and 32 with 8 is dropped.
            if (info.tempDouble != 15 && info.tempInteger >= 33 && info.tempInteger <= 42)
                slist.add(info);
        }
        slist = Tools.sortListBloodO2(slist);
        List<TemperBean> lst = new ArrayList<>();
        // top starts at 0 and bottom at 40; each reading can raise top to 1.2 times its value and
        // lower bottom to its value divided by 1.2, both truncated.
        int top = 0;
        int bottom = 40;
        double valueTop,valueBottom;
        // Walks slist from its end, so the points are added in the reverse of the sorted order.
        for (int i = slist.size() - 1; i >= 0; i--) {
            Spo2Info vo = slist.get(i);
            // The value is rebuilt as text: tempInteger 36 and tempDouble 5 give 36.5.
            float fl = Float.parseFloat(vo.tempInteger + "." + vo.tempDouble);
            String unit = "℃";
            if (Tools.readUnit(4,this )==1) {//华氏
                // Example: 36.5 × 1.8 + 32 = 97.7, rounded half-up to one decimal.
                BigDecimal b2 = new BigDecimal(fl * 1.8 + 32);
                fl = b2.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                unit = "℉";
            }
            if (fl > 0) {
                // Example: 36.5 gives top (int) 43.8 = 43 and bottom (int) 30.4 = 30; in
                // Fahrenheit, 97.7 gives 117 and 81, and 81 leaves bottom at 40.
                valueTop = (int) (fl * 1.2);
                if (top < valueTop) top = (int) valueTop;
                valueBottom = (int) (fl / 1.2);
                if (bottom > valueBottom) bottom = (int) valueBottom;

            } else if (fl < 0) {
                valueBottom = (int) (fl * 1.2);
                if (bottom > valueBottom - 10) bottom = (int) valueBottom-10;
            }
            String time[] = vo.timeStr.split(":");
            // X is minutes since midnight, taken from the first two colon-separated fields of
            // timeStr; "08:30" gives 8 × 60 + 30 = 510.
            TemperBean lb = new TemperBean(fl, (Integer.parseInt(time[0]) * 60 + Integer.parseInt(time[1])));
            lb.unit = unit;
            lst.add(lb);
        }
        if (lst.size() == 0) {
            // With no readings, two points at -100, at minutes 0 and 1440, span the whole day
            // below the 0 to 40 range given to the chart.
            TemperBean lb = new TemperBean(-100, 0);
            lst.add(lb);
            lb = new TemperBean(-100, 1440);
            lst.add(lb);
            bottom = 0;
            top = 40;
        }

        CharUtil.getInstance().initTempLineChart(this, mLineChart, top, bottom, lst, 2);
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        int pd = Tools.dip2px(this,105);
        // Gap between hour points: screen width less 105 dp, split into 24.
        int offxx = (outMetrics.widthPixels - pd) / 24;
        // The hourly chart maximum never falls below 10.
        int hourMax = 10;
        List<Map<String, Object>> lst1 = new ArrayList<>();
        // Each hour's value is the integer average of the whole degrees of its readings; 36 and 37
        // give 73 / 2 = 36, and an hour with no readings gives 0.
        for (int i = 0; i < 24; i++) {
            int tt = 0;
            int c = 0;

            for (Spo2Info vo : slist) {
                if (i == vo.hour) {
                    tt += vo.tempInteger;
                    c++;
                }
            }
            if (c > 0) {
                tt /= c;
            }
            if (hourMax < tt) hourMax = tt;
            Map<String, Object> m = new HashMap<>();
            m.put("x", offxx * i + "");
            m.put("y", "" + tt);
            lst1.add(m);
        }
        tjMainView29.refTTT(lst1, hourMax);

        adapter.notifyDataSetChanged();
    }

    /**
     * Last parsed reply; each response replaces it and setData reads it.
     */
    private FriendCareDataBean temp_bean;
    /**
     * Created while the activity is built on the main thread, so setData runs there.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message param_msg) {
            if (param_msg.what == 10014)
                setData();
            return false;
        }
    });

    /**
     * day ： yyyy-MM-dd
     */
   private void getTemp(String day) {
        Map<String, String> map = new HashMap<>();
        // The device id from the "devId" extra is sent under the userId key; the launching intent
        // must carry extras.
        map.put("userId", getIntent().getExtras().getString("devId"));
        map.put("day", day);
        HttpUtils.getInstance().postMsgAsynHttp(this, NetTools.TEMPERATUREDAYURL, map, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String message) {
                // A null message leaves temp_bean and the views unchanged.
                if (message != null) {
                    temp_bean = new Gson().fromJson(message, FriendCareDataBean.class);
                    handler.sendEmptyMessage(10014);
                }
            }
        });
    }

    public void getBar(){
        // Finds the navigation bar only while bar is still null, so it may be called repeatedly.
        if(bar==null){
            bar=findViewById(R.id.navigationbar);
        }
    }

    public void changeTitle(String str){
        getBar();
        bar.setTitle(str);
    }

    public void showBack(){
        // Uses bar directly, so changeTitle or getBar must have run first.
        bar.showLeftbtn(0);
        bar.setLeftOnClickListener(new MyOnClickListener() {
            @Override
            public void onClick(View v) {
                backAction();
            }
        });
    }
    public void showBack(MyOnClickListener l){
        bar.showLeftbtn(0);
        bar.setLeftOnClickListener(l);
    }
    public void showRightText(String text,MyOnClickListener listener){
        bar.setRightText(text);
        bar.setRight1OnClickListener(listener);
    }
    public void setRightEnable(boolean bool){
        bar.setRightEnable(bool);
    }
    public void backAction(){
        // Back only finishes the activity.
        this.finish();
    }
}
