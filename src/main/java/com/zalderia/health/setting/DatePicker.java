package com.zalderia.health.setting;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

import cn.addapp.pickers.picker.WheelPicker;

/**
 * Date picker dialog: year, month and day wheels kept inside the range start..end (the months of
 * the first and last year and the days of their months are cut to it). On submit the listener
 * gets the date as "yyyy", "MM" and "dd".
 */
public class DatePicker extends WheelPicker {
    private static final String TAG = "DatePicker";
    private String yearLabel = "";
    private String monthLabel = "";
    private String dayLabel = "";
    /**
     * Range bounds are inclusive {year, month 1-12, day}, and start must not be after end.
     */
    private int[] start = {1900, 1, 1};
    private int[] end = {2100, 12, 31};
    private int[] selected;
    private OnDatePickListener listener;
    private NumberPicker yearWheel;
    private NumberPicker monthWheel;
    private NumberPicker dayWheel;
    // the month and day last chosen, kept when the months or days of the wheels change
    private int month;
    private int day;

    public interface OnDatePickListener {
        void onDatePicked(String year, String month, String day);
    }

    public DatePicker(Activity activity) {
        super(activity);
        Calendar today = Calendar.getInstance();
        // Calendar.MONTH counts from 0. selected, start and end all hold months from 1.
        selected = new int[]{today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH)};
    }

    public void setLabel(String year, String month, String day) {
        yearLabel = year;
        monthLabel = month;
        dayLabel = day;
    }

    public void setRangeStart(int year, int month, int day) {
        start = new int[]{year, month, day};
    }

    public void setRangeEnd(int year, int month, int day) {
        end = new int[]{year, month, day};
    }

    public void setSelectedItem(int year, int month, int day) {
        selected = new int[]{year, month, day};
    }

    public void setOnDatePickListener(OnDatePickListener listener) {
        this.listener = listener;
    }

    @Override
    protected View makeCenterView() {
        LinearLayout row = new LinearLayout(activity);
        row.setGravity(Gravity.CENTER);
        // Wheel values are indices: selected 2024 with start 1900 is index 124.
        yearWheel = wheel(numbers(start[0], end[0]), selected[0] - start[0], false);
        // Month and day wheels start with one blank entry until setMonths fills them for the
        // chosen year.
        monthWheel = wheel(new String[]{""}, 0, false);
        dayWheel = wheel(new String[]{""}, 0, false);
        row.addView(yearWheel);
        row.addView(text(yearLabel, 0xFF222222, 14));
        row.addView(monthWheel);
        row.addView(text(monthLabel, 0xFF222222, 14));
        row.addView(dayWheel);
        row.addView(text(dayLabel, 0xFF222222, 14));
        month = selected[1];
        day = selected[2];
        setMonths();
        // A year change rebuilds months and days, because only the first and last years are cut.
        yearWheel.setOnValueChangedListener((wheel, oldIndex, newIndex) -> setMonths());
        monthWheel.setOnValueChangedListener((wheel, oldIndex, newIndex) -> {
            // Remembered before the days are rebuilt, so later year changes try to return to this
            // month.
            month = month();
            setDays();
        });
        dayWheel.setOnValueChangedListener((wheel, oldIndex, newIndex) -> day = day());
        return row;
    }

    @Override
    protected void onSubmit() {
        Log.d(TAG, "picked " + year() + "-" + month() + "-" + day());
        if (listener != null) {
            listener.onDatePicked(String.valueOf(year()), String.format("%02d", month()), String.format("%02d", day()));
        }
    }

    private int year() {
        // Each field is its first shown value plus the wheel index. With start 2020-03-15, year
        // 2020 and month index 2 give May.
        return start[0] + yearWheel.getValue();
    }

    private int firstMonth() {
        return year() == start[0] ? start[1] : 1;
    }

    private int month() {
        return firstMonth() + monthWheel.getValue();
    }

    private int firstDay() {
        // Days begin at start[2] only in the start month of the start year.
        return year() == start[0] && month() == start[1] ? start[2] : 1;
    }

    private int day() {
        return firstDay() + dayWheel.getValue();
    }

    /** The months of the chosen year within the range, at the month chosen (or the nearest). */
    private void setMonths() {
        int first = firstMonth();
        int last = year() == end[0] ? end[1] : 12;
        setValues(monthWheel, numbers(first, last));
        // The index is clamped to the list. Remembered month 2 in a start year beginning at 5
        // gives index 0 (May). Remembered 11 in an end year ending at 6 gives index 5 (June).
        monthWheel.setValue(Math.max(0, Math.min(month - first, last - first)));
        setDays();
    }

    /** The days of the chosen month within the range, at the day chosen (or the nearest). */
    private void setDays() {
        Calendar calendar = Calendar.getInstance();
        // Day 1 keeps a carried-over day such as 31 from rolling into the next month. February
        // 2024 then gives a maximum of 29.
        calendar.set(year(), month() - 1, 1);
        int first = firstDay();
        int last = year() == end[0] && month() == end[1] ? end[2] : calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        setValues(dayWheel, numbers(first, last));
        dayWheel.setValue(Math.max(0, Math.min(day - first, last - first)));
    }

    private static String[] numbers(int first, int last) {
        // At least one entry even when last is below first, so a wheel is never empty.
        String[] values = new String[Math.max(1, last - first + 1)];
        for (int i = 0; i < values.length; i++) {
            values[i] = String.format("%02d", first + i);
        }
        return values;
    }
}
