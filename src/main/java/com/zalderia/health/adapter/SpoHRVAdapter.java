/*
 * Lists Spo2Info HRV values in item_heart_sec rows, each showing the time and the value as text,
 * with no state label. On first use, getView inflates a row and caches its views in a holder set
 * as the tag. It reuses that holder when a row is recycled.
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
import com.zalderia.health.model.Spo2Info;

import java.util.List;

public class SpoHRVAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {


    public SpoHRVAdapter(Context context, List<Spo2Info> list) {
        this.list = list;
        this.context = context;
        mInflater = LayoutInflater.from(context);

    }

    private Context context;
    private LayoutInflater mInflater;
    private List<Spo2Info> list;


    @Override
    public int getCount() {
        // A null list gives an empty list view.
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        SpoHRVViewHolder holder = null;
        // A null convertView means no recycled row is available, so one is inflated without
        // attaching it to the parent.
        if (convertView == null) {
            holder = new SpoHRVViewHolder();
            convertView = mInflater.inflate(R.layout.item_heart_sec, viewGroup, false);
            holder.timelal = convertView.findViewById(R.id.timelal);
            holder.heardlal = convertView.findViewById(R.id.heardlal);
            convertView.setTag(holder);
        } else {
            holder = (SpoHRVViewHolder) convertView.getTag();
        }
        Spo2Info cpi = list.get(position);
        holder.timelal.setText(cpi.timeStr);
        // Concatenating with an empty string turns the value into its default text form, with no
        // unit or rounding applied here.
        holder.heardlal.setText(cpi.hrv + "");

        return convertView;
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    public static class SpoHRVViewHolder {
        TextView timelal;
        TextView heardlal;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }
}
