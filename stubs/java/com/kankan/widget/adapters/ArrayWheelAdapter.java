package com.kankan.widget.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for android-wheel (see com.kankan.widget.WheelView): the items of a wheel from an
 * array, each a TextView with the item's text, styled by configureTextView.
 */
public class ArrayWheelAdapter<T> {
    private final Context context;
    private final T[] items;
    private int textSize = 24;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.context = context;
        this.items = items;
    }

    /** in pixels */
    public void setTextSize(int size) {
        textSize = size;
    }

    public int getItemsCount() {
        return items.length;
    }

    protected void configureTextView(TextView view) {
        view.setTextColor(0xFF222222);
        view.setGravity(Gravity.CENTER);
        // The size is in pixels here; android-wheel's adapter sets it in sp.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    public View getItem(int index, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        view.setText(String.valueOf(items[index]));
        configureTextView(view);
        return view;
    }
}
