/*
 * Keeps its own copy of the candle entries plus the blood-pressure beans, and draws them on the
 * base Chart's axes. For each shown entry it draws a thin line from high to low and a six-dp-wide
 * bar between open and close. When a touch highlights an entry, refreshMarker passes the beans to
 * the marker.
 */
package com.zalderia.health.view.chart.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.zalderia.health.view.chart.data.CandleEntry;
import com.zalderia.health.view.chart.data.Entry;
import com.zalderia.health.view.chart.highlight.Highlight;
import com.zalderia.health.view.chart.klinechart.BloodPressureBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Candle chart of a day's blood pressure: at each reading's minute a bar from open to close and a
 * thin line from high to low.
 */
public class CandleStickChart extends Chart {
    private final List<CandleEntry> mEntries = new ArrayList<>();
    private List<BloodPressureBean> mBeans;
    private int mColor = 0xFF2D8CF0;

    public CandleStickChart(Context context) {
        super(context);
    }

    public CandleStickChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCandleData(List<CandleEntry> entries, List<BloodPressureBean> beans, int color) {
        mEntries.clear();
        mEntries.addAll(entries);
        mBeans = beans;
        mColor = color;
        // New data clears the highlight, since the old highlighted entry may not be among the new
        // entries.
        mHighlighted = null;
        invalidate();
    }

    @Override
    protected List<CandleEntry> getEntries() {
        return mEntries;
    }

    @Override
    protected void refreshMarker(Entry e, Highlight highlight) {
        mMarker.refreshContentBlood(e, highlight, mBeans);
    }

    @Override
    protected void drawData(Canvas canvas) {
        mPaint.setColor(mColor);
        float half = 3 * mDensity;
        for (CandleEntry e : mEntries) {
            // isShown skips entries below the y-axis bottom.
            if (!isShown(e)) {
                continue;
            }
            float x = getPixelX(e.getX());
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(mDensity);
            canvas.drawLine(x, getPixelY(e.getHigh()), x, getPixelY(e.getLow()), mPaint);
            mPaint.setStyle(Paint.Style.FILL);
            float top = getPixelY(Math.max(e.getOpen(), e.getClose()));
            float bottom = getPixelY(Math.min(e.getOpen(), e.getClose()));
            // The bar is at least one dp tall, so a reading whose open equals its close still
            // shows as a line.
            canvas.drawRect(x - half, top, x + half, Math.max(bottom, top + mDensity), mPaint);
        }
    }
}
