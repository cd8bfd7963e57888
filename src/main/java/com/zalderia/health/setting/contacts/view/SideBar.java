/*
 * Custom view that draws the letters of mIndexStr in equal cells from the top and maps a touch's
 * height to one of those cells. Drawing and touch both use cellHeight(), so the hit areas match
 * the drawn letters; the touched cell is highlighted and reported to the listener.
 */
package com.zalderia.health.setting.contacts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The column of index letters beside the contacts; touching a letter tells the listener.
 */
public class SideBar extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String mIndexStr = "";
    private indexChangeListener mListener;
    /**
     * Index of the highlighted letter, -1 when none is touched.
     */
    private int mTouched = -1;

    public interface indexChangeListener {
        void indexChanged(String tag);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setIndexStr(String indexStr) {
        mIndexStr = indexStr == null ? "" : indexStr;
        invalidate();
    }

    public void setIndexChangeListener(indexChangeListener listener) {
        mListener = listener;
    }

    /**
     * The height of a letter's cell: the letters share the height, but are no taller than 24dp.
     */
    private float cellHeight() {
        // E.g. a 520px bar with 26 letters gives 20px cells; with 4 letters at density 3 the 130px
        // share is capped at 72px and the letters sit at the top. Math.max keeps an empty string
        // from dividing by zero.
        return Math.min(getHeight() / (float) Math.max(1, mIndexStr.length()), 24 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = cellHeight();
        Paint.FontMetrics metrics = mPaint.getFontMetrics();
        for (int i = 0; i < mIndexStr.length(); i++) {
            mPaint.setColor(i == mTouched ? 0xFF2D8CF0 : 0xFF555555);
            float baseline = cell * i + cell / 2 - (metrics.ascent + metrics.descent) / 2;
            canvas.drawText(mIndexStr.substring(i, i + 1), getWidth() / 2f, baseline, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The cast truncates toward zero, so a touch just above the bar (y -5 with 20px cells
        // gives -0.25) still counts as the first letter.
        int index = (int) (event.getY() / cellHeight());
        if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            mTouched = -1;
        } else if (index >= 0 && index < mIndexStr.length() && index != mTouched) {
            mTouched = index;
            if (mListener != null) {
                mListener.indexChanged(mIndexStr.substring(index, index + 1));
            }
        }
        invalidate();
        // Returning true keeps the gesture's later move and up events coming to this view.
        return true;
    }
}
