/*
 * Lets the user set the latest period start date, the period length and the cycle length, then
 * stores them and passes them to BleHandler. onCreate builds the screen, init wires one listener
 * class to the three value fields and the done button, and initData loads stored values and moves
 * the start date forward by whole cycles. The pickers change only the working fields and their
 * labels. Nothing is saved or sent until done is pressed, which writes preferences, opens
 * FemalePhysiologicalCycleActivity, calls sendMenstrualCycle and closes this screen.
 */
package com.zalderia.health.setting.female_physiological_cycle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.addapp.pickers.common.LineConfig;
import cn.addapp.pickers.listeners.OnItemPickListener;
import cn.addapp.pickers.picker.SinglePicker;

import com.gyf.immersionbar.ImmersionBar;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.setting.DatePicker;
import com.zalderia.health.tools.BleHandler;
import com.zalderia.health.tools.NetTools;
import com.zalderia.health.tools.Tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FemalePhysiologicalCycleSetActivity extends BaseActivity {

    private TextView tv_date;
    private TextView tv_day;
    private TextView tv_cycle;
    /**
     * Working values shown on screen; the pickers change them and only the done button persists
     * them.
     */
    private int curr_day_value;
    private int curr_cycle_value;
    private String curr_date_value;

    /**
     * Backing list for the number picker, cleared and refilled on every show call.
     */
    private List<String> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_female_physiological_cycle_set);
        changeTitle(getString(R.string.female_physiological_cycle_set_title));
        showBack();
        // NetTools.isMecare selects the bar styling: dark icons through ImmersionBar, otherwise
        // Tools.setBarColor on the view with id view.
        if (NetTools.isMecare()) {
            ImmersionBar.with(this)
                    .statusBarDarkFont(true, 0.2f)
                    .navigationBarDarkIcon(true, 0.2f)
                    .init();
        } else {
            Tools.setBarColor(this, findViewById(R.id.view));
        }

        // init must run before initData, because initData writes into the TextViews that init
        // looks up.
        init();
        initData();
    }

    /**
     * One listener class serves all four views and branches on the clicked view id.
     */
    private class OnClickListenerImpl implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.female_physiological_cycle_date:
                    //日期选择器
                    showTimePicker(tv_date,curr_date_value);
                    break;
                case R.id.female_physiological_cycle_day:
                    // The range end is exclusive in show, so period length offers 3 to 7 days and
                    // cycle length offers 21 to 35 days.
                    show(3,8,curr_day_value,1);
                    break;
                case R.id.female_physiological_cycle_cycle:
                    show(21,36,curr_cycle_value,2);
                    break;
                case R.id.female_physiological_cycle_done:
                    // Saves under the same keys that initData reads, so reopening this screen
                    // starts from these values.
                    Tools.saveString("menstrual_date_value",curr_date_value,FemalePhysiologicalCycleSetActivity.this);
                    Tools.saveInt("menstrual_day_value",curr_day_value,FemalePhysiologicalCycleSetActivity.this);
                    Tools.saveInt("menstrual_cycle_value",curr_cycle_value,FemalePhysiologicalCycleSetActivity.this);
                    Tools.saveBoolean("is_menstrual_setting",true,FemalePhysiologicalCycleSetActivity.this);
                    startActivity(new Intent(FemalePhysiologicalCycleSetActivity.this,FemalePhysiologicalCycleActivity.class));
                    // sendMenstrualCycle reads the current fields, so it sends the values just
                    // saved; finish then removes this screen.
                    sendMenstrualCycle();
                    finish();
                    break;
            }
        }
    }

    private void init(){
        tv_date = findViewById(R.id.female_physiological_cycle_date);
        tv_day = findViewById(R.id.female_physiological_cycle_day);
        tv_cycle = findViewById(R.id.female_physiological_cycle_cycle);
        tv_date.setOnClickListener(new OnClickListenerImpl());
        tv_day.setOnClickListener(new OnClickListenerImpl());
        tv_cycle.setOnClickListener(new OnClickListenerImpl());
        findViewById(R.id.female_physiological_cycle_done).setOnClickListener(new OnClickListenerImpl());
    }

    private void initData(){
        // Defaults when nothing is stored: today as yyyy-MM-dd, a 5-day period and a 28-day cycle.
        curr_date_value = Tools.readString("menstrual_date_value",this,new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        curr_day_value = Tools.readInt("menstrual_day_value",this,5);
        curr_cycle_value = Tools.readInt("menstrual_cycle_value",this,28);

        // Steps forward from the stored start by whole cycles and keeps the last date before now.
        // Example: a start 60 days ago with a 28-day cycle gives candidates 60, 32 and 4 days ago,
        // all before now, so 4 days ago is kept, and the next one, 24 days ahead, ends the loop. A
        // future start keeps the stored value, and a parse failure is caught and keeps it too.
        try {
            boolean beforeNow = true;
            String startTime = curr_date_value;
            Date date = new SimpleDateFormat("yyyy-MM-dd").parse(startTime);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            while(beforeNow){
                Date startDate = new SimpleDateFormat("yyyy-MM-dd").parse(startTime);
                // Today's midnight is before the current moment, so a start that falls on today is
                // kept as current.
                if(startDate.before(new Date())){
                    curr_date_value = startTime;
                    calendar.add(Calendar.DATE, curr_cycle_value);
                    startTime = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
                }else{
                    beforeNow = false;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        tv_date.setText(curr_date_value);
        tv_day.setText(curr_day_value+getResources().getString(R.string.female_physiological_cycle_day_unit));
        tv_cycle.setText(curr_cycle_value+getResources().getString(R.string.female_physiological_cycle_day_unit));
    }

    public void sendMenstrualCycle(){
        try {
            // Parses the date as local midnight and converts it to whole seconds since the Unix
            // epoch, minus the fixed 946684800.
            Date startDate = new SimpleDateFormat("yyyy-MM-dd").parse(curr_date_value);
            long curr_date = (startDate.getTime()/1000)-946684800;
            // Fills bytes 0 to 7 and leaves bytes 8 to 12 at zero before the buffer goes through
            // Tools.makeSend.
            byte[] values = new byte[13];
            values[0] = 3;
            values[1] = 0x2a;
            // Bytes 2 to 5 hold the low 32 bits of the seconds value, least significant first:
            // 0x01020304 becomes 04, 03, 02, 01.
            values[2] = (byte) (curr_date & 0xFF);
            values[3] = (byte) ((curr_date >> 8) & 0xFF);
            values[4] = (byte) ((curr_date >> 16) & 0xFF);
            values[5] = (byte) ((curr_date >> 24) & 0xFF);
            // The period length and the cycle length take one byte each.
            values[6] = (byte) curr_day_value;
            values[7] = (byte) curr_cycle_value;
            values = Tools.makeSend(values);
            BleHandler.getInstance(getApplication()).sendMsg(values);
        }catch (Exception e){
            e.printStackTrace();
        }

    }


    /**
     * Builds a wheel of whole days from start up to end minus one. Type 1 edits the period length
     * and type 2 the cycle length; any other type leaves the title empty and ignores the pick.
     */
    private void show(int start,int end,int now,int type){
        String title = "";
        if(type==1){
            title = getResources().getString(R.string.female_physiological_cycle_day_title);
        }else if(type == 2){
            title = getResources().getString(R.string.female_physiological_cycle_cycle_title);
        }
        items.clear();
        for(int i=start;i<end;i++){
            items.add(i+" "+getResources().getString(R.string.female_physiological_cycle_day_unit));
        }
        SinglePicker picker = new SinglePicker<>(FemalePhysiologicalCycleSetActivity.this, items);
        picker.setCanLoop(false);
        picker.setTopBackgroundColor(0xFFEEEEEE);
        picker.setTopHeight(50);
        picker.setTopLineColor(0xFF33B5E5);
        picker.setTopLineHeight(1);
        picker.setTitleText(getString(R.string.pls_select)+title);
        picker.setTitleTextColor(0xFF999999);
        picker.setTitleTextSize(12);
        picker.setCancelTextColor(0xFF33B5E5);
        picker.setCancelTextSize(13);
        picker.setSubmitTextColor(0xFF33B5E5);
        picker.setSubmitTextSize(13);
        picker.setSelectedTextColor(0xFFEE0000);
        picker.setUnSelectedTextColor(0xFF999999);
        LineConfig config = new LineConfig();
        config.setColor(0xFFEE0000);//线颜色
        config.setAlpha(140);//线渐变
        config.setRatio(1.0f / 8.0f);//线比率
        picker.setLineConfig(config);
        picker.setItemWidth(200);
        picker.setBackgroundColor(0xFFE1E1E1);
        // The index counts from start, so a 5-day period in the 3 to 7 range preselects index 2.
        picker.setSelectedIndex(now-start);//index从0开始
        picker.setOnItemPickListener(new OnItemPickListener<String>() {
            @Override
            public void onItemPicked(int index, String item) {
                switch (type){
                    case 1:
                        // Reverses the preselect mapping: index 2 plus start 3 gives 5 days.
                        curr_day_value = index + start;
                        tv_day.setText(curr_day_value+getResources().getString(R.string.female_physiological_cycle_day_unit));
                        break;
                    case 2:
                        curr_cycle_value = index + start;
                        tv_cycle.setText(curr_cycle_value+getResources().getString(R.string.female_physiological_cycle_day_unit));
                        break;
                }

            }
        });
        picker.show();
    }

    /**
     * now_date must be yyyy-MM-dd, because its three dash-separated parts become the preselected
     * year, month and day.
     */
    private void showTimePicker(final TextView tv, String now_date) {
        String[] nowArr = now_date.split("-");
        Calendar todayCalendar = Calendar.getInstance();
        todayCalendar.setTime(new Date());
        DatePicker picker = new DatePicker(this);
        picker.setLabel(getString(R.string.date_year_unit),getString(R.string.date_month_unit),getString(R.string.date_day_unit));
        picker.setTitleText(getString(R.string.pls_select));
        picker.setCancelText(getString(R.string.cancel));
        picker.setSubmitText(getString(R.string.ok));
        picker.setContentPadding(15, 0);
        // Limits choices to the span from 35 days before today through today; the second add
        // brings the calendar back to today for the range end.
        todayCalendar.add(Calendar.DATE,-35);
        // Calendar months count from 0, hence the +1 for the picker.
        picker.setRangeStart(todayCalendar.get(Calendar.YEAR), todayCalendar.get(Calendar.MONTH)+1,todayCalendar.get(Calendar.DATE));
        todayCalendar.add(Calendar.DATE,35);
        picker.setRangeEnd(todayCalendar.get(Calendar.YEAR), todayCalendar.get(Calendar.MONTH)+1,todayCalendar.get(Calendar.DATE));
        picker.setSelectedItem(Integer.valueOf(nowArr[0]),Integer.valueOf(nowArr[1]),Integer.valueOf(nowArr[2]));
        picker.setOnDatePickListener(new DatePicker.OnDatePickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
                // Updates only the working field and its label; the done button is what saves it.
                curr_date_value = year + "-" + month + "-" + day;
                tv.setText(curr_date_value);
            }
        });
        picker.show();
    }
}
