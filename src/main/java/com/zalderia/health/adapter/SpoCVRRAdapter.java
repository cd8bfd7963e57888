/*
 * Lists Spo2Info CVRR values in item_heart_sec rows, each showing the reading time and the value,
 * with no state label. getView reuses rows through a holder kept in the view tag. getCount treats
 * a null list as empty.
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

public class SpoCVRRAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {


    /**
     * The list is stored by reference, so the adapter reflects later edits once it is notified.
     */
    public SpoCVRRAdapter(Context context, List<Spo2Info> list) {
        this.list = list;
        this.context = context;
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

        // Ids equal positions and carry no identity of the element.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        SpoCVRRViewHolder holder = null;
        if (convertView == null) {
            holder = new SpoCVRRViewHolder();
            convertView = mInflater.inflate(R.layout.item_heart_sec, viewGroup, false);
            holder.timelal = convertView.findViewById(R.id.timelal);
            // Only two views are cached, so tv_state in the shared layout is left as inflated.
            holder.heardlal = convertView.findViewById(R.id.heardlal);
            convertView.setTag(holder);
        } else {
            holder = (SpoCVRRViewHolder) convertView.getTag();
        }
        Spo2Info cpi = list.get(position);
        holder.timelal.setText(cpi.timeStr);
        // values above 10 are shown capped at 10
        if (cpi.cvrr > 10) {
            holder.heardlal.setText("10");
        } else {
            holder.heardlal.setText(cpi.cvrr + "");
        }

        return convertView;
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    public static class SpoCVRRViewHolder {
        TextView timelal;
        TextView heardlal;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }
}
