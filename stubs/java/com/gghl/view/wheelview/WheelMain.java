package com.gghl.view.wheelview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the gghl wheel view (com.gghl.view.wheelview), never published to a registry. It
 * drives the hour and minute wheels of the app's timepicker layout (the first two NumberPickers
 * in it): initDateTimePicker puts them at a time, getTime reads back "hour:minute". The wheels'
 * text is a fortieth of the screen height.
 */
public class WheelMain {
    public Context context;
    public int screenheight;
    private final NumberPicker hour;
    private final NumberPicker minute;

    public WheelMain(View view) {
        List<NumberPicker> wheels = new ArrayList<>();
        find(view, wheels);
        hour = wheels.get(0);
        minute = wheels.get(1);
    }

    private static void find(View view, List<NumberPicker> wheels) {
        if (view instanceof NumberPicker) {
            wheels.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), wheels);
            }
        }
    }

    public void initDateTimePicker(int h, int m) {
        setUp(hour, 23, h);
        setUp(minute, 59, m);
    }

    private void setUp(NumberPicker wheel, int max, int value) {
        String[] values = new String[max + 1];
        for (int i = 0; i <= max; i++) {
            values[i] = String.format("%02d", i);
        }
        wheel.setMinValue(0);
        wheel.setMaxValue(max);
        wheel.setDisplayedValues(values);
        wheel.setValue(value);
        wheel.setWrapSelectorWheel(true);
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        if (screenheight > 0) {
            wheel.setTextSize(screenheight / 40f);
        }
    }

    public String getTime() {
        return hour.getValue() + ":" + minute.getValue();
    }
}
