package com.scwang.smartrefresh.layout;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SmartRefreshLayoutTest {

    /** A finger from the top of the layout down by dy pixels. */
    private static void pull(SmartRefreshLayout layout, int dy) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, 50, 10 + dy * i / 10f, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 50, 10 + dy, 0));
    }

    @Test
    public void onlyAPullPastTheHeaderRefreshesUntilFinished() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SmartRefreshLayout layout = new SmartRefreshLayout(activity);
        layout.addView(new ListView(activity));
        activity.setContentView(layout);
        int[] refreshes = {0};
        layout.setOnRefreshListener(refreshLayout -> refreshes[0]++);
        ShadowLooper.idleMainLooper();

        pull(layout, 60);
        assertEquals(0, refreshes[0]);
        assertFalse(layout.isRefreshing());

        pull(layout, 400);
        assertEquals(1, refreshes[0]);
        assertTrue(layout.isRefreshing());
        pull(layout, 400);
        assertEquals(1, refreshes[0]);

        layout.finishRefresh();
        assertFalse(layout.isRefreshing());
    }
}
