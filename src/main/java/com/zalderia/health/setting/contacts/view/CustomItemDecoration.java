/*
 * Item decoration that reserves a band above the first contact of each index letter and paints
 * that letter in it. One list drives both steps: getItemOffsets makes the gap and onDraw paints
 * into it for the visible children, using the getNote value each contact must already carry.
 */
package com.zalderia.health.setting.contacts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zalderia.health.setting.contacts.bean.MyContacts;

import java.util.ArrayList;

/**
 * Draws the index letter above the first contact of each letter.
 */
public class CustomItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint mBgPaint = new Paint();
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Band height in pixels, 28dp; e.g. on a screen with density 3 it is 84.
     */
    private final int mTitleHeight;
    private final int mPadding;
    private ArrayList<MyContacts> mDatas = new ArrayList<>();

    public CustomItemDecoration(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        mTitleHeight = (int) (28 * density);
        mPadding = (int) (16 * density);
        mBgPaint.setColor(0xFFF0F0F0);
        mTextPaint.setColor(0xFF555555);
        mTextPaint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * The sorted contacts (whose letters are set) and their letters.
     */
    public void setDatas(ArrayList<MyContacts> datas, String tags) {
        // The list is held, not copied, so later changes to it show at the next layout and
        // drawing.
        mDatas = datas;
    }

    private boolean isFirstOfLetter(int position) {
        // Positions outside the list, such as RecyclerView.NO_POSITION (-1) for a child being
        // removed, get no band; position 0 always starts a letter.
        return position >= 0 && position < mDatas.size()
                && (position == 0 || !mDatas.get(position).getNote().equals(mDatas.get(position - 1).getNote()));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the top offset is set, which pushes the row down to leave the band above it.
        outRect.set(0, isFirstOfLetter(parent.getChildAdapterPosition(view)) ? mTitleHeight : 0, 0, 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (!isFirstOfLetter(position)) {
                continue;
            }
            // The band fills the gap between the row's top and the height reserved by
            // getItemOffsets.
            int bottom = child.getTop();
            c.drawRect(parent.getPaddingLeft(), bottom - mTitleHeight, parent.getWidth() - parent.getPaddingRight(), bottom, mBgPaint);
            Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
            // Centres the text vertically in the band: with bottom 200, height 84, ascent -40 and
            // descent 10, the middle is 158 and the baseline 158 + 15 = 173.
            float baseline = bottom - mTitleHeight / 2f - (metrics.ascent + metrics.descent) / 2;
            c.drawText(mDatas.get(position).getNote(), parent.getPaddingLeft() + mPadding, baseline, mTextPaint);
        }
    }
}
