package com.zalderia.health.view.chart;

import android.content.Context;
import android.util.Log;

import com.zalderia.health.R;
import com.zalderia.health.view.chart.charts.CandleStickChart;
import com.zalderia.health.view.chart.charts.LineChart;
import com.zalderia.health.view.chart.data.CandleEntry;
import com.zalderia.health.view.chart.data.Entry;
import com.zalderia.health.view.chart.klinechart.BloodPressureBean;
import com.zalderia.health.view.chart.sleep.SleepInfo;
import com.zalderia.health.view.chart.temperature.TemperBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Sets up the screens' charts: turns their beans into entries, sets the axes and attaches a
 * MyMarkerView that shows the touched reading.
 */
public class CharUtil {
    private static final String TAG = "CharUtil";
    private static final int DAY = 24 * 60;
    // line colour by the type the callers pass: 1 heart, 2 temperature and blood sugar,
    // 3 respiratory rate, 4 SpO2, 5 HRV, 6 CVRR
    private static final int[] TYPE_COLORS = {0xFF2D8CF0, 0xFFE53935, 0xFFFF8A00, 0xFF26A69A, 0xFF1E88E5, 0xFF8E24AA, 0xFF6D4C41};
    private static final int SLEEP_COLOR = 0xFF5E35B1;
    private static final int BLOOD_COLOR = 0xFFD81B60;
    // levels of the sleep chart, as MyMarkerView reads them
    private static final int DEEP = 20;
    private static final int LIGHT = 10;
    private static CharUtil instance;

    /**
     * Created on first call without locking, so calls are expected from one thread.
     */
    public static CharUtil getInstance() {
        if (instance == null) {
            instance = new CharUtil();
        }
        return instance;
    }

    /**
     * A day line chart: x is the minute of the day (0..1440), y runs from yBottom to yTop.
     */
    public void initTempLineChart(Context context, LineChart chart, int yTop, int yBottom, List<TemperBean> points, int type) {
        List<Entry> entries = new ArrayList<>();
        for (TemperBean bean : points) {
            // Each bean becomes one entry at its minute, carrying its value and unit.
            Entry e = new Entry(bean.minute, bean.temper);
            e.unit = bean.unit;
            entries.add(e);
        }
        Log.d(TAG, "initTempLineChart type=" + type + " points=" + points.size() + " y=" + yBottom + ".." + yTop);
        chart.setXRange(0, DAY, 0);
        chart.setYRange(yBottom, yTop, true);
        // The marker gets only this chart's list, in the position for its kind; the other
        // positions are null.
        chart.setMarker(new MyMarkerView(context, R.layout.custom_marker_view, points, null, null, null));
        // A type outside 0..6 falls back to the colour at index 0.
        chart.setTemperData(entries, points, TYPE_COLORS[type >= 0 && type < TYPE_COLORS.length ? type : 0]);
    }

    /**
     * A night's sleep: x is minutes from the first segment's start (across midnight), one entry a
     * minute, at level 20 in deep sleep, 10 in light sleep and 0 between segments.
     */
    public void initSleepChart(Context context, LineChart chart, List<SleepInfo> infos) {
        List<Entry> entries = new ArrayList<>();
        // The first segment sets the start, so segments are expected in time order. An empty list
        // gives no entries and a full-day x range.
        int start = infos.isEmpty() ? 0 : infos.get(0).beginTime;
        int length = 0;
        for (SleepInfo info : infos) {
            // From a start of 1380 to an end of 420, the length is 420 - 1380 + 1440 = 480
            // minutes.
            length = Math.max(length, sinceStart(info.endTime, start));
        }
        // This costs minutes times segments: 480 minutes over 10 segments makes 4800 checks.
        for (int minute = 0; minute < length; minute++) {
            int level = 0;
            for (SleepInfo info : infos) {
                if (minute >= sinceStart(info.beginTime, start) && minute < sinceStart(info.endTime, start)) {
                    // Where segments overlap, the later one wins. Type 1 is deep sleep; any other
                    // type is light.
                    level = info.type == 1 ? DEEP : LIGHT;
                }
            }
            entries.add(new Entry(minute, level));
        }
        Log.d(TAG, "initSleepChart segments=" + infos.size() + " minutes=" + length);
        chart.setXRange(0, length > 0 ? length : DAY, start);
        // A top of 30 leaves room above the deep level of 20.
        chart.setYRange(0, DEEP + LIGHT, false);
        chart.setMarker(new MyMarkerView(context, R.layout.custom_marker_view, null, null, infos, null));
        chart.setSleepData(entries, infos, SLEEP_COLOR);
    }

    // minutes from start to a minute of the day, after midnight when it is earlier
    private static int sinceStart(int minuteOfDay, int start) {
        int m = minuteOfDay - start;
        // A minute earlier than the start counts as the next day: a start of 1380 and a minute of
        // 30 give 90.
        return m < 0 ? m + DAY : m;
    }

    /**
     * A day's blood pressure: one candle per reading at its minute, y from yBottom to yTop.
     */
    public void initBloodChart(Context context, CandleStickChart chart, int yTop, int yBottom, ArrayList<BloodPressureBean> beans) {
        List<CandleEntry> entries = new ArrayList<>();
        for (BloodPressureBean bean : beans) {
            CandleEntry e = new CandleEntry(bean.time, bean.high, bean.low, bean.open, bean.close,
                    String.format("%02d:%02d", bean.time / 60 % 24, bean.time % 60));
            e.setBlood(bean.maxtemper, bean.mintemper, bean.open, bean.close);
            entries.add(e);
        }
        Log.d(TAG, "initBloodChart readings=" + beans.size() + " y=" + yBottom + ".." + yTop);
        chart.setXRange(0, DAY, 0);
        chart.setYRange(yBottom, yTop, true);
        chart.setMarker(new MyMarkerView(context, R.layout.custom_marker_view, null, beans, null, null));
        chart.setCandleData(entries, beans, BLOOD_COLOR);
    }
}
