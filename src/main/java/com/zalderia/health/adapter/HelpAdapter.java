/*
 * Shows HelpBean entries as single-line rows of the platform simple_list_item_1 layout, writing
 * each entry's name into its text1 view.
 */
package com.zalderia.health.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalderia.health.bean.HelpBean;

import java.util.List;

/**
 * The help topics, one row each with its name.
 */
public class HelpAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * Kept by reference; a null list shows no rows.
     */
    private List<HelpBean> list;

    public HelpAdapter(Context context, List<HelpBean> list) {
        this.list = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The built-in row is inflated only when no view is offered for reuse.
        if (convertView == null) {
            convertView = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(list.get(position).name);
        return convertView;
    }
}
