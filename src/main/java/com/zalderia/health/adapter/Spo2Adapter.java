/*
 * Binds a list of Spo2Info readings to item_heart_sec rows, one row per element, each showing the
 * time, the oxygen saturation as a percentage and a low or normal label. The hosting list view
 * calls getCount to size the list and getView for each visible position. getView reuses recycled
 * rows through a holder stored as the view tag.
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
import com.zalderia.health.model.Spo2Info;

import java.util.List;

public class Spo2Adapter extends BaseAdapter implements AdapterView.OnItemClickListener {


    /**
     * The list is kept by reference, not copied, so changes to the caller's list appear after
     * notifyDataSetChanged.
     */
    public Spo2Adapter(Context context, List<Spo2Info> list) {
        this.context = context;
        this.list = list;
        mInflater = LayoutInflater.from(context);

    }

    private Context context;
    private LayoutInflater mInflater;
    private List<Spo2Info> list;


    @Override
    public int getCount() {
        // A null list yields zero rows, so getView is never asked for a position.
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    @Override
    public long getItemId(int position) {

        // Ids follow position, so they change when elements are inserted or removed.
        return position;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        Spo2ViewHolder holder = null;
        if (convertView == null) {
            holder = new Spo2ViewHolder();
            convertView = mInflater.inflate(R.layout.item_heart_sec, viewGroup, false);
            holder.timelal = convertView.findViewById(R.id.timelal);
            holder.heardlal = convertView.findViewById(R.id.heardlal);
            holder.tv_state = convertView.findViewById(R.id.tv_state);
            convertView.setTag(holder);
        } else {
            // The cast holds because every recycled row was built by the branch above, which sets
            // a holder tag.
            holder = (Spo2ViewHolder) convertView.getTag();
        }

        Spo2Info cpi = list.get(position);

        holder.timelal.setText(cpi.timeStr);
        holder.heardlal.setText(String.format("%d%%", cpi.SPo2));
        // Readings under 90 are low. For example, 89 gives "89%" and low, while 90 gives normal.
        if (cpi.SPo2 < 90) {
            holder.tv_state.setText(context.
                    getString(R.string.low));
        } else {
            holder.tv_state.setText(context.
                    getString(R.string.normal));
        }
        return convertView;
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    public static class Spo2ViewHolder {
        TextView timelal;
        TextView heardlal;
        TextView tv_state;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }
}
