/*
 * Lets the user edit one alarm: hour and minute wheels, a repeat-days row that opens WeekActivity,
 * and a save action that hands the edited ClockInfo back to the calling screen. The ClockInfo
 * arrives in the "clockInfo" extra, or is created fresh, and is changed in place. The wheel
 * listeners write c_hour and c_min, onActivityResult writes valueArray, and the save click returns
 * the object together with the unchanged "index" extra through setResult.
 */
package com.zalderia.health.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.kankan.widget.OnWheelChangedListener;
import com.kankan.widget.OnWheelScrollListener;
import com.kankan.widget.WheelView;
import com.kankan.widget.adapters.ArrayWheelAdapter;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.action.MyOnClickListener;
import com.zalderia.health.model.ClockInfo;
import com.zalderia.health.tools.NetTools;
import com.zalderia.health.tools.Tools;

public class ClockMakeActivity extends BaseActivity {
    TextView repeattxt;
    TextView ltimetxt;
    /**
     * The one object that every listener edits and that save returns, so the values shown on
     * screen are the ones that get saved.
     */
    ClockInfo clockInfo;
    /**
     * Read from the "index" extra and -1 when the extra is missing; it is passed back unchanged so
     * the caller can match the result to its alarm slot, and it also picks the title text through
     * Tools.readColckTitle.
     */
    int index;

    /**
     * Shared by both wheels: while either wheel is being scrolled, its onChanged writes are
     * skipped and only the final position is stored when scrolling finishes.
     */
    private boolean scrolling = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clock_make);
        changeTitle(getString(R.string.set_alarm_clock));
        showBack();
        if(NetTools.isMecare()){
            ImmersionBar.with(this)
                    .statusBarDarkFont(true,0.2f)
                    .navigationBarDarkIcon(true,0.2f)
                    .init();

        }else {
            Tools.setBarColor(this,findViewById(R.id.view));
        }


        showRightText(getString(R.string.save), new MyOnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in  =new Intent();
                // Saving always marks the alarm as open, whatever its earlier state.
                clockInfo.t_open = true;
                in.putExtra("clockInfo",clockInfo);
                in.putExtra("index",index);
                setResult(RESULT_OK,in);
                finish();
            }
        });

        repeattxt  = findViewById(R.id.repeattxt);
        ltimetxt  = findViewById(R.id.ltimetxt);

        clockInfo = (ClockInfo) getIntent().getSerializableExtra("clockInfo");
        // Without the extra, a new ClockInfo with its default fields is edited instead.
        if(clockInfo == null){
            clockInfo = new ClockInfo();
        }
        index = getIntent().getIntExtra("index",-1);

        repeattxt.setText(Tools.weekname(clockInfo.valueArray,this));
        ltimetxt.setText(Tools.readColckTitle(this,index));

        WheelView hour = findViewById(R.id.hour);
        WheelView min = findViewById(R.id.min);

        // Labels "0" to "23" sit at positions equal to their values, so wheel positions and c_hour
        // map one to one; for example, c_hour 7 selects the row labelled "7".
        String hours[] = new String[24];
        for (int i = 0; i<24; i++)
        {
            hours[i] = (i+"");
        }

        // The 0 passed here is the currentValue that DateArrayAdapter highlights.
        DateArrayAdapter hourAdapter = new DateArrayAdapter(this, hours, 0);
        hour.setViewAdapter(hourAdapter);

        hour.setCurrentItem(clockInfo.c_hour);
        hour.addChangingListener(new OnWheelChangedListener() {

            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Steps that happen during a scroll are ignored; changes made outside a scroll are
                // written at once.
                if (!scrolling) {
                    clockInfo.c_hour = hour.getCurrentItem();
                }
            }
        });
        hour.addScrollingListener(new OnWheelScrollListener() {

            public void onScrollingStarted(WheelView wheel) {
                scrolling = true;
            }

            // Stores the position the wheel settles on, covering the steps skipped while scrolling
            // was true.
            public void onScrollingFinished(WheelView wheel) {
                scrolling = false;
                clockInfo.c_hour = hour.getCurrentItem();
            }
        });


        // Same one-to-one scheme as hours: labels "0" to "59" at positions equal to c_min.
        String mins[] = new String[60];
        for (int i = 0; i<60; i++)
        {
            mins[i] = (i+"");
        }
        DateArrayAdapter minAdapter = new DateArrayAdapter(this, mins,0);
        min.setViewAdapter(minAdapter);
        min.setCurrentItem(clockInfo.c_min);
        min.addChangingListener(new OnWheelChangedListener() {

            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (!scrolling) {
                    clockInfo.c_min = min.getCurrentItem();
                }
            }
        });
        min.addScrollingListener(new OnWheelScrollListener() {

            public void onScrollingStarted(WheelView wheel) {
                scrolling = true;

            }

            public void onScrollingFinished(WheelView wheel) {
                scrolling = false;
                clockInfo.c_min = min.getCurrentItem();
            }
        });



        LinearLayout find = findViewById(R.id.repeatview);
        find.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // Sends the current valueArray as "week" with request code 10; the edited string
                // comes back in onActivityResult.
                Intent intent = new Intent(ClockMakeActivity.this, WeekActivity.class);
                intent.putExtra("week",clockInfo.valueArray);
                startActivityForResult(intent,10);

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        // With no result data, the method returns before anything else runs, so
        // super.onActivityResult is not called either.
        if(result==null){
            return;
        }
        // Only resultCode is checked, not requestCode, so any RESULT_OK result carrying data
        // replaces valueArray with its "week" string and refreshes the repeat label.
        switch (resultCode) {
            case RESULT_OK:
                clockInfo.valueArray = result.getStringExtra("week");
                repeattxt.setText(Tools.weekname(clockInfo.valueArray,this));
                break;

            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode,
                result);
    }

    /**
     * Wheel adapter that sets the text size and font of each row and colours the row whose index
     * equals currentValue.
     */
    private class DateArrayAdapter extends ArrayWheelAdapter<String> {
        int currentValue;
        /**
         * Holds the index most recently passed to getItem, so that configureTextView can tell
         * which row it is styling.
         */
        int currentItem;

        public DateArrayAdapter(Context context, String[] items,int currentValue) {
            super(context, items);
            this.currentValue = currentValue;
            // 12 dp is converted to pixels so the wheel text has the same physical size on every
            // screen density.
            setTextSize(Tools.dip2px(ClockMakeActivity.this,12));
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            // currentItem was set in getItem just before the base adapter built this row; with
            // currentValue 0, as passed here, only row "0" gets the colour.
            if (currentItem == currentValue) {
                view.setTextColor(0xFF0000F0);
            }
            view.setTypeface(Typeface.SANS_SERIF);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            // Has to be set before the super call, because the row is built and styled inside that
            // call.
            currentItem = index;
            return super.getItem(index, cachedView, parent);
        }


    }
}
