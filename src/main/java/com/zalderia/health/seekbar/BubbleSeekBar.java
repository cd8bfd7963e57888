/*
 * Maps the progress linearly onto a track between the paddings. It then draws, in this order, the
 * grey track, the purple filled part, the thumb, the bubble above the thumb and the value in white
 * on it. setProgress clamps the value and redraws, so the value shown never leaves 0..max.
 */
package com.zalderia.health.seekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zalderia.health.R;

/**
 * A bar from 0 to max (android:max in the layout, 12 by default) filled up to the progress, with
 * a thumb there and a bubble over it that shows the value. The sleep screens show the hours of
 * sleep on it.
 */
public class BubbleSeekBar extends View {
    private final int mMax;
    private float mProgress;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBubble = new RectF();

    public BubbleSeekBar(Context context) {
        this(context, null);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BubbleSeekBar);
        mMax = a.getInt(R.styleable.BubbleSeekBar_android_max, 12);
        a.recycle();
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgress(float progress) {
        // Out-of-range values are held at the ends: 15 with max 12 draws 12, and -1 draws 0.
        mProgress = Math.max(0, Math.min(progress, mMax));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Width follows the parent's spec; height is 56 dp unless the parent forces or caps it.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (56 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        float radius = 8 * density;
        // Both track ends are inset by the thumb's radius, so the thumb stays inside the view at 0
        // and at max.
        float left = radius + getPaddingLeft();
        float right = getWidth() - radius - getPaddingRight();
        float y = getHeight() - radius - 2 * density;
        // With left 8 and right 308, progress 6 of 12 puts the thumb at 8 + 300 * 6 / 12 = 158.
        float x = left + (right - left) * mProgress / mMax;
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(4 * density);
        mPaint.setColor(0xFFE0E0E0);
        canvas.drawLine(left, y, right, y, mPaint);
        mPaint.setColor(0xFF7E57C2);
        canvas.drawLine(left, y, x, y, mPaint);
        canvas.drawCircle(x, y, radius, mPaint);
        // Whole values drop the decimal: 7.0 shows as 7, and 7.5 shows as 7.5.
        String text = mProgress == (int) mProgress ? String.valueOf((int) mProgress) : String.valueOf(mProgress);
        mPaint.setTextSize(12 * density);
        // Half the bubble's width is half the text's width plus 6 dp, but never less than 14 dp.
        float half = Math.max(mPaint.measureText(text) / 2 + 6 * density, 14 * density);
        mBubble.set(x - half, y - radius - 28 * density, x + half, y - radius - 6 * density);
        canvas.drawRoundRect(mBubble, 10 * density, 10 * density, mPaint);
        mPaint.setColor(0xFFFFFFFF);
        canvas.drawText(text, x, mBubble.bottom - 7 * density, mPaint);
    }
}
