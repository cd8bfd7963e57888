package cn.addapp.pickers.picker;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.List;

import cn.addapp.pickers.listeners.OnItemPickListener;

/**
 * Stand-in for android-pickers (see WheelPicker): one wheel of items; on submit the listener
 * gets the index and the item under the wheel's middle line.
 */
public class SinglePicker<T> extends WheelPicker {
    private final List<T> items;
    private boolean canLoop = true;
    private int itemWidth;
    private int selectedIndex;
    private OnItemPickListener<T> listener;
    private NumberPicker wheel;

    public SinglePicker(Activity activity, List<T> items) {
        super(activity);
        this.items = items;
    }

    public void setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
    }

    /** in dp */
    public void setItemWidth(int width) {
        itemWidth = width;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public void setOnItemPickListener(OnItemPickListener<T> listener) {
        this.listener = listener;
    }

    @Override
    protected View makeCenterView() {
        String[] values = new String[items.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = String.valueOf(items.get(i));
        }
        wheel = wheel(values, selectedIndex, canLoop);
        LinearLayout row = new LinearLayout(activity);
        row.setGravity(android.view.Gravity.CENTER);
        row.addView(wheel, new LinearLayout.LayoutParams(itemWidth > 0 ? dp(itemWidth) : LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return row;
    }

    @Override
    protected void onSubmit() {
        int index = wheel.getValue();
        if (listener != null) {
            listener.onItemPicked(index, items.get(index));
        }
    }
}
