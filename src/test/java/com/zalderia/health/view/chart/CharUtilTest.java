package com.zalderia.health.view.chart;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zalderia.health.R;
import com.zalderia.health.view.chart.charts.CandleStickChart;
import com.zalderia.health.view.chart.charts.Chart;
import com.zalderia.health.view.chart.charts.LineChart;
import com.zalderia.health.view.chart.klinechart.BloodPressureBean;
import com.zalderia.health.view.chart.sleep.SleepInfo;
import com.zalderia.health.view.chart.temperature.TemperBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CharUtilTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static <T extends Chart> T laidOut(T chart) {
        chart.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 400, 200);
        return chart;
    }

    /** Touches the chart at the pixel of x and gives the marker's text. */
    private static String touch(Chart chart, float x) {
        long now = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, chart.getPixelX(x), 100, 0));
        View marker = ReflectionHelpers.getField(chart, "mMarker");
        return ((TextView) marker.findViewById(R.id.tvContent)).getText().toString();
    }

    @Test
    public void dayLineChartScalesMinutesAndValuesAndMarksTheTouchedReading() {
        LineChart chart = laidOut(new LineChart(context));
        TemperBean morning = new TemperBean(36.5f, 8 * 60 + 30);
        morning.unit = "℃";
        CharUtil.getInstance().initTempLineChart(context, chart, 40, 30, Arrays.asList(new TemperBean(37.2f, 14 * 60, "℃"), morning), 2);

        // content area: 32 px of value labels on the left, 12 on the right, 12 above, 20 below
        assertEquals(32, chart.getPixelX(0), 0.01);
        assertEquals(388, chart.getPixelX(24 * 60), 0.01);
        assertEquals(180, chart.getPixelY(30), 0.01);
        assertEquals(12, chart.getPixelY(40), 0.01);
        assertEquals(96, chart.getPixelY(35), 0.01);

        assertEquals("08:30 36.5℃", touch(chart, 8 * 60 + 40));
        assertEquals("14:00 37.2℃", touch(chart, 13 * 60));
    }

    @Test
    public void sleepChartCrossesMidnightAndTellsDeepLightAndAwake() {
        LineChart chart = laidOut(new LineChart(context));
        CharUtil.getInstance().initSleepChart(context, chart, Arrays.asList(
                sleep("23:00", "00:30", 0), sleep("00:30", "02:00", 1), sleep("02:30", "03:00", 0)));

        assertEquals("23:00-00:30 " + context.getString(R.string.light_sleep), touch(chart, 20));
        assertEquals("00:30-02:00 " + context.getString(R.string.deep_sleep), touch(chart, 100));
        assertEquals("02:00-02:30 " + context.getString(R.string.wakening), touch(chart, 200));
    }

    private static SleepInfo sleep(String begin, String end, int type) {
        SleepInfo info = new SleepInfo();
        info.beginTimes = begin;
        info.endTimes = end;
        info.beginTime = Integer.parseInt(begin.substring(0, 2)) * 60 + Integer.parseInt(begin.substring(3));
        info.endTime = Integer.parseInt(end.substring(0, 2)) * 60 + Integer.parseInt(end.substring(3));
        info.type = type;
        return info;
    }

    @Test
    public void bloodChartMarksReadingsButNotTheEmptyDayPlaceholders() {
        CandleStickChart chart = laidOut(new CandleStickChart(context));
        ArrayList<BloodPressureBean> beans = new ArrayList<>(Arrays.asList(
                new BloodPressureBean(0, 0, 0, -1, -1, -1, -1), new BloodPressureBean(8 * 60 + 30, 0, 0, 120, 80, 120, 80)));
        CharUtil.getInstance().initBloodChart(context, chart, 150, 0, beans);

        assertEquals(chart.getPixelY(75), chart.getPixelY(0) / 2 + chart.getPixelY(150) / 2, 0.01);
        assertEquals("08:30  80/120", touch(chart, 0));
    }
}
