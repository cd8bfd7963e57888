/*
 * Shows one day's readings from the heart table as a line chart, a 24-slot hourly view and a list,
 * and sends byte commands over BLE. indexTime is an offset in days from today; the arrow buttons
 * change it, and loadMsg rebuilds the list and both charts for that date. Turning the switch on
 * posts message 1, which sends the open command. A device reply starting with bytes 3,15 posts
 * message 2, which sends sendMsgCommand's bytes, and a reply starting with 6,1 updates the label
 * from byte 4. Replies arrive only between onStart and onStop, while the activity is registered
 * with SubObserver.
 */
package com.zalderia.health.one;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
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
import com.zalderia.health.action.OnChangeListener;
import com.zalderia.health.adapter.HeartSecAdapter;
import com.zalderia.health.model.HeartInfo;
import com.zalderia.health.observer.SubObserver;
import com.zalderia.health.tools.BleHandler;
import com.zalderia.health.tools.DBHelper;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.tools.Utils;
import com.zalderia.health.ui.SwitchButton;
import com.zalderia.health.ui.TjMainView;
import com.zalderia.health.view.chart.CharUtil;
import com.zalderia.health.view.chart.charts.LineChart;
import com.zalderia.health.view.chart.temperature.TemperBean;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class HeartSecActivity extends BaseActivity implements Observer {

    HeartSecAdapter adapter;
    ListView listview;
    TjMainView tjMainView3;
    private SwitchButton switchButton;
    /**
     * Zero means today and negative values mean earlier days; it never goes above 0, because the
     * right arrow stops there.
     */
    long indexTime = 0;
    TextView timelal;
    private LineChart mLineChart;
    ProgressDialog progressDialog;
    private TextView tv_heardlal;

    /**
     * Cleared at the start of each loadMsg, then refilled with the filtered readings for the
     * selected day.
     */
    List<HeartInfo> slist = new ArrayList<HeartInfo>();

    @Override
    public void update(Observable o, Object arg) {
        // The argument must be a map whose "key" entry parses as an int; only key 1 is handled,
        // and its byte array is read from the "" entry.
        Map<String, Object> jsonData = (Map<String, Object>) arg;
        int key = Integer.parseInt(jsonData.get("key").toString());
        if (key == 1) {
            byte[] mBuffer = (byte[]) jsonData.get("");
            if (mBuffer[0] == 3 && mBuffer[1] == 15) {
                // Sent through the handler instead of calling sendMsgCommand directly.
                heartSecHandler.sendEmptyMessage(2);
            } else if (mBuffer[0] == 6 && mBuffer[1] == 1) {
                // A buffer starting 6,1 must hold at least five bytes. The byte is concatenated as
                // a signed Java byte, so it prints in the range -128 to 127.
                byte hearttmp = mBuffer[4];
                tv_heardlal.setText(getString(R.string.heart) + ":" + hearttmp);

            }
        }
    }

    int allStep = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heart_sec);
        changeTitle(getString(R.string.heart_rate));
        showBack();
        ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).navigationBarDarkIcon(true, 0.2f).init();
        bar.setBackgroundColor(getColor(R.color.home_mode_title_bg));
        bar.setTitleColor(getResources().getColor(R.color.home_mode_title_color, null));
        bar.setLeftBtnImage(R.mipmap.backbtn2);
        listview = this.findViewById(R.id.listview);
        adapter = new HeartSecAdapter(_context, slist);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(adapter);

        View headView = getLayoutInflater().inflate(R.layout.head_heart_sec, null);
        listview.addHeaderView(headView);
        mLineChart = headView.findViewById(R.id.line_chart);

        // While the finger is down or moving on the chart, the list is told not to intercept, so
        // drags stay with the chart; ACTION_UP releases this. Returning false lets the chart still
        // handle the touch.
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

        tv_heardlal = findViewById(R.id.heardlal);
        switchButton = findViewById(R.id.heart_switch);
        switchButton.setOnChangeListener(new OnChangeListener() {
            @Override
            public void onChange(SwitchButton sb, boolean state) {
                // Turning the switch on goes through handler message 1, while turning it off sends
                // the close command directly.
                if (state) {
                    makeStart();
                } else {
                    sendMsgClose();
                }
            }
        });

        TextView mblal = findViewById(R.id.mblal);
        timelal = findViewById(R.id.timelal);
        ImageView letfBtn = findViewById(R.id.letfBtn);
        ImageView rightBtn = findViewById(R.id.rightBtn);
        letfBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moving back a day always makes a later day reachable again, so the right arrow
                // is switched back to its enabled image.
                indexTime--;
                rightBtn.setImageResource(R.mipmap.icon_home_heart_secright);
                loadMsg();
            }
        });
        rightBtn.setImageResource(R.mipmap.dis_secright);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At today the tap does nothing; stepping forward onto today switches the arrow
                // back to its disabled image.
                if (indexTime == 0) {
                    return;
                }
                indexTime++;
                if(indexTime == 0){
                    rightBtn.setImageResource(R.mipmap.dis_secright);
                }
                loadMsg();
            }
        });
        tjMainView3 = headView.findViewById(R.id.tjbsView);
        // Prepared before the first loadMsg call, which fills it through refTTT.
        tjMainView3.loadView(1);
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

    /**
     * The previous share image is removed first; the path returned by Utils.share is kept so it
     * can be deleted later.
     */
    public void Share() {
        deleteShareImage();
        sharePath = Utils.share(HeartSecActivity.this, getString(R.string.heart_rate));
    }

    private void deleteShareImage() {
        Utils.deleteShare(HeartSecActivity.this, sharePath);
        sharePath = "";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        deleteShareImage();
    }

    class HeartSecHandler extends Handler {
        WeakReference<HeartSecActivity> mHeartSecActivity;

        public HeartSecHandler(HeartSecActivity activity) {
            mHeartSecActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            HeartSecActivity theActivity = mHeartSecActivity.get();
            if (theActivity == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    sendMsgOpen();
                    break;
                case 2:
                    sendMsgCommand();
                    break;
                default:
                    break;
            }
        }
    }

    HeartSecHandler heartSecHandler = new HeartSecHandler(this);

    private void makeStart() {
        heartSecHandler.sendEmptyMessage(1);
    }

    public void sendMsgOpen() {
        byte[] send = new byte[]{0x03, 0x0F, 0x01};
        send = Tools.makeSend(send);
        BleHandler.getInstance(getApplication()).sendMsg(send);
    }

    public void sendMsgClose() {
        byte[] send = new byte[]{0x03, 0x0F, 0x00};
        send = Tools.makeSend(send);
        BleHandler.getInstance(getApplication()).sendMsg(send);
    }

    public void sendMsgCommand() {
        byte[] send = new byte[]{0x03, 0x02, 0x00, 0x01};
        send = Tools.makeSend(send);
        BleHandler.getInstance(getApplication()).sendMsg(send);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After returning from sharing, the media store entry for the image and the file itself
        // are deleted, and the path is cleared so this happens only once.
        if (!sharePath.equals("")) {
            String where = MediaStore.Images.Media.DATA + "=?";
            getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, where, new String[]{sharePath});
            Utils.deleteFile(sharePath);
            sharePath = "";
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        SubObserver.getInstance().addObs(HeartSecActivity.this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        SubObserver.getInstance().delObs(HeartSecActivity.this);
    }

    public void loadMsg() {
        slist.clear();
        // The 24L literal keeps the product in long arithmetic; one day is 86,400,000 ms, so an
        // indexTime of -2 selects the date two days before now.
        long indextime = System.currentTimeMillis() + 24L * 60 * 60 * 1000 * indexTime;
        Date date = new Date(indextime);
        String startTime = new SimpleDateFormat("yyyy-MM-dd").format(date);
        timelal.setText(startTime);

        // The date string is matched against rtimeFormat, so it has to keep the yyyy-MM-dd format
        // used here.
        Cursor mCursor = DBHelper.getInstance(getApplication())
                .rawQuery("select * from heart where rtimeFormat=? order by rtime asc", new String[]{startTime});
        while (mCursor.moveToNext()) {
            HeartInfo heartInfo = new HeartInfo();
            heartInfo.setCursor(mCursor);
            // Readings outside 40 to 220 are dropped as they are read.
            if (heartInfo.heartTimes >= 40 && heartInfo.heartTimes <= 220) {
                slist.add(heartInfo);
            }
        }
        mCursor.close();
        slist = Tools.removeRealTimeHeartRateDuplicate(slist);
        slist = Tools.sortListRTHeart(slist);

        List<TemperBean> points = new ArrayList<>();
        int size = slist.size();
        int val = 0;
        // The list is walked from last to first. Each point's x value is minutes since midnight
        // taken from timeStr; for example, "08:30" gives 8*60+30 = 510.
        for (int i = size - 1; i >= 0; i--) {
            HeartInfo smsg = slist.get(i);
            String[] times = smsg.timeStr.split(":");
            if (val == 0) {
                val = smsg.heartTimes;
            } else {
                val = (int) (val * 0.9 + smsg.heartTimes * 0.1);
            }
            points.add(new TemperBean(smsg.heartTimes, Integer.parseInt(times[0]) * 60 + Integer.parseInt(times[1]), ""));
        }
        // An empty day gets two points with value -1, below the chart's minimum of 0, at minutes 0
        // and 1440, so the x axis still spans the whole day.
        if (points.size() == 0) {
            points.add(new TemperBean(-1f, 0));
            points.add(new TemperBean(-1f, 24 * 60));
        }
        CharUtil.getInstance().initTempLineChart(HeartSecActivity.this, mLineChart, 220, 0, points, 1);

        // The 40 to 220 range is applied again to the list returned by the Tools dedupe and sort
        // calls.
        Iterator<HeartInfo> iterator = slist.iterator();
        while (iterator.hasNext()) {
            HeartInfo item = iterator.next();
            if (!(item.heartTimes >= 40 && item.heartTimes <= 220)) {
                iterator.remove();
            }
        }

        // The screen width minus 80 dp is split into 24 hourly slots; for example, 1080 px at
        // density 3 gives (1080-240)/24 = 35 px per hour.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        //每小时占据的长度
        int timeWight = (dm.widthPixels - Tools.dip2px(getApplication(), 80)) / 24;

        List<Map<String, Object>> slist1 = new ArrayList<>();
        // Starts at 150 and is raised to the highest reading. Each hour's value is the integer
        // average of the readings whose hour matches; for example, 70 and 81 give 75, and an hour
        // with no readings gives 0.
        int maxH = 150;
        for (int i = 0; i < 24; i++) {
            int num = 0;
            int heart = 0;
            for (HeartInfo msg : slist) {
                if (msg.heartTimes > maxH) {
                    maxH = msg.heartTimes;
                }
                if (i == msg.hour) {
                    heart += msg.heartTimes;
                    num++;
                }
            }
            if (num > 0) {
                heart = heart / num;
            }
            if (maxH < heart) {
                maxH = heart + 15;
            }
            Map<String, Object> amap = new HashMap<>();
            amap.put("", (timeWight * i) + "");
            amap.put("", (10 + heart) + "");
            slist1.add(amap);
        }
        // Receives all 24 hourly maps together with the scale maximum.
        tjMainView3.refTTT(slist1, maxH);
        adapter.notifyDataSetChanged();
    }
}
