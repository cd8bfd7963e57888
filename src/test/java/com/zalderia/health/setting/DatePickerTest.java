/*
 * Checks that the setting package's DatePicker keeps its three wheels inside the set range and
 * reports the chosen date zero-padded. The dialog's views are gathered by a depth-first walk. The
 * year wheel is turned through NumberPicker's internal setter so that its change listener fires as
 * it would for a user.
 */
package com.zalderia.health.setting;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DatePickerTest {

    /**
     * Collects every view of type in depth-first order, so the wheels come out in layout order; it
     * doesn't go inside a NumberPicker, so the wheels' own child views are not collected.
     */
    private static void find(View view, List<View> found, Class<?> type) {
        if (type.isInstance(view)) {
            found.add(view);
        }
        if (view instanceof ViewGroup && !(view instanceof NumberPicker)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), found, type);
            }
        }
    }

    private static List<String> shown(NumberPicker wheel) {
        return Arrays.asList(wheel.getDisplayedValues());
    }

    @Test
    public void wheelsStayInTheRangeAndTheListenerGetsThePaddedDate() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DatePicker picker = new DatePicker(activity);
        // With the range 2024-11-20 to 2025-01-05 and 2024-12-31 selected, the year wheel shows
        // 2024 and 2025, the month wheel 11 and 12, and the day wheel December's 31 days with 31
        // selected.
        picker.setRangeStart(2024, 11, 20);
        picker.setRangeEnd(2025, 1, 5);
        picker.setSelectedItem(2024, 12, 31);
        String[] picked = new String[3];
        picker.setOnDatePickListener((year, month, day) -> {
            picked[0] = year;
            picked[1] = month;
            picked[2] = day;
        });
        picker.show();
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        List<View> wheels = new ArrayList<>();
        find(root, wheels, NumberPicker.class);
        NumberPicker year = (NumberPicker) wheels.get(0);
        NumberPicker month = (NumberPicker) wheels.get(1);
        NumberPicker day = (NumberPicker) wheels.get(2);
        assertEquals(Arrays.asList("2024", "2025"), shown(year));
        assertEquals(Arrays.asList("11", "12"), shown(month));
        assertEquals(31, shown(day).size());
        assertEquals("31", shown(day).get(day.getValue()));

        // the user turns the year wheel to 2025: only January 1..5 are left
        ReflectionHelpers.callInstanceMethod(year, "setValueInternal", ClassParameter.from(int.class, 1), ClassParameter.from(boolean.class, true));
        assertEquals(Arrays.asList("01"), shown(month));
        assertEquals(Arrays.asList("01", "02", "03", "04", "05"), shown(day));

        List<View> texts = new ArrayList<>();
        find(root, texts, TextView.class);
        // The OK button is found by its text; the day wheel then sits on 05, the last day left in
        // the range.
        for (View text : texts) {
            if (activity.getString(android.R.string.ok).contentEquals(((TextView) text).getText())) {
                text.performClick();
            }
        }
        // Year, month and day reach the listener as strings, with month and day two digits long.
        assertEquals(Arrays.asList("2025", "01", "05"), Arrays.asList(picked));
    }
}
