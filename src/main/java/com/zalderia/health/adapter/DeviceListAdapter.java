/*
 * Shows scanned BLE devices from its own copy of the list, one row each with name, MAC and RSSI in
 * dBm. Fresh scan results come in through setDataChanged, which swaps the copy's contents and
 * redraws.
 */
package com.zalderia.health.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalderia.health.R;
import com.zalderia.health.model.SearchDeviceBle;

import java.util.ArrayList;
import java.util.List;

/**
 * The watches found by the scan: name, address and signal strength.
 */
public class DeviceListAdapter extends BaseAdapter {
    private Context context;
    /**
     * A private copy that is never null, so getCount needs no check; changes to the caller's list
     * show only after setDataChanged. The constructor and setDataChanged need a non-null list.
     */
    private List<SearchDeviceBle> list = new ArrayList<SearchDeviceBle>();

    public DeviceListAdapter(Context context, List<SearchDeviceBle> list) {
        this.context = context;
        this.list.addAll(list);
    }

    public void setDataChanged(List<SearchDeviceBle> list) {
        // Clearing before addAll keeps the same list object and leaves only the latest results,
        // with nothing carried over from the previous call.
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated against the parent without attaching, so the row gets the list's layout
            // params.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_device_list, parent, false);
            holder = new ViewHolder();
            holder.name = convertView.findViewById(R.id.dev_name);
            holder.mac = convertView.findViewById(R.id.dev_mac);
            holder.rssi = convertView.findViewById(R.id.dev_rssi);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SearchDeviceBle device = list.get(position);
        holder.name.setText(device.getName());
        holder.mac.setText(device.getDevMac());
        // An RSSI of -67 shows as "-67 dBm".
        holder.rssi.setText(device.getRssi() + " dBm");
        return convertView;
    }

    static class ViewHolder {
        TextView name;
        TextView mac;
        TextView rssi;
    }
}
