package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreater;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreater;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh.layout), which no registry
 * serves. A layout around one content view: pulled down with the finger while the content is at
 * its top, the content moves down and shows the header over it; let go past the header's height,
 * it refreshes: the header says so and the OnRefreshListener is called, until finishRefresh puts
 * the content back. autoRefresh starts a refresh without a finger. The footer is made and kept
 * hidden: nothing in the app loads more.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {
    private static final String TAG = "SmartRefreshLayout";
    private static DefaultRefreshHeaderCreater sHeaderCreater;
    private static DefaultRefreshFooterCreater sFooterCreater;
    private RefreshHeader mHeader;
    private View mContent;
    private OnRefreshListener mListener;
    private int[] mPrimaryColors;
    private boolean mRefreshing;
    /**
     * Neither load-more flag is read anywhere, so setting them changes nothing here, and no
     * pull-up or end-of-list load ever runs, unlike the library, where they turn loading more by
     * pull-up and by reaching the end on and off.
     */
    private boolean mEnableLoadmore = true;
    private boolean mEnableAutoLoadmore = true;
    // how far the content is pulled down, in pixels
    private int mOffset;
    private float mDownY;
    private boolean mDragging;
    private final int mTouchSlop;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public static void setDefaultRefreshHeaderCreater(DefaultRefreshHeaderCreater creater) {
        sHeaderCreater = creater;
    }

    public static void setDefaultRefreshFooterCreater(DefaultRefreshFooterCreater creater) {
        sFooterCreater = creater;
    }

    public void setEnableLoadmore(boolean enable) {
        mEnableLoadmore = enable;
    }

    public void setEnableAutoLoadmore(boolean enable) {
        mEnableAutoLoadmore = enable;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    /** Refreshes as if pulled, once the layout is on the screen. */
    public void autoRefresh() {
        // The content jumps straight to the header's height with no animation, unlike the library,
        // which scrolls the header open before the refresh starts.
        post(() -> {
            if (!mRefreshing) {
                startRefresh();
            }
        });
    }

    @Override
    public RefreshLayout finishRefresh() {
        if (mRefreshing) {
            mRefreshing = false;
            mHeader.onStateChanged(RefreshHeader.STATE_FINISH);
            postDelayed(() -> {
                if (!mRefreshing && !mDragging) {
                    setOffset(0);
                    mHeader.onStateChanged(RefreshHeader.STATE_PULL_DOWN);
                }
            }, 400);
        }
        return this;
    }

    @Override
    public RefreshLayout setPrimaryColorsId(int... colorIds) {
        mPrimaryColors = new int[colorIds.length];
        for (int i = 0; i < colorIds.length; i++) {
            mPrimaryColors[i] = getResources().getColor(colorIds[i], null);
        }
        if (mHeader != null) {
            mHeader.setPrimaryColors(mPrimaryColors);
        }
        return this;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addHeader();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        addHeader();
    }

    private void addHeader() {
        if (mHeader != null) {
            return;
        }
        // Only the first child is taken as the content, unlike the library, which also accepts a
        // header or footer declared as child views in the layout XML.
        mContent = getChildAt(0);
        mHeader = sHeaderCreater != null ? sHeaderCreater.createRefreshHeader(getContext(), this) : new ClassicsHeader(getContext());
        if (mPrimaryColors != null) {
            mHeader.setPrimaryColors(mPrimaryColors);
        }
        addView(mHeader.getView());
        if (sFooterCreater != null) {
            RefreshFooter footer = sFooterCreater.createRefreshFooter(getContext(), this);
            // The footer is always hidden here, unlike the library, which shows it when the
            // content is pulled up with load-more enabled.
            footer.getView().setVisibility(GONE);
            addView(footer.getView());
        }
    }

    private void startRefresh() {
        mRefreshing = true;
        setOffset(mHeader.getView().getMeasuredHeight());
        mHeader.onStateChanged(RefreshHeader.STATE_REFRESHING);
        Log.d(TAG, "refresh");
        if (mListener != null) {
            mListener.onRefresh(this);
        }
    }

    private void setOffset(int offset) {
        mOffset = offset;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (mContent != null) {
            measureChild(mContent, widthMeasureSpec, heightMeasureSpec);
            if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
                height = mContent.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
            }
        }
        if (mHeader != null) {
            mHeader.getView().measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int top = getPaddingTop() + mOffset;
        if (mContent != null) {
            mContent.layout(getPaddingLeft(), top, getPaddingLeft() + mContent.getMeasuredWidth(), top + mContent.getMeasuredHeight());
        }
        if (mHeader != null) {
            View header = mHeader.getView();
            header.layout(0, top - header.getMeasuredHeight(), r - l, top);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mDragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mRefreshing && mContent != null
                && ev.getY() - mDownY > mTouchSlop && !mContent.canScrollVertically(-1)) {
            mDragging = true;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            return true;
        }
        if (mRefreshing || mHeader == null) {
            return false;
        }
        int headerHeight = mHeader.getView().getMeasuredHeight();
        if (action == MotionEvent.ACTION_MOVE) {
            mDragging = true;
            // the content follows the finger at half its speed
            setOffset(Math.max(0, (int) ((ev.getY() - mDownY - mTouchSlop) / 2)));
            mHeader.onStateChanged(mOffset >= headerHeight ? RefreshHeader.STATE_RELEASE : RefreshHeader.STATE_PULL_DOWN);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mDragging = false;
            if (action == MotionEvent.ACTION_UP && mOffset >= headerHeight && headerHeight > 0) {
                startRefresh();
            } else {
                setOffset(0);
            }
        }
        return true;
    }
}
