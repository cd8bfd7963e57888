/*
 * Builds the centre of a wheel dialog from values set beforehand: setLabel and setSelectedItem
 * only store fields, and makeCenterView reads them when it creates the two wheels, so they take
 * effect only if called before the view is made. On submit, onSubmit reads both wheels' current
 * values, pads them to two digits, logs them and passes them to the listener, or reports nothing
 * if no listener is set.
 */
package com.zalderia.health.setting;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import cn.addapp.pickers.picker.WheelPicker;

/**
 * Time picker dialog: an hour wheel (0..23) and a minute wheel (0..59), both going round. On
 * submit the listener gets the time as "HH" and "mm".
 */
public class TimePicker extends WheelPicker {
    private static final String TAG = "TimePicker";
    private String hourLabel = "";
    private String minuteLabel = "";
    /**
     * Start positions of the two wheels; only makeCenterView reads them, so changing them after
     * the view exists moves nothing.
     */
    private int selectedHour;
    private int selectedMinute;
    private OnTimePickListener listener;
    private NumberPicker hourWheel;
    private NumberPicker minuteWheel;

    public interface OnTimePickListener {
        void onTimePicked(String hour, String minute);
    }

    public TimePicker(Activity activity) {
        super(activity);
    }

    public void setLabel(String hour, String minute) {
        hourLabel = hour;
        minuteLabel = minute;
    }

    public void setSelectedItem(int hour, int minute) {
        selectedHour = hour;
        selectedMinute = minute;
    }

    public void setOnTimePickListener(OnTimePickListener listener) {
        this.listener = listener;
    }

    @Override
    protected View makeCenterView() {
        LinearLayout row = new LinearLayout(activity);
        row.setGravity(Gravity.CENTER);
        hourWheel = wheel(numbers(24), selectedHour, true);
        minuteWheel = wheel(numbers(60), selectedMinute, true);
        row.addView(hourWheel);
        row.addView(text(hourLabel, 0xFF222222, 14));
        row.addView(minuteWheel);
        row.addView(text(minuteLabel, 0xFF222222, 14));
        return row;
    }

    @Override
    protected void onSubmit() {
        // Two-digit form of the wheel value, e.g. 7 becomes "07".
        String hour = String.format("%02d", hourWheel.getValue());
        String minute = String.format("%02d", minuteWheel.getValue());
        Log.d(TAG, "picked " + hour + ":" + minute);
        if (listener != null) {
            listener.onTimePicked(hour, minute);
        }
    }

    /**
     * Display strings from 00 up to count-1, e.g. numbers(3) gives 00, 01, 02, so an index into
     * the array equals the number it shows.
     */
    private static String[] numbers(int count) {
        String[] values = new String[count];
        for (int i = 0; i < count; i++) {
            values[i] = String.format("%02d", i);
        }
        return values;
    }
}
