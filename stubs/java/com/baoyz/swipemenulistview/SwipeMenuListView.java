package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * Stand-in for SwipeMenuListView (com.baoyz.swipemenulistview), which no registry serves. A
 * ListView whose rows carry a menu made by the SwipeMenuCreator on their right: swiping a row
 * to the left slides the menu in (it stays open past half its width), a tap on a menu button
 * calls the OnMenuItemClickListener and closes the menu unless the listener returns true.
 * Touching another row closes an open menu.
 */
public class SwipeMenuListView extends ListView {
    private static final String TAG = "SwipeMenuListView";
    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mMenuListener;
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private MenuRow mTouchRow;
    private MenuRow mOpenRow;
    private boolean mSwiping;
    private boolean mClosing;

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        mMenuCreator = creator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mMenuListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            mSwiping = false;
            mClosing = false;
            View child = getChildAt(pointToPosition((int) mDownX, (int) mDownY) - getFirstVisiblePosition());
            mTouchRow = child instanceof MenuRow ? (MenuRow) child : null;
            if (mOpenRow != null && mOpenRow != mTouchRow) {
                // a touch elsewhere only closes the open menu
                mOpenRow.slide(0);
                mOpenRow = null;
                mClosing = true;
            }
        }
        return mClosing || startsSwipe(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (mClosing) {
            return true;
        }
        if (!mSwiping) {
            if (!startsSwipe(ev)) {
                return super.onTouchEvent(ev);
            }
            // the list stops following this touch: no scroll, no item click
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        int opened = mTouchRow == mOpenRow ? mTouchRow.menuWidth() : 0;
        int offset = (int) Math.max(0, Math.min(mTouchRow.menuWidth(), opened + mDownX - ev.getX()));
        if (action == MotionEvent.ACTION_MOVE) {
            mTouchRow.slide(offset);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mSwiping = false;
            // Only the distance counts: unlike the library, a quick fling that moves less than
            // half the menu width does not open it.
            boolean open = offset > mTouchRow.menuWidth() / 2;
            // The row jumps open or shut, with none of the library's scroll animation.
            mTouchRow.slide(open ? mTouchRow.menuWidth() : 0);
            mOpenRow = open ? mTouchRow : null;
            Log.d(TAG, "menu " + (open ? "opened" : "closed"));
        }
        return true;
    }

    /** A sideways move on a row that has a menu starts a swipe. */
    private boolean startsSwipe(MotionEvent ev) {
        if (!mSwiping && ev.getActionMasked() == MotionEvent.ACTION_MOVE && mTouchRow != null && mTouchRow.menuWidth() > 0) {
            float dx = ev.getX() - mDownX;
            mSwiping = Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY);
        }
        return mSwiping;
    }

    /** A row: the adapter's view, with the menu to its right, slid left by scrolling. */
    private class MenuRow extends LinearLayout {
        final SwipeMenu menu = new SwipeMenu();
        final LinearLayout buttons;
        View content;
        int position;

        MenuRow(Context context) {
            super(context);
            buttons = new LinearLayout(context);
            if (mMenuCreator != null) {
                mMenuCreator.create(menu);
            }
            for (int i = 0; i < menu.items.size(); i++) {
                SwipeMenuItem item = menu.items.get(i);
                ImageView button = new ImageView(context);
                button.setBackground(item.background);
                button.setImageResource(item.icon);
                // getResourceEntryName throws for an icon of 0, so every menu item needs an icon
                // here, while the library leaves out the icon of an item that has none.
                button.setContentDescription(context.getResources().getResourceEntryName(item.icon));
                button.setScaleType(ImageView.ScaleType.CENTER);
                final int index = i;
                button.setOnClickListener(v -> {
                    boolean keep = mMenuListener != null && mMenuListener.onMenuItemClick(position, menu, index);
                    if (!keep) {
                        slide(0);
                        mOpenRow = null;
                    }
                });
                buttons.addView(button, new LayoutParams(item.width, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }

        void bind(View view, int position) {
            this.position = position;
            if (view != content) {
                removeAllViews();
                content = view;
                addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                addView(buttons, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            if (this != mOpenRow) {
                slide(0);
            }
        }

        int menuWidth() {
            int width = 0;
            for (SwipeMenuItem item : menu.items) {
                width += item.width;
            }
            return width;
        }

        void slide(int offset) {
            scrollTo(offset, 0);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            content.measure(widthMeasureSpec, heightMeasureSpec);
            int width = content.getMeasuredWidth();
            int height = content.getMeasuredHeight();
            buttons.measure(MeasureSpec.makeMeasureSpec(menuWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            content.layout(0, 0, r - l, b - t);
            buttons.layout(r - l, 0, r - l + menuWidth(), b - t);
        }
    }

    /** Puts each row of the app's adapter into a MenuRow. */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuRow row = convertView instanceof MenuRow ? (MenuRow) convertView : new MenuRow(getContext());
            row.bind(adapter.getView(position, row.content, parent), position);
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
