/*
 * Shows Spo2Info breathing-rate readings in item_heart_sec rows, each with the time, the rate
 * followed by the localized rbm_unit string, and a slow, quick or normal note. Rows are built or
 * recycled in getView through a holder stored in the view tag. The row count comes from the list's
 * size and is zero when the list is null.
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

public class SpoBreathAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {


    /**
     * The list is held by reference, and the context is kept for the string lookups in getView.
     */
    public SpoBreathAdapter(Context context, List<Spo2Info> list) {
        this.context = context;
        this.list = list;
        mInflater = LayoutInflater.from(context);

    }

    private Context context;
    private LayoutInflater mInflater;
    private List<Spo2Info> list;


    @Override
    public int getCount() {
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    @Override
    public long getItemId(int position) {

        // Position doubles as the id, so ids are not stable across list edits.
        return position;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        SpoBreathViewHolder holder = null;
        if (convertView == null) {
            holder = new SpoBreathViewHolder();
            convertView = mInflater.inflate(R.layout.item_heart_sec, viewGroup, false);
            holder.timelal = convertView.findViewById(R.id.timelal);
            holder.heardlal = convertView.findViewById(R.id.heardlal);
            // The holder caches the three lookups so that recycled rows skip findViewById.
            holder.tv_state = convertView.findViewById(R.id.tv_state);
            convertView.setTag(holder);
        } else {
            holder = (SpoBreathViewHolder) convertView.getTag();
        }
        Spo2Info cpi = list.get(position);
        holder.timelal.setText(cpi.timeStr);
        // With no locale argument, String.format uses the default locale, which the lint
        // suppression on this method accepts. For example, 16 gives "16 " followed by the unit
        // text.
        holder.heardlal.setText(String.format("%d", cpi.breathPer) + " " +
                context.getString(R.string.rbm_unit));
        // Both bounds are exclusive: 9 is slow, 31 is quick, and 10 through 30 inclusive are
        // normal.
        if (cpi.breathPer < 10) {
            holder.tv_state.setText(context.
                    getString(R.string.note_slow));
        } else if (cpi.breathPer > 30) {
            holder.tv_state.setText(context.
                    getString(R.string.note_quick));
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

    public static class SpoBreathViewHolder {
        TextView timelal;
        TextView heardlal;
        TextView tv_state;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }
}
