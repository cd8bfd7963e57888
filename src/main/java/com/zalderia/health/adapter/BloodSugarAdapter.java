/*
 * Binds a list of Spo2Info readings to ListView rows. Each row shows the reading's time string,
 * its bloodSugar value formatted with one decimal and a unit, and a low, high or normal label.
 * Rows are recycled through a view holder kept in each view's tag. Item clicks do nothing.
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

public class BloodSugarAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private LayoutInflater mInflater;
    private List<Spo2Info> list;
    private Context context;

    public BloodSugarAdapter(Context context, List<Spo2Info> list) {
        super();
        this.list = list;
        this.context = context;
        mInflater = LayoutInflater.from(context);

    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView asks for no rows.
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        BloodSugarViewHolder holder;
        // Only a freshly inflated row looks up its three TextViews. The holder goes into the
        // view's tag, so recycled rows skip findViewById.
        if (convertView == null) {
            holder = new BloodSugarViewHolder();
            convertView = mInflater.inflate(
                    R.layout.item_heart_sec,
                    parent, false);
            holder.timelal = convertView
                    .findViewById(R.id.timelal);
            holder.heardlal = convertView
                    .findViewById(R.id.heardlal);
            holder.tv_state = convertView
                    .findViewById(R.id.tv_state);
            convertView.setTag(holder);
        } else {
            holder = (BloodSugarViewHolder) convertView.getTag();
        }
        Spo2Info info = list.get(position);
        holder.timelal.setText(info.timeStr);
        // For a whole number of tenths such as 56, the quotient and remainder give 5 and 6, shown
        // as "5.6" followed by the unit string.
        holder.heardlal.setText((info.bloodSugar / 10) + "." + (info.bloodSugar % 10) + " " + context.getString(R.string.home_blood_sugar_unit));
        // The thresholds use the same tenths: below 28 (2.8) is low, above 78 (7.8) is high, and
        // 28 to 78 inclusive is normal.
        if (info.bloodSugar < 28) {
            holder.tv_state.setText(context.getString(R.string.low));
        } else if (info.bloodSugar > 78) {
            holder.tv_state.setText(context.getString(R.string.high));
        } else {
            holder.tv_state.setText(context.getString(R.string.normal));
        }
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * Filled once for each inflated row and then reused.
     */
    public static class BloodSugarViewHolder {
        TextView timelal;
        TextView heardlal;
        TextView tv_state;
    }
}
