/*
 * Lists sleep records, each row showing total sleep in hours, the start and end text, and deep and
 * light time as hh:mm. getView sums the segments in each SleepInfo's mlist into a total, a deep
 * sum and a light sum. parseTime turns the deep and light sums into clock-style text.
 */
package com.zalderia.health.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalderia.health.R;
import com.zalderia.health.model.SleepInfo;
import com.zalderia.health.model.SleepMegInfo;

import java.util.List;

public class SleepAdapter extends BaseAdapter {
    private LayoutInflater mInflater;// 得到一个LayoutInfalter对象用来导入布局

    private List<SleepInfo> list;


    public SleepAdapter(Context context, List<SleepInfo> list) {
        this.list = list;
        mInflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return list != null ? list.size() : 0;
    }

    public Object getItem(int arg0) {
        return this.list.get(arg0);
    }

    public long getItemId(int arg0) {
        return arg0;
    }

    @SuppressLint({"DefaultLocale", "SetTextI18n"})
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holderView;
        if (convertView == null) {
            holderView = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_sleep_info, parent, false);
            holderView.tvSleepLong = convertView.findViewById(R.id.tv_sleep_long);
            holderView.tvSleepTime = convertView.findViewById(R.id.tv_sleep_time);
            holderView.tvSleepDeep = convertView.findViewById(R.id.tv_sleep_deep);
            holderView.tvSleepLight = convertView.findViewById(R.id.tv_sleep_light);
            convertView.setTag(holderView);
        } else {
            holderView = (ViewHolder) convertView.getTag();
        }
        SleepInfo entity = list.get(position);
        int allLong = 0;
        int deepLong = 0;
        int lightLong = 0;
        // Segments with sleepType 1 count as deep and every other type as light, so deep plus
        // light equals allLong.
        for (SleepMegInfo msg : entity.mlist) {
            allLong += msg.sleepLong;
            if (msg.sleepType == 1) {
                deepLong += msg.sleepLong;
            } else {
                lightLong += msg.sleepLong;
            }
        }
        // The total is divided by 3600 and shown with one decimal: 27000 gives "7.5".
        holderView.tvSleepLong.setText(String.format("%.1f", allLong / 3600.0));
        holderView.tvSleepTime.setText(entity.beginFormet + "-" + entity.endFormet);
        holderView.tvSleepDeep.setText(parseTime(deepLong));
        holderView.tvSleepLight.setText(parseTime(lightLong));
        return convertView;
    }

    @SuppressLint("DefaultLocale")
    public String parseTime(int data) {
        data -= (data % 60);
        int mins = (data / 60) % 60;
        data -= (mins * 60);
        int hours = data / 3600;
        return String.format("%02d:%02d", hours, mins);
    }

    private final class ViewHolder {
        TextView tvSleepDeep;
        TextView tvSleepLight;
        TextView tvSleepLong;
        TextView tvSleepTime;

    }

}
