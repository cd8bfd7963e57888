/*
 * Shows one day's blood pressure records and talks to a BLE device for live blood-pressure mode
 * and calibration. loadMsg reads the chosen day's rows from the blood table and drops duplicates
 * and out-of-range readings. It feeds the resulting list to the adapter, a candle chart, a
 * TjMainView and the min/max header, with indexTime picking the day. Device replies arrive through
 * update only while the activity is started, since it registers with SubObserver in onStart and
 * leaves in onStop. Outgoing commands are framed by Tools.makeSend and sent through BleHandler,
 * some of them via the main-looper handler.
 */
package com.zalderia.health.one;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gyf.immersionbar.ImmersionBar;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.HealthApplication;
import com.zalderia.health.R;
import com.zalderia.health.action.MyOnClickListener;
import com.zalderia.health.action.OnChangeListener;
import com.zalderia.health.adapter.BloodSecAdapter;
import com.zalderia.health.model.BloodInfo;
import com.zalderia.health.observer.SubObserver;
import com.zalderia.health.product.ProductUtil;
import com.zalderia.health.tools.BleHandler;
import com.zalderia.health.tools.DBHelper;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.tools.Utils;
import com.zalderia.health.ui.SwitchButton;
import com.zalderia.health.ui.TjMainView;
import com.zalderia.health.view.chart.CharUtil;
import com.zalderia.health.view.chart.charts.CandleStickChart;
import com.zalderia.health.view.chart.klinechart.BloodPressureBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import jsc.kit.wheel.base.WheelItem;
import jsc.kit.wheel.dialog.ColumnWheelDialog;

public class BloodSecActivity extends BaseActivity implements Observer {

    ListView listview;

    /**
     * Day offset from today used by loadMsg: 0 is today and -1 is yesterday. The arrow buttons
     * keep it at or below 0.
     */
    long indexTime = 0;

    /**
     * Records for the shown day, cleared and refilled by every loadMsg call.
     */
    List<BloodInfo> slist = new ArrayList<BloodInfo>();

    BloodSecAdapter adapter;

    @Override
    public void update(Observable o, Object arg) {
        // The observer payload is expected to be a map whose key entry is an integer. Only value 1
        // is handled, with the device bytes stored under another entry.
        Map<String, Object> map = (Map<String, Object>) arg;

        if (Integer.parseInt(map.get("key").toString()) == 1) {
            byte[] bs = (byte[]) map.get("");
            for (int i = 0; i < bs.length; i++) {
                Log.d("ming", bs[i] + "");
            }

            // Dispatch on the first two reply bytes: 03 02 acknowledges the live-mode switch and
            // triggers the follow-up request, 06 03 carries a reading in bytes 4 and 5, and 03 03
            // reports a calibration result in byte 4.
            if (bs[0] == 0x03 && bs[1] == 0x02) {
                // Goes through the handler so sendBloodMsg runs on the main looper.
                handler.sendEmptyMessage(3);
            } else if (bs[0] == 0x06 && bs[1] == 0x03) {
                tv_bloodlal.setText(String.format("", getString(R.string.blood_pressure), bs[4], bs[5]));
            } else if (bs[0] == 0x03 && bs[1] == 0x03) {
                if (bs.length < 4) {
                    return;
                }
                switch (bs[4]) {
                    case 0x00:
                        Toast.makeText(this, getString(R.string.calibration_success), Toast.LENGTH_SHORT).show();
                        // On success the pair chosen in the calibration dialog is persisted, and
                        // onCreate reads it back as the next dialog default.
                        Tools.saveInt("", systolic, HealthApplication.getInstance());
                        Tools.saveInt("", diastolic, HealthApplication.getInstance());
                        break;
                    case 0x01:
                        Toast.makeText(this, getString(R.string.calibration_failed_params_error), Toast.LENGTH_SHORT).show();
                        break;
                    case 0x02:
                        Toast.makeText(this, getString(R.string.calibration_failed_no_test_value), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }
    }

    /**
     * Runs BLE commands on the main looper: message 1 turns live mode on, 2 turns it off, and 3
     * sends the follow-up request after the device acknowledges the switch.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 1:
                    sendMsgOpen();
                    break;
                case 2:
                    sendMsgClose();
                    break;
                case 3:
                    sendBloodMsg();
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blood_sec);
        changeTitle(getString(R.string.blood_pressure));
        showBack();
        ImmersionBar.with(this)
                .statusBarDarkFont(true, 0.2f)
                .navigationBarDarkIcon(true,0.2f)
                .init();
        bar.setBackgroundColor(getColor(R.color.home_mode_title_bg));
        bar.setTitleColor(getResources().getColor(R.color.home_mode_title_color, null));
        bar.setLeftBtnImage(R.mipmap.backbtn2);

        listview = findViewById(R.id.listview);

        adapter = new BloodSecAdapter(_context, slist);

        listview.setAdapter(adapter);
        listview.setOnItemClickListener(adapter);

        View v = getLayoutInflater().inflate(R.layout.head_blood_sec, null);



        // The header holds the chart, the calibration entry and the TjMainView, so it scrolls with
        // the list above the records.
        listview.addHeaderView(v);

        mChart = v.findViewById(R.id.chart);


        mChart.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While a gesture is in progress the list may not intercept it, which lets the
                // chart pan; lifting the finger gives scrolling back. Returning false leaves the
                // event for the chart itself.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    listview.requestDisallowInterceptTouchEvent(false);
                } else {
                    listview.requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });

        // Restore the last successful calibration, falling back to 115/90 when nothing was saved.
        systolic = Tools.readInt("", HealthApplication.getInstance(), 115);
        diastolic = Tools.readInt("", HealthApplication.getInstance(), 90);

        // The calibration entry is shown only for products where ProductUtil allows it.
        if (ProductUtil.isShowBloodPressureCalibration(this)) {
            View view = v.findViewById(R.id.blood_calibration_tv);
            view.setVisibility(View.VISIBLE);
            setListener(v.findViewById(R.id.blood_calibration_tv));

        }

        SwitchButton sb = findViewById(R.id.blood_switch);

        sb.setOnChangeListener(new OnChangeListener() {
            @Override
            public void onChange(SwitchButton sb, boolean state) {//state 打开关闭
                // Switch state maps to handler messages 1 and 2, which send the open or close
                // command.
                if (state) {
                    handler.sendEmptyMessage(1);
                } else {
                    handler.sendEmptyMessage(2);
                }
            }
        });


        tv_bloodlal = findViewById(R.id.bloodlal);

        timelal = findViewById(R.id.timelal);

        ImageView left = findViewById(R.id.letfBtn);
        final ImageView right = findViewById(R.id.rightBtn);

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Step one day back; the right arrow becomes active because a later day now
                // exists.
                indexTime--;
                right.setImageResource(R.mipmap.icon_home_bool_secright);
                loadMsg();
            }
        });

        right.setImageResource(R.mipmap.dis_secright);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Already on today, so there is no later day to move to.
                if (indexTime == 0) {
                    return;
                }
                indexTime++;
                // Back on today, so the right arrow is greyed out again.
                if (indexTime == 0) {
                    right.setImageResource(R.mipmap.dis_secright);
                }
                loadMsg();
            }
        });
        tjMainView4 = v.findViewById(R.id.tjbsView);
        tjMainView4.loadView(3);


        loadMsg();
        bar.showShareButtonVisualable(true);
        bar.setRight2OnClickListener(new MyOnClickListener() {
            @Override
            public void onClick(View mView) {
                //分享
                Share();
            }
        });

    }



    private void setListener(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });
    }

    private int systolic = 115;
    private int diastolic = 90;

    /**
     * Opens a picker with systolic and diastolic wheels. The three extra columns hold a single 0
     * item each and only fill the dialog's five-column form.
     */
    private ColumnWheelDialog showDialog() {

        ColumnWheelDialog dialog = new ColumnWheelDialog<>(this);
        dialog.show();

        // Sizes scale with screen density; for example, density 3 gives a text size of 48 and 75
        // px item spacing.
        dialog.setTextSize(16f * getResources().getDisplayMetrics().density);
        dialog.setItemVerticalSpace((int) (getResources().getDisplayMetrics().density * 25));
        dialog.setTitle(getString(R.string.pls_select));
        dialog.setCancelButton(getString(R.string.cancel), null);
        dialog.setUnit(getString(R.string.systolic_pressure), getString(R.string.diastolic_pressure), "", "", "");
        dialog.setOKButton(getString(R.string.ok), new ColumnWheelDialog.OnClickCallBack<WheelItem, WheelItem, WheelItem, WheelItem, WheelItem>() {
            @Override
            public boolean callBack(View view, WheelItem a1, WheelItem a2, WheelItem a3, WheelItem a4, WheelItem a5) {

                systolic = Integer.parseInt(a1.getShowText());
                diastolic = Integer.parseInt(a2.getShowText());
                // Only pairs whose gap is 20 to 80 are sent. For example, 120/80 (gap 40) goes to
                // the device, while 130/45 (gap 85) shows an error toast.
                if ((systolic - diastolic >= 20 && systolic - diastolic <= 80)) {
                    sendBloodPressureCalibration();
                } else {
                    Toast.makeText(BloodSecActivity.this, getString(R.string.blood_calibration_error1), Toast.LENGTH_LONG).show();
                }
                return false;
            }
        });

        dialog.setItems(initItems(85, 220), initItems(45, 150), initItems(0, 0), initItems(0, 0), initItems(0, 0));
        // Wheel positions are offsets from each range start, so the default 115/90 selects index
        // 30 and index 45.
        dialog.setSelected(systolic - 85, diastolic - 45, 0, 0, 0);
        return dialog;
    }

    /**
     * Builds one wheel item per integer from start to end inclusive; initItems(85, 220) yields 136
     * items and initItems(0, 0) a single 0.
     */
    private WheelItem[] initItems(int startRange, int endRange) {
        WheelItem[] itemArr = new WheelItem[endRange - startRange + 1];

        for (int i = startRange; i <= endRange; i++) {
            WheelItem wheel = new WheelItem(i + "");
            itemArr[i - startRange] = wheel;
        }

        return itemArr;
    }


    TjMainView tjMainView4;

    private TextView tv_bloodlal;

    BloodInfo maxinfo;
    BloodInfo mininfo;

    TextView timelal;
    private CandleStickChart mChart;


    public void Share() {
        // Removes the image from the previous share before creating a new one, so only the latest
        // path is kept.
        deleteShareImage();
        sharePath = Utils.share(this, getString(R.string.blood_pressure));
    }



    @Override
    protected void onResume() {
        super.onResume();
    }

    String sharePath = "";

    private void deleteShareImage() {
        Utils.deleteShare(this, sharePath);
        sharePath = "";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the last share image when the screen is destroyed.
        deleteShareImage();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Device replies reach update only between onStart and onStop.
        SubObserver.getInstance().addObs(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        SubObserver.getInstance().delObs(this);

    }

    private void sendBloodMsg() {
        // Follow-up request sent after the device acknowledges the 03 02 switch command.
        byte[] msg = Tools.makeSend(new byte[]{0x02, 0x0C, 0x01});
        BleHandler.getInstance(getApplication()).sendMsg(msg);
    }

    public void sendMsgOpen() {
        // Live mode on uses command 03 02 with payload byte 01; sendMsgClose sends 00 instead.
        byte[] msg = Tools.makeSend(new byte[]{0x03, 0x02, 0x01, 0x01});

        BleHandler.getInstance(getApplication()).sendMsg(msg);
    }

    public void sendMsgClose() {
        byte[] msg = Tools.makeSend(new byte[]{0x03, 0x02, 0x01, 0x00});
        BleHandler.getInstance(getApplication()).sendMsg(msg);
    }

    private void sendBloodPressureCalibration() {
        // Values are cast to byte, so the device receives their low 8 bits; for example, 220 goes
        // out as 0xDC.
        byte[] msg = Tools.makeSend(new byte[]{0x03, 0x03, (byte) systolic, (byte) diastolic});
        BleHandler.getInstance(getApplication()).sendMsg(msg);
    }

    public void loadMsg() {
        // Reset per-day state so a reload never mixes days.
        slist.clear();
        maxinfo = null;
        mininfo = null;
        long time = System.currentTimeMillis();
        // Shift the current time by whole days; indexTime -2 formats the date two days back. The
        // yyyy-MM-dd string must match the stored rtimeFormat values for the query to find rows.
        time += 86400000 * indexTime;
        Date date = new Date(time);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String rtimeFormat = simpleDateFormat.format(date);
        timelal.setText(rtimeFormat);
        SQLiteDatabase db = DBHelper.getInstance(getApplication());
        Cursor cursor = db.rawQuery("select * from blood where rtimeFormat=? order by rtime asc",
                new String[]{rtimeFormat});

        while (cursor.moveToNext()) {
            BloodInfo info = new BloodInfo();
            info.setCursor(cursor);
            slist.add(info);
        }
        cursor.close();

        // Duplicates are removed and the list is re-sorted by the Tools helpers; slist now refers
        // to the list they return.
        slist =Tools.removeRealTimeBloodDuplicate(slist);
                //重新排下序列
        slist =Tools. sortListRTBlood(slist);


        Log.d("bloodsec", slist.size() + "");
        Iterator<BloodInfo> it = slist.iterator();
        while (it.hasNext()) {
            BloodInfo info = it.next();
            // Readings outside these bounds are discarded: SBP 40 to 160, DBP 70 to 250, and DBP
            // above SBP by 10 to 80. For example, SBP 80 with DBP 120 stays, while SBP 80 with DBP
            // 85 is dropped.
            if (info.SBP < 40 || info.SBP > 160 || info.DBP < 70 || info.DBP > 250 || info.DBP - info.SBP < 10 || info.DBP - info.SBP > 80) {
                it.remove();
            }
        }

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Horizontal slot per record for the TjMainView is the screen width minus 80 dp, split
        // into 24. A 1080 px screen at density 3 gives (1080 - 240) / 24 = 35 px.
        int width = dm.widthPixels - Tools.dip2px(getApplication(), 80);

        width /= 24;

        int index = 0;
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();

        int btime = -11;

        ArrayList<BloodPressureBean> xVals = new ArrayList<>();//K线


        // The chart ceiling starts at 150 and rises to the highest DBP plus 15; for example, DBP
        // 170 gives 185.
        int max = 150;
        for (int i = 0; i < this.slist.size(); i++) {
            BloodInfo info = this.slist.get(i);
            if (info.DBP + 15 > max) {
                max = info.DBP + 15;
            }
            // The highest and lowest records are ranked by DBP first, with SBP breaking ties.
            if (maxinfo == null) {
                maxinfo = info;
            } else {
                if (info.DBP > maxinfo.DBP) {
                    maxinfo = info;
                } else if (info.DBP == maxinfo.DBP && info.SBP > maxinfo.SBP) {
                    maxinfo = info;
                }
            }

            if (mininfo == null) {
                mininfo = info;
            } else {
                if (info.DBP < mininfo.DBP) {
                    mininfo = info;
                } else if (info.DBP == mininfo.DBP && info.SBP < mininfo.SBP) {
                    mininfo = info;
                }
            }

            Map<String, String> map = new HashMap<String, String>();
            // Each record gets x = slot width times its position, so with 35 px slots the third
            // record sits at 70.
            map.put("", (width * index) + "");
            map.put("", info.SBP + "");
            map.put("", info.DBP + "");
            index++;
            list.add(map);

            String[] timestrs = info.timeStr.split(":");
            // timeStr is split on colons and converted to minutes since midnight, so 08:30 becomes
            // 510. It must hold at least two numeric parts, or parsing throws.
            int minuteOfDay = Integer.parseInt(timestrs[0]) * 60 + Integer.parseInt(timestrs[1]);
            if (i > 0) {
                if (btime - minuteOfDay < 10) {
                    continue;
                }
            }
            // Adds a candle at that minute with DBP and SBP as its values; btime remembers the
            // minute last added.
            BloodPressureBean be = new BloodPressureBean(minuteOfDay, 0, 0, info.DBP, info.SBP, info.DBP, info.SBP);
            xVals.add(be);
            btime = minuteOfDay;

        }

        // With no valid readings, two placeholder candles at minute 0 and minute 1440 with -1
        // values keep the chart spanning a full day.
        if (xVals.size() == 0) {
            BloodPressureBean be = new BloodPressureBean(0, 0, 0, -1, -1, -1, -1);
            xVals.add(be);
            BloodPressureBean be2 = new BloodPressureBean(24 * 60, 0, 0, -1, -1, -1, -1);
            xVals.add(be2);
            max = 150;
        }

        CharUtil.getInstance().initBloodChart(BloodSecActivity.this, mChart, max, 0, xVals);

        // The header, TjMainView and list are refreshed after the chart, all from the same
        // filtered list and max.
        refHead();

        tjMainView4.refTTT((List) list, max);
        adapter.notifyDataSetChanged();
    }

    @SuppressLint("DefaultLocale")
    public void refHead() {

        TextView minblood = findViewById(R.id.minblood);
        TextView mintime = findViewById(R.id.mintime);
        TextView maxblood = findViewById(R.id.maxblood);
        TextView maxtime = findViewById(R.id.maxtime);
        // A day with no readings shows 0/0 and the time label without a value.
        if (mininfo == null) {
            minblood.setText("0/0");
            mintime.setText(String.format("", getString(R.string.time)));
        } else {
            // The header shows DBP before SBP for both extremes.
            minblood.setText(String.format("", mininfo.DBP, mininfo.SBP));
            mintime.setText(String.format("", getString(R.string.time), mininfo.timeStr));
        }

        if (maxinfo == null) {
            maxblood.setText("0/0");
            maxtime.setText(String.format("", getString(R.string.time)));
        } else {
            maxblood.setText(String.format("", maxinfo.DBP, maxinfo.SBP));
            maxtime.setText(String.format("", getString(R.string.time), maxinfo.timeStr));
        }
    }


}
