/*
 * Adapts a list of HistoryBlood readings to item_heart_sec rows, writing each reading's formatted
 * time and its DBP and SBP joined by a slash. Items are looked up by position at each bind, so the
 * owner's list is read as it stands then.
 */
package com.zalderia.health.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalderia.health.R;
import com.zalderia.health.model.HistoryBlood;

import java.util.List;

/**
 * A friend's blood-pressure readings of one day: time and "DBP/SBP" per row.
 */
public class BloodCareSecAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private LayoutInflater mInflater;
    /**
     * Held by reference, not copied; a null list gives zero rows, but getItem and getView assume a
     * non-null list and a valid position.
     */
    private List<HistoryBlood> list;

    public BloodCareSecAdapter(Context context, List<HistoryBlood> list) {
        this.list = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // A view offered for reuse is kept, but both TextViews are found again on every bind
        // because no holder is stored.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_heart_sec, viewGroup, false);
        }
        HistoryBlood cpi = list.get(position);
        ((TextView) convertView.findViewById(R.id.timelal)).setText(cpi.fameDate(cpi.getRtime()));
        ((TextView) convertView.findViewById(R.id.heardlal)).setText(cpi.getDBP() + "/" + cpi.getSBP());
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
    }
}
