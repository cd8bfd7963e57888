package com.zalderia.health.view.chart.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.zalderia.health.view.chart.components.MarkerView;
import com.zalderia.health.view.chart.data.Entry;
import com.zalderia.health.view.chart.highlight.Highlight;
import com.zalderia.health.view.chart.utils.Utils;

import java.util.List;

/**
 * Base of the app's charts. It maps entries from the x range (minutes) and the y range given by
 * CharUtil onto its content area, draws the grid with time and value labels, and while a finger
 * is on it highlights the entry nearest to the finger and draws the marker over it.
 */
public abstract class Chart extends View {
    private static final String TAG = "Chart";
    /**
     * x is in minutes, so the default range 0..1440 covers one whole day.
     */
    protected float mXMin = 0;
    protected float mXMax = 24 * 60;
    protected float mYMin = 0;
    protected float mYMax = 100;
    // minute of the day at x = 0, for the time labels
    protected int mXLabelStart;
    protected boolean mDrawYLabels = true;
    protected MarkerView mMarker;
    protected Entry mHighlighted;
    protected final float mDensity;
    protected final RectF mContent = new RectF();
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        mGridPaint.setColor(0xFFE0E0E0);
        mGridPaint.setStrokeWidth(mDensity);
        mLabelPaint.setColor(0xFF888888);
        mLabelPaint.setTextSize(10 * mDensity);
    }

    /**
     * Only stores the values; nothing is redrawn until the next invalidate. Max must differ from
     * min, or getPixelX divides by zero.
     */
    public void setXRange(float min, float max, int labelStart) {
        mXMin = min;
        mXMax = max;
        mXLabelStart = labelStart;
    }

    /**
     * The content area is recomputed because the left margin depends on the value labels (32dp
     * with them, 8dp without). Nothing is redrawn here.
     */
    public void setYRange(float bottom, float top, boolean drawLabels) {
        mYMin = bottom;
        mYMax = top;
        mDrawYLabels = drawLabels;
        updateContent();
    }

    public void setMarker(MarkerView marker) {
        mMarker = marker;
        mHighlighted = null;
        marker.setChartView(this);
    }

    public float getPixelX(float x) {
        // Linear map. With range 0..1440 and content from 32 to 1032 px, minute 720 lands at 532.
        return mContent.left + (x - mXMin) / (mXMax - mXMin) * mContent.width();
    }

    public float getPixelY(float y) {
        // Inverted because screen y grows downward: mYMin sits on the bottom edge and mYMax on the
        // top edge.
        return mContent.bottom - (y - mYMin) / (mYMax - mYMin) * mContent.height();
    }

    /** The entries that the chart draws, sorted by x. */
    protected abstract List<? extends Entry> getEntries();

    protected abstract void drawData(Canvas canvas);

    /** Calls the marker hook that fits this chart's data. */
    protected abstract void refreshMarker(Entry e, Highlight highlight);

    /** Entries below the axis bottom are the callers' placeholders for an empty day. */
    protected boolean isShown(Entry e) {
        // Hidden entries are neither drawn nor highlighted.
        return e.getY() >= mYMin;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateContent();
    }

    // room for the value labels on the left and the time labels below
    private void updateContent() {
        // Before the first layout the size is 0 and this rect is inverted; onSizeChanged sets it
        // again.
        mContent.set((mDrawYLabels ? 32 : 8) * mDensity, 12 * mDensity, getWidth() - 12 * mDensity, getHeight() - 20 * mDensity);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i <= 4; i++) {
            float y = mContent.bottom - mContent.height() * i / 4;
            canvas.drawLine(mContent.left, y, mContent.right, y, mGridPaint);
            if (mDrawYLabels) {
                float value = mYMin + (mYMax - mYMin) * i / 4;
                // Ranges under 8 get one decimal: 35..40 in quarters gives 35.0, 36.3, 37.5, 38.8,
                // 40.0.
                String label = Utils.formatNumber(value, mYMax - mYMin < 8 ? 1 : 0, false);
                canvas.drawText(label, mContent.left - mLabelPaint.measureText(label) - 4 * mDensity, y + 4 * mDensity, mLabelPaint);
            }
            // Wraps past midnight. labelStart 1200 with range 0..720 gives 20:00 at the left, and
            // 1920 % 1440 = 480, 08:00, at the right.
            int minute = (int) (mXLabelStart + mXMin + (mXMax - mXMin) * i / 4) % (24 * 60);
            String time = String.format("%02d:%02d", minute / 60, minute % 60);
            // Each label moves left by i/4 of its width, so the first starts at the left edge and
            // the last ends at the right edge.
            float x = mContent.left + mContent.width() * i / 4 - mLabelPaint.measureText(time) * i / 4;
            canvas.drawText(time, x, mContent.bottom + 14 * mDensity, mLabelPaint);
        }
        int saveId = canvas.save();
        // Data outside the ranges is cut at the content edges instead of covering the labels.
        canvas.clipRect(mContent);
        drawData(canvas);
        canvas.restoreToCount(saveId);
        // Drawn after the clip is restored, so the marker may reach past the content area. This
        // changes mPaint, so subclasses set its colour and style before each use.
        if (mHighlighted != null) {
            float px = getPixelX(mHighlighted.getX());
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(mDensity);
            mPaint.setColor(0xFF9E9E9E);
            canvas.drawLine(px, mContent.top, px, mContent.bottom, mPaint);
            if (mMarker != null) {
                mMarker.draw(canvas, px, getPixelY(mHighlighted.getY()));
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            highlight(event.getX());
        }
        // Returning true keeps the MOVE events coming. Lifting the finger leaves the highlight in
        // place.
        return true;
    }

    /** Highlights the shown entry nearest to pixel x and fills the marker with it. */
    private void highlight(float px) {
        Entry nearest = null;
        float best = Float.MAX_VALUE;
        for (Entry e : getEntries()) {
            float d = Math.abs(getPixelX(e.getX()) - px);
            // The strict less-than keeps the first of two equally near entries.
            if (isShown(e) && d < best) {
                best = d;
                nearest = e;
            }
        }
        // Touching the same entry again causes no marker refresh and no redraw while the finger
        // moves within it.
        if (nearest == null || nearest == mHighlighted) {
            return;
        }
        mHighlighted = nearest;
        Log.d(TAG, "highlight x=" + nearest.getX() + " y=" + nearest.getY());
        if (mMarker != null) {
            refreshMarker(nearest, new Highlight(nearest.getX(), nearest.getY(), getPixelX(nearest.getX()), getPixelY(nearest.getY())));
        }
        invalidate();
    }
}
