/*
 * Shows a single-choice list of strings with a check mark on the selected row and a blank header
 * strip above the first row. The first selection comes from the stored "screenintensity" value,
 * whose default depends on the connected BLE device's name. onItemClick updates the public select1
 * and redraws the list. getView inflates a fresh row on every call and does not reuse convertView.
 */
package com.zalderia.health.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalderia.health.R;
import com.zalderia.health.tools.BleHandler;
import com.zalderia.health.tools.Tools;

import java.util.List;

public class ScreenSelectAdapter extends BaseAdapter implements
        AdapterView.OnItemClickListener {
    private List<String> list;
    private LayoutInflater mInflater;
    private Context context;
    public int select1;
    /**
     * Fallback used when no "screenintensity" value is stored; it stays 1 when no device is
     * connected or the device has no name.
     */
    private int defaultNum = 1;

    public ScreenSelectAdapter(Context context, List<String> list) {
        this.list = list;
        this.context = context;
        this.mInflater = LayoutInflater.from(context);

        // A connected device whose name contains "E66" defaults to index 2, and any other named
        // device defaults to 1.
        if (BleHandler.getInstance(context).myDevice != null && BleHandler.getInstance(context).myDevice.getName() != null) {
            if (BleHandler.getInstance(context).myDevice.getName().contains("E66")) {
                defaultNum = 2;
            } else {
                defaultNum = 1;
            }
        }
        select1 = Tools.readInt("screenintensity", context, defaultNum);
    }

    @Override
    public int getCount() {
        // There is no null check here, so the list passed to the constructor must be non-null.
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
        ScreenSelectViewHolder holder = null;

        String itemName;

        convertView = mInflater.inflate(R.layout.item_unit_select, parent, false);
        holder = new ScreenSelectViewHolder();
        holder.notitle = convertView.findViewById(R.id.notitle);
        holder.brader = convertView.findViewById(R.id.brader);
        holder.dagou = convertView.findViewById(R.id.dagou);
        holder.title = convertView.findViewById(R.id.title);
        boolean showHeader = false;

        // Only row 0 gets the header strip, with empty text; every other row collapses the strip
        // to zero height.
        if (position == 0) {
            holder.notitle.setText("");
            showHeader = true;
        }
        if (showHeader) {
            holder.brader.setVisibility(View.VISIBLE);
        } else {
            holder.brader.setVisibility(View.INVISIBLE);
        }
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.brader
                .getLayoutParams();
        if (showHeader) {
            lp.height = Tools.dip2px(context, 40);
        } else {
            lp.height = 0;
        }
        holder.brader.setLayoutParams(lp);

        itemName = list.get(position);
        if (position == select1) {
            holder.dagou.setVisibility(View.VISIBLE);
        } else {
            holder.dagou.setVisibility(View.INVISIBLE);
        }

        holder.title.setText(itemName);

        return convertView;
    }

    public static class ScreenSelectViewHolder {
        TextView notitle;
        LinearLayout brader;
        TextView title;
        ImageView dagou;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Only indexes 0 to 2 can be selected; a tap further down keeps the old choice but still
        // redraws the list.
        if (position < 3) {
            select1 = position;
        }


        this.notifyDataSetChanged();
    }
}
