/*
 * Draws a grey full ring, then a blue arc clockwise from the top for progress out of a maximum
 * read once from the layout. setProgress stores the value and asks for a redraw.
 */
package com.zalderia.health.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zalderia.health.R;

/**
 * Ring progress: the arc is progress out of max (android:max in the layout, 100 by default).
 */
public class SimpleRoundProgress extends View {
    private final int mMax;
    private int mProgress;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();

    public SimpleRoundProgress(Context context) {
        this(context, null);
    }

    public SimpleRoundProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SimpleRoundProgress);
        // Without android:max in the layout the maximum is 100; the field is final, so it cannot
        // change after construction.
        mMax = a.getInt(R.styleable.SimpleRoundProgress_android_max, 100);
        a.recycle();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        // The stroke is a twelfth of the smaller side, and the oval is inset by it so the ring
        // stays inside the view.
        float stroke = size / 12;
        mOval.set((getWidth() - size) / 2 + stroke, (getHeight() - size) / 2 + stroke,
                (getWidth() + size) / 2 - stroke, (getHeight() + size) / 2 - stroke);
        mPaint.setStrokeWidth(stroke);
        mPaint.setColor(0xFFE8E8E8);
        canvas.drawArc(mOval, 0, 360, false, mPaint);
        mPaint.setColor(0xFF2D8CF0);
        // Progress above the maximum clamps to a full ring; with max 100, progress 30 gives a
        // 108-degree sweep.
        canvas.drawArc(mOval, -90, 360f * Math.min(mProgress, mMax) / mMax, false, mPaint);
    }
}
