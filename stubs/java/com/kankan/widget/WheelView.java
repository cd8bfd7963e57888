package com.kankan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.kankan.widget.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for android-wheel (com.kankan.widget), never published to a registry. A column that
 * shows the current item of its adapter in the middle with two items above and two below, paler.
 * Dragging it up or down moves the current item by one for each row's height dragged (the scroll
 * listeners hear the drag start and end); tapping a row makes it the current one. Each change is
 * told to the changing listeners.
 */
public class WheelView extends LinearLayout {
    private static final int SHOWN = 2;
    private ArrayWheelAdapter<?> adapter;
    private int current;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    private final int rowHeight;
    private final int touchSlop;
    private float downY;
    private int downItem;
    private boolean dragging;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        rowHeight = (int) (36 * context.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
        this.adapter = adapter;
        current = 0;
        showRows();
    }

    public int getCurrentItem() {
        return current;
    }

    public void setCurrentItem(int index) {
        if (adapter == null) {
            return;
        }
        // The library ignores an index outside the items when the wheel is not cyclic; this stub
        // clamps it to the first or last item instead.
        index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
        if (index == current) {
            return;
        }
        int old = current;
        current = index;
        showRows();
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, old, current);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private void showRows() {
        for (int row = 0; row <= 2 * SHOWN; row++) {
            int index = current - SHOWN + row;
            View old = getChildAt(row);
            View view;
            if (index >= 0 && index < adapter.getItemsCount()) {
                view = adapter.getItem(index, old instanceof Space ? null : old, this);
                view.setAlpha(row == SHOWN ? 1f : 0.4f);
                view.setOnClickListener(v -> setCurrentItem(index));
            } else {
                view = old instanceof Space ? old : new Space(getContext());
            }
            if (view != old) {
                if (old != null) {
                    removeViewAt(row);
                }
                addView(view, row, new LayoutParams(LayoutParams.MATCH_PARENT, rowHeight));
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            downItem = current;
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getY() - downY) > touchSlop) {
            startDrag();
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                downItem = current;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Movement goes in whole rows with no fling or smooth offset, unlike the library,
                // which scrolls the wheel pixel by pixel and settles it after release.
                startDrag();
                // dragging down brings the earlier items into the middle
                setCurrentItem(downItem + (int) ((downY - ev.getY()) / rowHeight));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingFinished(this);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    private void startDrag() {
        if (!dragging) {
            dragging = true;
            getParent().requestDisallowInterceptTouchEvent(true);
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingStarted(this);
            }
        }
    }

    /** An empty row above the first item or below the last. */
    private static class Space extends View {
        Space(Context context) {
            super(context);
        }
    }
}
