/*
 * Fills item_sport_sec rows from HistorySport records. Each row shows the begin and end dates
 * formatted by Tools.fameDate and joined with a dash, the step count, and the distance in
 * kilometres. getView inflates a row or recycles one through a holder kept as the view tag.
 * getCount sizes the list and returns zero for a null list.
 */
package com.zalderia.health.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalderia.health.R;
import com.zalderia.health.model.HistorySport;
import com.zalderia.health.tools.Tools;

import java.util.List;

public class SportCareSecAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    /**
     * The context is used only to obtain the inflater and is not retained.
     */
    public SportCareSecAdapter(Context context, List<HistorySport> list) {
        this.list = list;
        mInflater = LayoutInflater.from(context);

    }

    private LayoutInflater mInflater;
    private List<HistorySport> list;


    @Override
    public int getCount() {
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    @Override
    public long getItemId(int position) {

        // The id is just the position, so it does not follow a record when the list is reordered.
        return position;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        SportCareSecViewHolder holder = null;
        if (convertView == null) {
            holder = new SportCareSecViewHolder();
            convertView = mInflater.inflate(R.layout.item_sport_sec, viewGroup, false);
            holder.timelal = convertView.findViewById(R.id.timelal);
            holder.steplal = convertView.findViewById(R.id.steplal);
            holder.tv_mile = convertView.findViewById(R.id.tv_mile);
            convertView.setTag(holder);
        } else {
            holder = (SportCareSecViewHolder) convertView.getTag();
        }
        HistorySport cpi = list.get(position);
        holder.timelal.setText(String.format("%s-%s", Tools.fameDate(cpi.getBegindate()), Tools.fameDate(cpi.getEnddate())));
        holder.steplal.setText(String.format("%d", cpi.getStep()));
        // getDes() is divided by 1000.0 and printed with %s, so no rounding is applied. For
        // example, 2500 gives "2.5Km" and 1234 gives "1.234Km".
        holder.tv_mile.setText(String.format("%sKm", cpi.getDes()/1000.0));
        return convertView;
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    public static class SportCareSecViewHolder {
        TextView timelal;
        TextView steplal;
        TextView tv_mile;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }
}
