package com.zalderia.health.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalderia.health.R;
import com.zalderia.health.model.BloodInfo;

import java.util.List;

/**
 * List adapter for blood-pressure readings: each row shows the time, the pressure as the screens
 * show it ("DBP/SBP", the higher value first) and a low/high/normal label.
 */
public class BloodSecAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    /**
     * Kept by reference, so the owner must call notifyDataSetChanged after changing it; a null
     * list shows no rows.
     */
    private List<BloodInfo> list;
    private LayoutInflater mInflater;
    /**
     * Kept to resolve the high, low and normal strings at bind time.
     */
    private Context context;

    public BloodSecAdapter(Context context, List<BloodInfo> list) {
        this.context = context;
        this.list = list;
        this.mInflater = LayoutInflater.from(context);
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
        BloodSecViewHolder holder;
        // The holder is created only with a fresh inflation and tagged on the view, so a recycled
        // view reuses its three lookups.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_heart_sec, parent, false);
            holder = new BloodSecViewHolder();
            holder.timelal = convertView.findViewById(R.id.timelal);
            holder.heardlal = convertView.findViewById(R.id.heardlal);
            holder.tv_state = convertView.findViewById(R.id.tv_state);
            convertView.setTag(holder);
        } else {
            holder = (BloodSecViewHolder) convertView.getTag();
        }
        BloodInfo info = list.get(position);
        holder.timelal.setText(info.timeStr);
        holder.heardlal.setText(info.DBP + "/" + info.SBP);
        // High from 140/90 up, low below 90/60, otherwise normal.
        if (info.DBP >= 140 || info.SBP >= 90) {
            holder.tv_state.setText(context.getString(R.string.high));
        } else if (info.DBP < 90 || info.SBP < 60) {
            holder.tv_state.setText(context.getString(R.string.low));
        } else {
            holder.tv_state.setText(context.getString(R.string.normal));
        }
        return convertView;
    }

    /**
     * Holds the row's three TextViews so findViewById runs once per inflated view.
     */
    public static class BloodSecViewHolder {
        TextView timelal;
        TextView heardlal;
        TextView tv_state;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
