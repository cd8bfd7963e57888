/*
 * Lists sleep records whose segments arrive as JSON text in each SleepBean's mlist. getView
 * rebuilds that text into one JSON array, then parses each entry into a deep or light total and a
 * HistorySleep object added to historySleeps. The row's length and time range come from beginTime
 * and endTime through Tools rather than from the segments. parseTime does the same hh:mm
 * conversion as in SleepAdapter.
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
import com.zalderia.health.model.HistorySleep;
import com.zalderia.health.model.HistorySleepResponse;
import com.zalderia.health.tools.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SleepCareDetailsAdapter extends BaseAdapter {
    private LayoutInflater mInflater;

    /**
     * One list for the whole adapter, not one per row; each getView clears and refills it.
     */
    List<HistorySleep> historySleeps = new ArrayList<>();

    private List<HistorySleepResponse.SleepBean> list;


    public SleepCareDetailsAdapter(Context context, List<HistorySleepResponse.SleepBean> list) {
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
        HistorySleepResponse.SleepBean sleepBean = list.get(position);

        // Removes every '[', ']' and backslash, then wraps the rest in one pair of brackets, so
        // nested or escaped array text becomes a single flat array: "[[{a}],[{b}]]" becomes
        // "[{a},{b}]".
        String robj = "[" + sleepBean.mlist.replaceAll("\\[", "").replaceAll("]", "").replaceAll("\\\\", "") + "]";
        int deepLong = 0;
        int lightLong = 0;
        JSONArray array = null;

        // If an entry fails to parse, the loop stops. The totals keep what was summed before that
        // entry, and the row is still filled. historySleeps holds the segments of the row bound
        // last.
        historySleeps.clear();
        try {
            array = new JSONArray(robj);
            for (int i = 0; i < array.length(); i++) {
                //准备解析的對象數據時
                JSONObject object = array.getJSONObject(i);
                // stime, sleepType and sleepLong are each required; a missing or non-numeric value
                // throws JSONException.
                int stime = object.getInt("stime");

                int sleepType = object.getInt("sleepType");

                int sleepLong = object.getInt("sleepLong");


                // Same split as SleepAdapter: type 1 is deep, any other type is light.
                if (sleepType == 1) {
                    deepLong += sleepLong;
                } else {
                    lightLong += sleepLong;
                }
                HistorySleep sleep = new HistorySleep();
                sleep.setStime(stime);
                sleep.setSleepType(sleepType);
                sleep.setSleepLong(sleepLong);
                historySleeps.add(sleep);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The difference between the two times is divided by 3,600,000 and shown with one decimal,
        // so a difference of 27,000,000 shows "7.5".
        holderView.tvSleepLong.setText(String.format("%.1f", (Tools.getTime(sleepBean.endTime) - Tools.getTime(sleepBean.beginTime)) / (1000 * 3600.0)));
        // Both ends pass through Tools.getTime and then Tools.fameDate to form the displayed
        // range.
        holderView.tvSleepTime.setText(Tools.fameDate(Tools.getTime(sleepBean.beginTime)) + "-" + Tools.fameDate(Tools.getTime(sleepBean.endTime)));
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
