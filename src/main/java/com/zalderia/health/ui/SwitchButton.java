/*
 * Draws the switch as a rounded track, green when on and grey when off, with a white knob at the
 * right end when on and the left end when off. A tap toggles the state, redraws and then calls the
 * listener. setmSwitchOn changes the state and redraws but calls no listener.
 */
package com.zalderia.health.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.zalderia.health.action.OnChangeListener;

/**
 * On/off switch: a rounded track, green when on, with the knob on that side. A tap toggles it and
 * then tells the OnChangeListener the new state; setmSwitchOn sets it without telling.
 */
public class SwitchButton extends View {
    private static final String TAG = "SwitchButton";
    private boolean mSwitchOn;
    private OnChangeListener mListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mTrack = new RectF();

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Being clickable makes taps reach performClick, where the toggle happens.
        setClickable(true);
    }

    public void setmSwitchOn(boolean on) {
        mSwitchOn = on;
        invalidate();
    }

    public boolean ismSwitchOn() {
        return mSwitchOn;
    }

    public void setOnChangeListener(OnChangeListener listener) {
        mListener = listener;
    }

    @Override
    public boolean performClick() {
        // The state flips before the listener runs, so the listener gets the new value both in its
        // argument and from ismSwitchOn.
        mSwitchOn = !mSwitchOn;
        Log.d(TAG, "switched " + (mSwitchOn ? "on" : "off"));
        invalidate();
        if (mListener != null) {
            mListener.onChange(this, mSwitchOn);
        }
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Asks for 50 by 30 dp unless the parent's spec fixes or limits the size; at density 2
        // that is 100 by 60 pixels.
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec), resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = getHeight() * 0.1f;
        mTrack.set(0, 0, getWidth(), getHeight());
        float radius = getHeight() / 2f;
        mPaint.setColor(mSwitchOn ? 0xFF4CD964 : 0xFFD5D5D5);
        canvas.drawRoundRect(mTrack, radius, radius, mPaint);
        mPaint.setColor(0xFFFFFFFF);
        // The knob's centre sits half the height in from the chosen end. Its radius is 10% of the
        // height smaller than the track's, which leaves a rim of track around it.
        float cx = mSwitchOn ? getWidth() - radius : radius;
        canvas.drawCircle(cx, radius, radius - inset, mPaint);
    }
}
