/*
 * Binds ClockInfo alarms to item_clock rows: the time padded to two digits, the repeat days named
 * by Tools.weekname from valueArray, and a SwitchButton set from t_open. Toggling writes the new
 * state into the listed ClockInfo and hands it to the host ClockActivity's openClock, while a row
 * click opens ClockMakeActivity with the alarm and its index. The context must be a ClockActivity
 * for toggles and an Activity for clicks, or the casts throw ClassCastException.
 */
package com.zalderia.health.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalderia.health.R;
import com.zalderia.health.action.OnChangeListener;
import com.zalderia.health.model.ClockInfo;
import com.zalderia.health.setting.ClockActivity;
import com.zalderia.health.setting.ClockMakeActivity;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.ui.SwitchButton;

import java.util.List;
import java.util.Locale;

/**
 * The watch's alarms: time, repeat days and an on/off switch a row. A tap edits the alarm in
 * ClockMakeActivity, whose result ClockActivity takes (request 10).
 */
public class ClockAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    /**
     * Shared with the owner, not copied; a null list shows no rows.
     */
    private List<ClockInfo> list;
    private LayoutInflater mInflater;
    private Context context;

    public ClockAdapter(Context context, List<ClockInfo> list) {
        this.list = list;
        this.context = context;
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
        ClockViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_clock, parent, false);
            holder = new ClockViewHolder();
            holder.time = convertView.findViewById(R.id.tv_clock_time);
            holder.week = convertView.findViewById(R.id.tv_clock_week);
            holder.switchButton = convertView.findViewById(R.id.switchButton);
            convertView.setTag(holder);
        } else {
            holder = (ClockViewHolder) convertView.getTag();
        }
        final ClockInfo clockInfo = list.get(position);
        // Locale.US keeps ASCII digits; hour 7 and minute 5 become "07:05".
        holder.time.setText(String.format(Locale.US, "%02d:%02d", clockInfo.c_hour, clockInfo.c_min));
        holder.week.setText(Tools.weekname(clockInfo.valueArray, context));
        holder.switchButton.setmSwitchOn(clockInfo.t_open);
        // The listener captures the clockInfo of this bind, so a toggle on a recycled view acts on
        // the alarm now shown in it.
        holder.switchButton.setOnChangeListener(new OnChangeListener() {
            @Override
            public void onChange(SwitchButton sb, boolean state) {
                // The item is changed in place, so the list already holds the new state when
                // openClock gets it.
                clockInfo.t_open = state;
                ((ClockActivity) context).openClock(clockInfo);
            }
        });
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The alarm travels as the clockInfo extra and index records which list position it came
        // from, for the result taken under request 10.
        Intent intent = new Intent(context, ClockMakeActivity.class);
        intent.putExtra("clockInfo", list.get(position));
        intent.putExtra("index", position);
        ((Activity) context).startActivityForResult(intent, 10);
    }

    /**
     * Holds the row's views so findViewById runs once per inflated view.
     */
    public static class ClockViewHolder {
        TextView time;
        TextView week;
        SwitchButton switchButton;
    }
}
