package com.zalderia.health.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.zalderia.health.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SwitchButtonTest {

    @Test
    public void aTapTogglesAndTellsTheNewStateButSettingItDoesNot() {
        SwitchButton button = new SwitchButton(RuntimeEnvironment.getApplication());
        List<Boolean> told = new ArrayList<>();
        button.setOnChangeListener((sb, state) -> told.add(sb.ismSwitchOn() == state ? state : null));
        button.setmSwitchOn(true);
        assertTrue(told.isEmpty());
        button.performClick();
        button.performClick();
        assertEquals(Arrays.asList(false, true), told);
        assertTrue(button.ismSwitchOn());
    }

    @Test
    public void theDayChartsOfALayoutDraw() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AttributeSet attrs = Robolectric.buildAttributeSet().build();
        for (LinearLayout chart : new LinearLayout[]{new TjqView(activity, attrs), new TjzView(activity, attrs)}) {
            chart.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
            chart.layout(0, 0, 300, 200);
            chart.draw(new Canvas(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888)));
        }
    }

    @Test
    public void aShareOptionIsToldToTheListenerThePopupOpensWith() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PopShareView share = new PopShareView(activity);
        List<Integer> told = new ArrayList<>();
        share.showPopupWindow(activity.getWindow().getDecorView(), told::add);
        share.getContentView().findViewById(R.id.btn3).performClick();
        assertEquals(Arrays.asList(3), told);
        assertFalse(share.isShowing());
    }
}
