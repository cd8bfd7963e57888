/*
 * Shows a list of heart-rate readings, one row per HeartInfo, with its time, the beats-per-minute
 * value followed by the localized unit, and a status label worked out from that value. getView
 * inflates item_heart_sec only when no recycled row is passed in. It caches the three TextViews in
 * a HeartSecViewHolder stored as the view's tag. The list is kept by reference, so each bind reads
 * whatever the list holds at that moment.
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
import com.zalderia.health.model.HeartInfo;

import java.util.List;

public class HeartSecAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	private List<HeartInfo> list;
	private LayoutInflater mInflater;
	private Context context;

	public HeartSecAdapter(Context context, List<HeartInfo> list) {
		this.context = context;
		this.list = list;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so the list view does not ask getView or getItem for any
		// position.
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

	@SuppressLint("DefaultLocale")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HeartSecViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_heart_sec, parent, false);
			holder = new HeartSecViewHolder();
			holder.timelal = convertView.findViewById(R.id.timelal);
			holder.heardlal = convertView.findViewById(R.id.heardlal);
			holder.tv_state = convertView.findViewById(R.id.tv_state);
			convertView.setTag(holder);
		} else {
			holder = (HeartSecViewHolder) convertView.getTag();
		}
		HeartInfo heartInfo = list.get(position);
		holder.timelal.setText(heartInfo.timeStr);
		holder.heardlal.setText(String.format("%d", heartInfo.heartTimes)+" " + context.getString(R.string.new_bpm_unit));
		// Bands are below 50 for slow, above 100 for quick, and 50 through 100 inclusive for
		// normal; e.g. 50 and 100 both show the normal label while 49 shows slow.
		if(heartInfo.heartTimes < 50){
			holder.tv_state.setText(context.getString(R.string.note_slow));
		} else if(heartInfo.heartTimes > 100){
			holder.tv_state.setText(context.getString(R.string.note_quick));
		} else {
			holder.tv_state.setText(context.getString(R.string.normal));
		}
		return convertView;
	}

	public static class HeartSecViewHolder {
		TextView timelal;
		TextView heardlal;
		TextView tv_state;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
}
