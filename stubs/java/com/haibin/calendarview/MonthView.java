package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for CalendarView (com.haibin.calendarview), which no registry serves: the month grid
 * that a subclass draws. It lays the current month out in weeks of seven cells (the days of the
 * months before and after are left blank), and for each day calls onDrawSelected if it is the
 * selected day, onDrawScheme if the day has a scheme, then onDrawText. Tapping a day selects it.
 * setSchemes gives the days their schemes.
 */
public abstract class MonthView extends View {
    protected int mItemWidth;
    protected int mItemHeight;
    protected float mTextBaseLine;
    protected Paint mSchemePaint = paint(0xFFFF6B81);
    protected Paint mSchemeTextPaint = paint(0xFF222222);
    protected Paint mSchemeLunarTextPaint = paint(0xFFACACAC);
    protected Paint mCurMonthTextPaint = paint(0xFF222222);
    protected Paint mCurMonthLunarTextPaint = paint(0xFFACACAC);
    protected Paint mOtherMonthTextPaint = paint(0xFFCCCCCC);
    protected Paint mOtherMonthLunarTextPaint = paint(0xFFDDDDDD);
    protected Paint mCurDayTextPaint = paint(0xFF2D8CF0);
    protected Paint mCurDayLunarTextPaint = paint(0xFF2D8CF0);
    private final List<Calendar> mItems = new ArrayList<>();
    private int mSelected = -1;

    public MonthView(Context context) {
        super(context);
        float textSize = 14 * context.getResources().getDisplayMetrics().scaledDensity;
        for (Paint p : new Paint[]{mSchemeTextPaint, mCurMonthTextPaint, mOtherMonthTextPaint, mCurDayTextPaint}) {
            p.setTextSize(textSize);
        }
        for (Paint p : new Paint[]{mSchemeLunarTextPaint, mCurMonthLunarTextPaint, mOtherMonthLunarTextPaint, mCurDayLunarTextPaint}) {
            p.setTextSize(textSize * 0.7f);
        }
        // Only the month holding today is built, once; the library pages between months, which
        // this stub cannot.
        java.util.Calendar month = java.util.Calendar.getInstance();
        int today = month.get(java.util.Calendar.DAY_OF_MONTH);
        month.set(java.util.Calendar.DAY_OF_MONTH, 1);
        int lead = month.get(java.util.Calendar.DAY_OF_WEEK) - java.util.Calendar.SUNDAY;
        int days = month.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
        // The library fills these lead and trail cells with days of the neighbouring months; here
        // they stay null, so onDraw skips them and taps on them are ignored.
        for (int i = 0; i < lead; i++) {
            mItems.add(null);
        }
        for (int d = 1; d <= days; d++) {
            mItems.add(new Calendar(d, true, d == today));
        }
        while (mItems.size() % 7 != 0) {
            mItems.add(null);
        }
    }

    private static Paint paint(int color) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(color);
        p.setTextAlign(Paint.Align.CENTER);
        return p;
    }

    /** Schemes of the days of the current month: schemes[0] is the first day's. */
    public void setSchemes(String[] schemes) {
        // The library takes schemes through CalendarView's date-keyed scheme map; this stub takes
        // an array by day, and days past its end keep any earlier scheme.
        for (Calendar c : mItems) {
            if (c != null && c.getDay() <= schemes.length) {
                c.setScheme(schemes[c.getDay() - 1]);
            }
        }
        invalidate();
    }

    protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme);

    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y);

    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected);

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int rowHeight = (int) (56 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(width, resolveSize(rowHeight * mItems.size() / 7, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mItemWidth = getWidth() / 7;
        mItemHeight = getHeight() / (mItems.size() / 7);
        // from a cell's top to the baseline of text centred in it
        Paint.FontMetrics metrics = mCurMonthTextPaint.getFontMetrics();
        mTextBaseLine = mItemHeight / 2f + (metrics.bottom - metrics.top) / 2 - metrics.bottom;
        for (int i = 0; i < mItems.size(); i++) {
            Calendar c = mItems.get(i);
            if (c == null) {
                continue;
            }
            int x = (i % 7) * mItemWidth;
            int y = (i / 7) * mItemHeight;
            boolean hasScheme = c.getScheme() != null;
            boolean selected = i == mSelected;
            boolean drawScheme = !selected || onDrawSelected(canvas, c, x, y, hasScheme);
            if (hasScheme && drawScheme) {
                onDrawScheme(canvas, c, x, y);
            }
            onDrawText(canvas, c, x, y, hasScheme, selected);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && mItemWidth > 0 && mItemHeight > 0) {
            int i = (int) (event.getY() / mItemHeight) * 7 + (int) (event.getX() / mItemWidth);
            if (i >= 0 && i < mItems.size() && mItems.get(i) != null) {
                mSelected = i;
                invalidate();
            }
        }
        return true;
    }
}
