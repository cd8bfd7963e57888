/*
 * Draws one month of the calendar with period colouring, where each day's scheme string, matched
 * against PhysiologicalType, picks its background mark and its text colours. For day cells the
 * calendar library calls onDrawSelected, onDrawScheme and onDrawText. This view draws no selection
 * highlight of its own. It fills menstruation cells, puts a small bar under ovulation days, and
 * recolours the shared text paints before each day's text is drawn.
 */
package com.zalderia.health.setting.female_physiological_cycle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.MonthView;
import com.zalderia.health.R;

public class PeriodMonthView extends MonthView {
    // 事项标记画笔
    private Paint mPointPaint = new Paint();
    // 事项标记Padding值
    private int mPadding = dipToPx(getContext(), 4);
    // 事项标记圆形半径
    private float mPointRadius;

    /**
     * Size of the ovulation bar: 2dp high and 8dp wide.
     */
    private int mH = dipToPx(getContext(), 2);
    private int mW = dipToPx(getContext(), 8);


    public PeriodMonthView(Context context) {
        super(context);
        mPointPaint.setAntiAlias(true);
        mPointPaint.setStyle(Paint.Style.FILL);
        mPointPaint.setTextAlign(Paint.Align.CENTER);
        mPointPaint.setColor(0xffff0000);
        mPointRadius = dipToPx(context, 2);
    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        return true;
    }

    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {
        if(PhysiologicalType.MENSTRUATION.equals(calendar.getScheme())){
            // Menstruation fills the cell, inset by mPadding on every side, with the library's
            // scheme paint.
            canvas.drawRect(x+mPadding,y+mPadding, x + mItemWidth - mPadding,y + mItemHeight - mPadding,mSchemePaint);
        }else if(PhysiologicalType.OVULATION.equals(calendar.getScheme())){
            // The colour is set on each draw, replacing the red set in the constructor. The bar is
            // centred horizontally, and its bottom sits mH plus mPadding (6dp) above the cell
            // bottom. Other schemes draw no mark.
            mPointPaint.setColor(0xffe4cffb);
            canvas.drawRect(x + mItemWidth / 2 - mW/2,y + mItemHeight - mH*2 - mPadding,x + mItemWidth / 2 + mW/2,y + mItemHeight - mH-mPadding,mPointPaint);
        }
    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        int cx = x + mItemWidth / 2;
        int top = y - mItemHeight / 6;
        int textBase = y + mItemHeight / 10;
        // The text paints are shared by every cell, so each branch sets all six colours; otherwise
        // one day's colour would carry over into the next day drawn. Pregnancy and ovulation share
        // lilac, and safe days use green.
        String type = calendar.getScheme();
        // A day without a scheme takes the default colours.
        switch (type == null ? "" : type){
            case PhysiologicalType.MENSTRUATION:
                mSchemeTextPaint.setColor(0xffffffff);
                mSchemeLunarTextPaint.setColor(0xffffffff);
                mCurMonthTextPaint.setColor(0xffffffff);
                mCurMonthLunarTextPaint.setColor(0xffffffff);
                mOtherMonthTextPaint.setColor(0xffffffff);
                mOtherMonthLunarTextPaint.setColor(0xffffffff);
                break;
            case PhysiologicalType.PREGNANCY:
            case PhysiologicalType.OVULATION:
                mCurMonthTextPaint.setColor(0xffe4bbf8);
                mCurMonthLunarTextPaint.setColor(0xffe4bbf8);
                mSchemeTextPaint.setColor(0xffe4bbf8);
                mSchemeLunarTextPaint.setColor(0xffe4bbf8);
                mOtherMonthTextPaint.setColor(0xffe4bbf8);
                mOtherMonthLunarTextPaint.setColor(0xffe4bbf8);
                break;
            case PhysiologicalType.SECURITY:
                mCurMonthTextPaint.setColor(0xff8cd97c);
                mCurMonthLunarTextPaint.setColor(0xff8cd97c);
                mSchemeTextPaint.setColor(0xff8cd97c);
                mSchemeLunarTextPaint.setColor(0xff8cd97c);
                mOtherMonthTextPaint.setColor(0xff8cd97c);
                mOtherMonthLunarTextPaint.setColor(0xff8cd97c);
                break;
            default:
                mCurMonthTextPaint.setColor(0xff000000);
                mCurMonthLunarTextPaint.setColor(0xffAcacAc);
                mSchemeTextPaint.setColor(0xff000000);
                mSchemeLunarTextPaint.setColor(0xffAcacAc);
                mOtherMonthTextPaint.setColor(0xff000000);
                mOtherMonthLunarTextPaint.setColor(0xffAcacAc);
                break;
        }
        // The lan string picks the layout: "cn" draws the day number above the lunar text or 今天,
        // while any other value draws only the number.
        if ("cn".equals(getContext().getString(R.string.lan))){
            if (hasScheme) {
                canvas.drawText(String.valueOf(calendar.getDay()), cx, mTextBaseLine + top,
                        calendar.isCurrentMonth() ? mSchemeTextPaint : mOtherMonthTextPaint);
                canvas.drawText(calendar.isCurrentDay() ? "今天" : calendar.getLunar(), cx,
                        mTextBaseLine + y + mItemHeight / 10, mSchemeLunarTextPaint);
            } else {
                canvas.drawText(String.valueOf(calendar.getDay()), cx, mTextBaseLine + top,
                        calendar.isCurrentDay() ? mCurDayTextPaint :
                                calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint);

                canvas.drawText(calendar.isCurrentDay() ? "今天" : calendar.getLunar(),
                        cx,
                        mTextBaseLine + y + mItemHeight / 10,
                        calendar.isCurrentDay() ? mCurDayLunarTextPaint :
                                calendar.isCurrentMonth() ? mCurMonthLunarTextPaint : mOtherMonthLunarTextPaint);
            }
        }else {
            if (hasScheme) {
                // Places the single number midway between the two-line positions. With mItemHeight
                // 60, top is y-10 and textBase is y+6, so the number sits at mTextBaseLine + y -
                // 2.
                canvas.drawText(String.valueOf(calendar.getDay()), cx, mTextBaseLine + (top+textBase)/2,
                        calendar.isCurrentMonth() ? mSchemeTextPaint : mOtherMonthTextPaint);
            } else {
                canvas.drawText(String.valueOf(calendar.getDay()), cx, mTextBaseLine + (top+textBase)/2,
                        calendar.isCurrentDay() ? mCurDayTextPaint :
                                calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint);
            }
        }



    }

    /**
     * dp转px
     *
     * @param context context
     * @param dpValue dp
     * @return px
     */
    private static int dipToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 4dp at density 2.75 gives 11.0 + 0.5, which truncates to
        // 11.
        return (int) (dpValue * scale + 0.5f);
    }
}
