/*
 * Draws a grey full circle, then an orange arc clockwise from the top for the share of the goal
 * reached, then the step count with "/goal" under it. All of it sits in the largest square centred
 * in the view. Each setter stores its value and asks for a redraw.
 */
package com.zalderia.health.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Step ring: the arc is the share of the step goal walked, with the steps written in the middle
 * and the goal under them.
 */
public class CircleProgress extends View {
    private int mTargetStep;
    private int mValue;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();

    public CircleProgress(Context context) {
        this(context, null);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Centre alignment makes the x passed to drawText the middle of the text, so both lines
        // are centred on the view.
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTargetStep(int targetStep) {
        mTargetStep = targetStep;
        invalidate();
    }

    public void setValue(int value) {
        mValue = value;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 14;
        // The oval is inset by a whole stroke width, and the stroke straddles the oval's edge, so
        // the ring stays inside the view.
        mOval.set((getWidth() - size) / 2 + stroke, (getHeight() - size) / 2 + stroke,
                (getWidth() + size) / 2 - stroke, (getHeight() + size) / 2 - stroke);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(0xFFE8E8E8);
        canvas.drawArc(mOval, 0, 360, false, mPaint);
        mPaint.setColor(0xFFFF8A00);
        // A zero or negative goal draws no arc, and steps past the goal clamp to a full ring; 6000
        // of 8000 gives 0.75, a 270-degree sweep.
        float share = mTargetStep > 0 ? Math.min(1f, mValue / (float) mTargetStep) : 0;
        canvas.drawArc(mOval, -90, 360 * share, false, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0xFF222222);
        mPaint.setTextSize(size / 6);
        canvas.drawText(String.valueOf(mValue), getWidth() / 2f, getHeight() / 2f, mPaint);
        mPaint.setColor(0xFF888888);
        mPaint.setTextSize(size / 12);
        canvas.drawText("/" + mTargetStep, getWidth() / 2f, getHeight() / 2f + size / 8, mPaint);
    }
}
