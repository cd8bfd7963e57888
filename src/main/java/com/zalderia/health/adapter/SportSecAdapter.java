/*
 * Fills item_sport_sec rows from SportInfo segments. Each row shows the begin and end times as
 * given, joined by a dash, along with the step count and the distance in kilometres. Rows are
 * created or recycled in getView through a holder stored in the tag. An empty or null list shows
 * nothing.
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
import com.zalderia.health.model.SportInfo;

import java.util.List;

public class SportSecAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    /**
     * Only the inflater is derived from the context, and the list is kept by reference.
     */
    public SportSecAdapter(Context context, List<SportInfo> list) {
        this.list = list;
        mInflater = LayoutInflater.from(context);

    }

    private LayoutInflater mInflater;
    private List<SportInfo> list;


    @Override
    public int getCount() {
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        SportSecViewHolder holder = null;
        if (convertView == null) {
            holder = new SportSecViewHolder();
            convertView = mInflater.inflate(R.layout.item_sport_sec, viewGroup, false);
            holder.timelal = convertView.findViewById(R.id.timelal);
            holder.steplal = convertView.findViewById(R.id.steplal);
            holder.tv_mile = convertView.findViewById(R.id.tv_mile);
            convertView.setTag(holder);
        } else {
            // Every reused row was inflated from item_sport_sec by this method, so its tag is
            // always this holder type.
            holder = (SportSecViewHolder) convertView.getTag();
        }
        SportInfo cpi = list.get(position);
        holder.timelal.setText(String.format("%s-%s", cpi.beginhhmm, cpi.endhhmm));
        holder.steplal.setText(String.format("%d", cpi.step));
        // Dividing by 1000.0 gives the Km figure, and %s prints the full double. For example, 800
        // becomes "0.8Km".
        holder.tv_mile.setText(String.format("%sKm", cpi.des/1000.0));
        return convertView;
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    public static class SportSecViewHolder {
        TextView timelal;
        TextView steplal;
        TextView tv_mile;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }
}
