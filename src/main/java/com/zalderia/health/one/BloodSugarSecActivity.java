/*
 * Shows one day of stored blood sugar readings as a line chart with a newest-first list below it,
 * and sends blood sugar calibration commands to the device over BLE. loadMsg rebuilds both views
 * from the spo2 table for the day chosen by indexTime, which the left and right arrows step back
 * and forward. Calibration uses a single-value wheel dialog or a two-point wheel dialog, chosen by
 * the stored "bloodSugarVersion" preference. Device replies arrive through update() only between
 * onStart and onStop; in the two-point flow the reply to the first point triggers sending the
 * second.
 */
package com.zalderia.health.one;

import android.database.Cursor;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gyf.immersionbar.ImmersionBar;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.action.MyOnClickListener;
import com.zalderia.health.adapter.BloodSugarAdapter;
import com.zalderia.health.model.Spo2Info;
import com.zalderia.health.observer.SubObserver;
import com.zalderia.health.tools.BleHandler;
import com.zalderia.health.tools.DBHelper;
import com.zalderia.health.tools.SPUtils;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.tools.Utils;
import com.zalderia.health.view.chart.CharUtil;
import com.zalderia.health.view.chart.charts.LineChart;
import com.zalderia.health.view.chart.temperature.TemperBean;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import jsc.kit.wheel.base.WheelItem;
import jsc.kit.wheel.dialog.ColumnWheelDialog;

public class BloodSugarSecActivity extends BaseActivity implements Observer {

    /**
     * Readings kept for the selected day in ascending time order; loadMsg rebuilds it from scratch
     * on each call.
     */
    List<Spo2Info> slist = new ArrayList<>();
    /**
     * Same readings in reverse order, newest first; the adapter holds this exact list object, so
     * it is refilled in place and never replaced.
     */
    List<Spo2Info> slist_2 = new ArrayList<>();

    private BloodSugarAdapter adapter;

    private LineChart mLineChart;
    private TextView timelal;
    /**
     * Day offset from today: 0 is today and -1 is yesterday. It never goes above 0 because the
     * right arrow refuses to step past today.
     */
    long indexTime = 0;//时间偏移量

    /**
     * Value last chosen for, or saved after, a successful single-value calibration; it is sent as
     * one byte and used to preselect the dialog wheels.
     */
    private int blood_sugar_integer;//血糖校准，整数部分
    private int blood_sugar_float;//血糖校准，小数部分
    /**
     * Two-point calibration pair in mmol-style units such as 4.0 and 5.0; it is saved only after
     * the device acknowledges both points.
     */
    private float blood_sugar_before;//血糖校准前
    private float blood_sugar_after;//血糖校准后

    /**
     * Path of the last image made by Share, kept so it can be deleted before the next share and
     * when the activity is destroyed.
     */
    String sharePath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cvrr_sec);
        // changeTitle runs first because it calls getBar, which looks up the bar; showBack and the
        // later bar calls read it without that lookup.
        changeTitle(getString(R.string.blood_sugar));
        showBack();
        findViews();
        ImmersionBar.with(this)
                .statusBarDarkFont(true, 0.2f)
                .navigationBarDarkIcon(true, 0.2f)
                .init();

        bar.setBackgroundColor(getColor(R.color.home_mode_title_bg));
        bar.setTitleColor(getResources().getColor(R.color.home_mode_title_color,null));
        bar.setLeftBtnImage(R.mipmap.backbtn2);
    }

    private void findViews() {
        ListView listview = findViewById(R.id.listview);

        adapter = new BloodSugarAdapter(_context, slist_2);
        listview.setAdapter(adapter);

        View head = getLayoutInflater().inflate(R.layout.head_blood_sugar_sec, null);
        listview.addHeaderView(head);

        mLineChart = head.findViewById(R.id.line_chart);
        // While a finger is on the chart, the ListView is told not to intercept, so horizontal
        // chart drags are not taken as list scrolls; lifting the finger hands scrolling back.
        // Returning false lets the chart still handle the event.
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

        // Defaults 4 and 5 preselect 4 on the integer wheel and 5 on the decimal wheel when
        // nothing has been saved.
        blood_sugar_integer = Tools.readInt("blood_sugar_integer", getApplicationContext(), 4);
        blood_sugar_float = Tools.readInt("blood_sugar_float", getApplicationContext(), 5);

        // Defaults 4 and 5 become 4.0 and 5.0, which showNewDialog maps to wheel index 10 on both
        // wheels.
        blood_sugar_before = Tools.readFloat("blood_sugar_before", getApplicationContext(), 4);
        blood_sugar_after = Tools.readFloat("blood_sugar_after", getApplicationContext(), 5);

        setListener(head.findViewById(R.id.blood_sugar_calibration_tv));

        timelal = findViewById(R.id.timelal);

        ImageView letfBtn = findViewById(R.id.letfBtn);
        ImageView rightBtn = findViewById(R.id.rightBtn);
        // Stepping back always re-enables the right arrow image, because there is now at least one
        // later day to go to.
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
                // Already on today, so nothing later can be shown.
                if (indexTime == 0) {
                    return;
                }

                indexTime++;

                // Back on today: show the disabled right arrow image again.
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
            public void onClick(View view) {
                Share();
            }
        });
    }

    private void setListener(View view) {
        //血糖校准
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored version "0.0", or no stored value, selects the single-value dialog; any
                // other value selects the two-point dialog.
                if ("0.0".equals(SPUtils.get(BloodSugarSecActivity.this, "bloodSugarVersion", "0.0"))) {
                    showDialog();
                } else {
                    showNewDialog();
                }
            }
        });
    }

    public void Share() {
        deleteShareImage();
        sharePath = Utils.share(this, getString(R.string.blood_sugar));
    }

    private void deleteShareImage() {
        Utils.deleteShare(this, sharePath);
        sharePath = "";
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only while the activity is started, so calibration replies that arrive while
        // it is in the background are not handled here.
        SubObserver.getInstance().addObs(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        SubObserver.getInstance().delObs(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        deleteShareImage();
    }

    /**
     * Rebuilds the chart and the list for the day indexTime points to, e.g. indexTime -1 moves the
     * current time back 86,400,000 ms and queries yesterday's "yyyy-MM-dd" string.
     */
    private void loadMsg() {
        slist.clear();
        slist_2.clear();

        Date date = new Date();
        date = new Date(date.getTime() + indexTime * 86400000L);
        String mdate = new SimpleDateFormat("yyyy-MM-dd").format(date);
        timelal.setText(mdate);

        Cursor c = DBHelper.getInstance(this).rawQuery("select * from spo2 where stimeFormat=? order by stime asc", new String[]{mdate});
        while (c.moveToNext()) {
            Spo2Info spo2Info = new Spo2Info();
            spo2Info.setCursor(c);
            // Stored values are tenths of a unit, so only readings from 2.0 to 33.0 are kept;
            // anything outside that range is dropped.
            if (spo2Info.bloodSugar >= 20 && spo2Info.bloodSugar <= 330) {
                slist.add(spo2Info);
            }
        }
        c.close();

        slist = Tools.removeRealTimeBloodOxygenDuplicate(slist);

        List<TemperBean> mDatas = new ArrayList<>();
        // Starts inverted so the first reading sets the axis: one reading of 5.6 gives maxValue
        // (int)8.6 = 8 and minValue (int)3.6 = 3, and later readings only widen the range.
        int maxValue = 0;
        int minValue = 40;

        for (Spo2Info mSpo2Info : slist) {
            // Converts tenths to units rounded half-up to one decimal, e.g. 56 becomes 5.6.
            BigDecimal b = new BigDecimal(mSpo2Info.bloodSugar / 10f);
            float sugar = b.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
            if (sugar > 0) {
                if (maxValue < sugar + 3) maxValue = (int) (sugar + 3);
                if (minValue > sugar - 2) minValue = (int) (sugar - 2);
            }
            // The x value is minutes since midnight taken from the "HH:mm" time string, e.g.
            // "08:30" gives 8 * 60 + 30 = 510.
            mDatas.add(new TemperBean(sugar, Integer.parseInt(mSpo2Info.timeStr.split(":")[0]) * 60 + Integer.parseInt(mSpo2Info.timeStr.split(":")[1])));
            mDatas.get(mDatas.size() - 1).unit = getString(R.string.home_blood_sugar_unit);
        }
        // With no readings, two points at -100 spanning minute 0 to 1440 still draw a full-day x
        // axis on a 0 to 40 scale, with the points below the visible range.
        if (mDatas.size() == 0) {
            mDatas.add(new TemperBean(-100, 0));
            mDatas.add(new TemperBean(-100, 1440));
            maxValue = 40;
            minValue = 0;
        }

       CharUtil.getInstance().initTempLineChart(this, mLineChart, maxValue, minValue, mDatas, 2);

        // Copies slist in reverse so the list shows the newest reading first while the chart keeps
        // ascending time.
        for (int i = slist.size() - 1; i >= 0; i--) {
            slist_2.add(slist.get(i));
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void getBar() {
        // Lazily finds the navigation bar, so repeated calls reuse the same view.
        if (bar == null) {
            bar = findViewById(R.id.navigationbar);
        }
    }

    @Override
    public void changeTitle(String str) {
        getBar();
        bar.setTitle(str);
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
    public void showBack(MyOnClickListener listener) {
        bar.showLeftbtn(0);
        bar.setLeftOnClickListener(listener);
    }

    @Override
    public void showRightText(String text, MyOnClickListener listener) {
        bar.setRightText(text);
        bar.setRight1OnClickListener(listener);
    }

    @Override
    public void setRightEnable(boolean enabled) {
        bar.setRightEnable(enabled);
    }

    @Override
    public void backAction() {
        finish();
    }

    /******************************血糖校准*******************************/
    private ColumnWheelDialog showDialog() {
        // Single-value calibration: only the first two of the five wheels carry choices (integer 3
        // to 19 and decimal 0 to 9); the rest hold a single 0.
        final ColumnWheelDialog dialog = new ColumnWheelDialog<WheelItem, WheelItem, WheelItem, WheelItem, WheelItem>(this);
        dialog.show();
        dialog.setTextSize(16 * getResources().getDisplayMetrics().density);
        dialog.setItemVerticalSpace((int) (25 * getResources().getDisplayMetrics().density));
        dialog.setTitle(getString(R.string.pls_select));
        dialog.setCancelButton(getString(R.string.cancel), null);
        dialog.setUnit("", "", "", "", "");
        dialog.setOKButton(getString(R.string.ok), new ColumnWheelDialog.OnClickCallBack<WheelItem, WheelItem, WheelItem, WheelItem, WheelItem>() {

            @Override
            public boolean callBack(View v, WheelItem year, WheelItem month, WheelItem day, WheelItem hour, WheelItem minute) {
                // Wheel text is the plain number made by initItems, so parseInt gives the picked
                // value directly.
                blood_sugar_integer = Integer.parseInt(year.getShowText());
                blood_sugar_float = Integer.parseInt(month.getShowText());

                sendBloodSugarCalibration();
                return false;
            }
        });

        dialog.setItems(initItems(3, 19), initItems(0, 9), initItems(0, 0), initItems(0, 0), initItems(0, 0));
        // The integer wheel starts at 3, so a saved value of 4 sits at index 1; the decimal wheel
        // starts at 0, so its value is its index.
        dialog.setSelected(blood_sugar_integer - 3, blood_sugar_float, 0, 0, 0);
        return dialog;
    }

    /**
     * Builds one item per integer from min to max inclusive, e.g. (3, 19) gives 17 items "3" to
     * "19".
     */
    private WheelItem[] initItems(int min, int max) {
        WheelItem[] items = new WheelItem[(max - min) + 1];
        for (int i = min; i <= max; i++) {
            items[i - min] = new WheelItem("" + i);
        }
        return items;
    }

    private void sendBloodSugarCalibration() {
        //发送校准指令
        byte[] bytes = new byte[]{0x03, 0x31, (byte) blood_sugar_integer, (byte) blood_sugar_float, 0x00};
        byte[] sendMsg = Tools.makeSend(bytes);
        BleHandler.getInstance(getApplication()).sendMsg(sendMsg);
    }
    /******************************血糖校准*******************************/

    /******************************新血糖校准*******************************/
    private ColumnWheelDialog showNewDialog() {
        // Two-point calibration: the first wheel picks the lower point from 3.0 to 19.0 and the
        // second the higher point from 4.0 to 20.0, in steps of 0.1.
        final ColumnWheelDialog dialog = new ColumnWheelDialog<WheelItem, WheelItem, WheelItem, WheelItem, WheelItem>(this);
        dialog.show();
        dialog.setTextSize(16 * getResources().getDisplayMetrics().density);
        dialog.setItemVerticalSpace((int) (25 * getResources().getDisplayMetrics().density));
        dialog.setTitle(getString(R.string.pls_select));
        dialog.setCancelButton(getString(R.string.cancel), null);
        dialog.setUnit(getString(R.string.health_blood_sugar_calibration_type1), getString(R.string.health_blood_sugar_calibration_type2),"", "", "", false);
        dialog.setOKButton(getString(R.string.ok), new ColumnWheelDialog.OnClickCallBack<WheelItem, WheelItem, WheelItem, WheelItem, WheelItem>() {

            @Override
            public boolean callBack(View v, WheelItem year, WheelItem month, WheelItem day, WheelItem hour, WheelItem minute) {
                blood_sugar_before = Float.parseFloat(year.getShowText());
                blood_sugar_after = Float.parseFloat(month.getShowText());

                // The second point must be at least 1.0 above the first; otherwise nothing is sent
                // and an error toast is shown.
                if ((blood_sugar_after - blood_sugar_before) < 1) {
                    Toast.makeText(BloodSugarSecActivity.this, getString(R.string.health_blood_sugar_calibration_error), Toast.LENGTH_LONG).show();
                } else {
                    // Resets the point counter so the first reply is treated as the answer to the
                    // lower point.
                    calibrationPoint = 0;
                    sendNewBloodSugarCalibration(blood_sugar_before);
                }
                return false;
            }
        });

        dialog.setItems(newInitItems(30, 190), newInitItems(40, 200), newInitItems(0, 0), newInitItems(0, 0), newInitItems(0, 0));
        // Maps a value to its wheel index through tenths, e.g. before 4.0 becomes 40 - 30 = index
        // 10 and after 5.0 becomes 50 - 40 = index 10.
        dialog.setSelected((int) (blood_sugar_before * 10) - 30, (int) (blood_sugar_after * 10) - 40, 0, 0, 0);
        return dialog;
    }

    /**
     * Builds items in tenths from min to max inclusive, e.g. (30, 190) gives "3.0" to "19.0", 161
     * items.
     */
    private WheelItem[] newInitItems(int min, int max) {
        WheelItem[] items = new WheelItem[(max - min) + 1];
        for (int i = min; i <= max; i++) {
            items[i - min] = new WheelItem("" + i / 10f);
        }
        return items;
    }


    /**
     * Tells update which point the next success reply answers: 0 for the lower point and 1 for the
     * higher point.
     */
    private int calibrationPoint=0;//每次校准两个点 0：前点  1：后点
    private void sendNewBloodSugarCalibration(float value) {
        //发送校准指令
        byte[] bytes = new byte[]{0x03, 0x31, (byte) value, (byte) ((int) (value * 10) % 10), (byte) calibrationPoint};
        byte[] sendMsg = Tools.makeSend(bytes);
        BleHandler.getInstance(getApplication()).sendMsg(sendMsg);
    }
    /******************************新血糖校准*******************************/

    @Override
    public void update(Observable o, Object arg) {
        // Only messages with key 1 carry a device reply in "smsg"; 3 and 49 (0x31) match the
        // command bytes of both calibration commands.
        Map<String, Object> map = (Map<String, Object>) arg;
        if (Integer.parseInt(map.get("key").toString()) == 1) {
            byte[] reply = (byte[]) map.get("smsg");
            if ((reply[0] == 3) && (reply[1] == 49)) {
                // The status byte is at index 4, so shorter replies are ignored.
                if (reply.length < 5) return;

                    // A status other than 0 or 1 shows no toast and saves nothing.
                    switch (reply[4]) {
                        case 0://成功
                            // The preference is read again at reply time, so the stored version
                            // chooses what is saved here.
                            if ("0.0".equals(SPUtils.get(BloodSugarSecActivity.this, "bloodSugarVersion", "0.0"))) {
                                Tools.saveInt("blood_sugar_integer", blood_sugar_integer, getApplicationContext());
                                Tools.saveInt("blood_sugar_float", blood_sugar_float, getApplicationContext());
                            } else {//新发两次校准指令
                                // In the new flow a success reply to the first point (point 0) is
                                // what triggers sending the second point; returning here keeps the
                                // success toast and the saved values until both points have been
                                // acknowledged.
                                if(calibrationPoint==0){
                                    calibrationPoint=1;
                                    sendNewBloodSugarCalibration(blood_sugar_after);
                                    return;
                                }
                                // Reached only after the second point is acknowledged, so both
                                // values are saved together.
                                Tools.saveFloat("blood_sugar_before", blood_sugar_before, getApplicationContext());
                                Tools.saveFloat("blood_sugar_after", blood_sugar_after, getApplicationContext());
                            }
                            Toast.makeText(this, getString(R.string.calibration_success), Toast.LENGTH_SHORT).show();
                            break;
                        case 1://参数错误
                            Toast.makeText(this, getString(R.string.calibration_failed_params_error), Toast.LENGTH_SHORT).show();
                            break;
                    }

            }
        }
    }
}
