/*
 * Lists Spo2Info body temperatures in item_heart_sec rows, each showing the time, the temperature
 * and a low, normal or high label. The temperature is shown in Celsius or Fahrenheit depending on
 * a stored unit setting. It is built from separate integer and fractional fields. getView recycles
 * rows through a holder stored as the tag.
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
import com.zalderia.health.tools.Tools;

import java.math.BigDecimal;
import java.util.List;

public class SpoTEMPAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {


    /**
     * The context is kept for both the unit lookup and the label strings.
     */
    public SpoTEMPAdapter(Context context, List<Spo2Info> list) {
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

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        SpoTEMPViewHolder holder = null;
        if (convertView == null) {
            holder = new SpoTEMPViewHolder();
            convertView = mInflater.inflate(R.layout.item_heart_sec, viewGroup, false);
            holder.timelal = convertView.findViewById(R.id.timelal);
            holder.heardlal = convertView.findViewById(R.id.heardlal);
            holder.tv_state = convertView.findViewById(R.id.tv_state);
            convertView.setTag(holder);
        } else {
            holder = (SpoTEMPViewHolder) convertView.getTag();
        }
        Spo2Info cpi = list.get(position);
        holder.timelal.setText(cpi.timeStr);
        //  0:摄氏度1:华氏度
        if (Tools.readUnit(4, context) == 1) {
            // The two fields are joined as text and parsed, then F = C × 1.8 + 32 is rounded
            // half-up to one decimal. For example, 36 and 5 give 36.5, then 97.7, shown as
            // "97.7°F".
            BigDecimal bd = new BigDecimal((Double.parseDouble(cpi.tempInteger
                    + "." + cpi.tempDouble)) * 1.8000 + 32.0000).setScale(1,
                    BigDecimal.ROUND_HALF_UP);
            holder.heardlal.setText(bd.doubleValue() + "°F");
        } else {
            // The Celsius text is built directly from the fields, with no parsing or rounding.
            holder.heardlal.setText(cpi.tempInteger + "." + cpi.tempDouble + "℃");
        }
        // The label always uses the Celsius fields, whatever the display unit. Below 36 is low.
        // 36.x is normal, and so is 37 with a fractional field up to 3. A fractional field above 3
        // at 37, or any integer part above 37, is high. For example, 37 and 4 give high, while 37
        // and 3 give normal.
        if (cpi.tempInteger < 36) {
            holder.tv_state.setText(context.
                    getString(R.string.low));
        } else if (cpi.tempInteger <= 37) {
            if (cpi.tempInteger == 37 && cpi.tempDouble > 3) {
                holder.tv_state.setText(context.
                        getString(R.string.high));
            } else {
                holder.tv_state.setText(context.
                        getString(R.string.normal));
            }
        } else {
            holder.tv_state.setText(context.
                    getString(R.string.high));
        }

        return convertView;
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    public static class SpoTEMPViewHolder {
        TextView timelal;
        TextView heardlal;
        TextView tv_state;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }
}
