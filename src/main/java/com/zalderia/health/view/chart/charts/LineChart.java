/*
 * Draws either readings or sleep on the base Chart's axes, depending on which setter ran last.
 * Each setter copies the entries and sorts them by x, clears the highlight, keeps its own list for
 * the marker and sets the other list to null. drawData and refreshMarker check whether sleep
 * segments are set, then choose either level bars with the sleep marker or a smoothed line with
 * dots and the reading marker.
 */
package com.zalderia.health.view.chart.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.zalderia.health.view.chart.CurveUtils;
import com.zalderia.health.view.chart.data.Entry;
import com.zalderia.health.view.chart.highlight.Highlight;
import com.zalderia.health.view.chart.sleep.SleepInfo;
import com.zalderia.health.view.chart.temperature.TemperBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Line chart of a day's readings: a smooth line (CurveUtils.pchip) through the points with a dot
 * on each; or, for sleep, bars that hold each level until the next entry (deep higher than light).
 */
public class LineChart extends Chart {
    private final List<Entry> mEntries = new ArrayList<>();
    private List<TemperBean> mTemperBeans;
    private List<SleepInfo> mSleepInfos;
    private int mColor = 0xFF2D8CF0;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Readings of a day: the marker gets the beans through refreshContentTemp. */
    public void setTemperData(List<Entry> entries, List<TemperBean> temperBeans, int color) {
        setEntries(entries, color);
        mTemperBeans = temperBeans;
        mSleepInfos = null;
    }

    /** Sleep levels by minute: the marker gets the segments through refreshContentSleep. */
    public void setSleepData(List<Entry> entries, List<SleepInfo> sleepInfos, int color) {
        setEntries(entries, color);
        mSleepInfos = sleepInfos;
        mTemperBeans = null;
    }

    private void setEntries(List<Entry> entries, int color) {
        mEntries.clear();
        mEntries.addAll(entries);
        // Sorting lets drawLevels treat neighbouring entries as consecutive, and lets linePath
        // test for strictly rising x.
        Collections.sort(mEntries, new Comparator<Entry>() {
            @Override
            public int compare(Entry a, Entry b) {
                return Float.compare(a.getX(), b.getX());
            }
        });
        mColor = color;
        mHighlighted = null;
        invalidate();
    }

    @Override
    protected List<Entry> getEntries() {
        return mEntries;
    }

    @Override
    protected void refreshMarker(Entry e, Highlight highlight) {
        if (mSleepInfos != null) {
            mMarker.refreshContentSleep(e, highlight, mSleepInfos);
        } else {
            mMarker.refreshContentTemp(e, highlight, mTemperBeans);
        }
    }

    @Override
    protected void drawData(Canvas canvas) {
        if (mSleepInfos != null) {
            drawLevels(canvas);
            return;
        }
        // Entries below the y-axis bottom are left out, so the line joins the shown readings on
        // either side of them.
        List<Entry> shown = new ArrayList<>();
        for (Entry e : mEntries) {
            if (isShown(e)) {
                shown.add(e);
            }
        }
        if (shown.isEmpty()) {
            return;
        }
        mPaint.setColor(mColor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2 * mDensity);
        canvas.drawPath(linePath(shown), mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        for (Entry e : shown) {
            canvas.drawCircle(getPixelX(e.getX()), getPixelY(e.getY()), 3 * mDensity, mPaint);
        }
    }

    /** A smooth line when there are three or more points at distinct x, else straight lines. */
    private Path linePath(List<Entry> shown) {
        Path path = new Path();
        int n = shown.size();
        double[] xs = new double[n];
        double[] ys = new double[n];
        boolean increasing = true;
        for (int i = 0; i < n; i++) {
            xs[i] = shown.get(i).getX();
            ys[i] = shown.get(i).getY();
            // A repeated or falling x turns increasing off, and the path then falls back to
            // straight segments.
            increasing &= i == 0 || xs[i] > xs[i - 1];
        }
        path.moveTo(getPixelX((float) xs[0]), getPixelY((float) ys[0]));
        if (n >= 3 && increasing) {
            // This takes about one sample every two dp across the span, with at least two samples;
            // a 300-pixel span at density 2 gives 75 samples.
            int m = Math.max(2, (int) ((getPixelX((float) xs[n - 1]) - getPixelX((float) xs[0])) / (2 * mDensity)));
            double[] at = new double[m];
            for (int j = 0; j < m; j++) {
                // The samples are evenly spaced from the first x to the last, so the curve starts
                // and ends on the first and last readings.
                at[j] = xs[0] + (xs[n - 1] - xs[0]) * j / (m - 1);
            }
            double[] values = CurveUtils.pchip(xs, ys, n, at, m);
            for (int j = 1; j < m; j++) {
                path.lineTo(getPixelX((float) at[j]), getPixelY((float) values[j]));
            }
        } else {
            // With one or two points, or with x not rising, straight segments join the readings; a
            // single point leaves only its dot.
            for (int i = 1; i < n; i++) {
                path.lineTo(getPixelX((float) xs[i]), getPixelY((float) ys[i]));
            }
        }
        return path;
    }

    /** One bar per run of equal level; level 0 (awake) is left empty. */
    private void drawLevels(Canvas canvas) {
        mPaint.setStyle(Paint.Style.FILL);
        int i = 0;
        while (i < mEntries.size()) {
            Entry first = mEntries.get(i);
            int j = i + 1;
            // j stops at the first entry whose level differs, so entries i to j-1 form one run;
            // levels 0,0,10,10,20 give runs [0,1], [2,3] and [4].
            while (j < mEntries.size() && mEntries.get(j).getY() == first.getY()) {
                j++;
            }
            // A run ends at the next run's x, and the last run gets one extra minute so its final
            // entry still has width.
            float end = j < mEntries.size() ? mEntries.get(j).getX() : mEntries.get(j - 1).getX() + 1;
            if (first.getY() > 0) {
                // deep sleep in the full colour, light sleep lighter
                mPaint.setColor(first.getY() >= 20 ? mColor : (mColor & 0x00FFFFFF) | 0x80000000);
                // Each bar reaches from its level down to the y-axis bottom, so deep sleep stands
                // taller than light sleep.
                canvas.drawRect(getPixelX(first.getX()), getPixelY(first.getY()), getPixelX(end), getPixelY(mYMin), mPaint);
            }
            i = j;
        }
    }
}
