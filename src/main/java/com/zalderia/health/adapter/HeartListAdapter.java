/*
 * Binds a list of time strings to item_heart_list rows and chooses per row which buttons show by
 * whether that time is among the records Tools.readHrList returns. Every visible button shares one
 * listener that passes the tapped view and row position to OnCall, so the receiver tells the
 * actions apart by the view.
 */
package com.zalderia.health.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalderia.health.R;
import com.zalderia.health.tools.Tools;

import java.util.List;

/**
 * The ECG records of HeartListActivity, by their time: a record still on the watch offers the
 * sync, one kept on the phone offers the AI analysis and its trace. The screen's list is shown
 * as it changes; a tap on a button goes to OnCall with the row.
 */
public class HeartListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Shared with the owner, not copied; it must not be null, since getCount reads its size
     * directly.
     */
    private List<String> list;
    private OnCall onCall;

    /**
     * Receives the tapped button, which may be any of the three in the row, and the row position.
     */
    public interface OnCall {
        void setInfo(View view, int position);
    }

    public HeartListAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    public void setOnCall(OnCall onCall) {
        this.onCall = onCall;
    }

    @Override
    public int getCount() {
        return list.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_heart_list, parent, false);
            holder = new ViewHolder();
            holder.time = convertView.findViewById(R.id.title);
            holder.sycn = convertView.findViewById(R.id.btn_sycn);
            holder.jiance = convertView.findViewById(R.id.tv_jiance);
            holder.jilu = convertView.findViewById(R.id.tv_jilu);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String time = list.get(position);
        // Called again on each bind, so the buttons follow whatever readHrList returns at that
        // moment, records saved after the adapter was built included.
        boolean onPhone = Tools.readHrList(context).contains(time);
        holder.time.setText(time);
        // One group shows per row: sync alone when the time is not found, otherwise the other two
        // buttons. Setting all three on every bind also resets a recycled view.
        holder.sycn.setVisibility(onPhone ? View.GONE : View.VISIBLE);
        holder.jiance.setVisibility(onPhone ? View.VISIBLE : View.GONE);
        holder.jilu.setVisibility(onPhone ? View.VISIBLE : View.GONE);
        // Built on each bind to capture the current position and attached to all three buttons,
        // replacing the listeners left from the view's previous row.
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCall != null) {
                    onCall.setInfo(v, position);
                }
            }
        };
        holder.sycn.setOnClickListener(click);
        holder.jiance.setOnClickListener(click);
        holder.jilu.setOnClickListener(click);
        return convertView;
    }

    /**
     * Holds the row's views so findViewById runs once per inflated view.
     */
    static class ViewHolder {
        TextView time;
        TextView sycn;
        TextView jiance;
        TextView jilu;
    }
}
