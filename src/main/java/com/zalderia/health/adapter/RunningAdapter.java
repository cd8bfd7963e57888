/*
 * Lists recorded workouts. Each row shows its start time, its distance in km with two decimals,
 * its duration as hours:minutes:seconds, and a sport label, color and icon chosen by RunInfo.type.
 * Rows are inflated once and reused through RunningViewHolder. Tapping a row opens RunActivity
 * with that record, and the tap position is shifted by one against the list index.
 */
package com.zalderia.health.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalderia.health.R;
import com.zalderia.health.model.RunInfo;
import com.zalderia.health.sport.RunActivity;

import java.text.DecimalFormat;
import java.util.List;

public class RunningAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	private List<RunInfo> list;
	private LayoutInflater mInflater;
	private Context context;

	public RunningAdapter(Context context, List<RunInfo> list) {
		this.list = list;
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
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
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
			RunningViewHolder holder = null;
			if (convertView == null) {
				holder = new RunningViewHolder();
				convertView = mInflater.inflate(R.layout.item_two, parent, false);
				holder.timelal = convertView.findViewById(R.id.timelal);
				holder.runtimelal = convertView.findViewById(R.id.runtimelal);
				holder.deslal = convertView.findViewById(R.id.deslal);
				holder.tvType = convertView.findViewById(R.id.tv_sport_type);
				holder.ivType = convertView.findViewById(R.id.iv_sport_type);
				convertView.setTag(holder);
			} else {
				holder = (RunningViewHolder) convertView.getTag();
			}
			RunInfo runInfo = list.get(position);

			holder.timelal.setText(runInfo.timeFormat);
			// The "0.00" pattern pads to two decimals and rounds anything beyond that, e.g. 5
			// shows as 5.00km and 3.456 as 3.46km.
			DecimalFormat decimalFormat = new DecimalFormat("0.00");//构造方法的字符格式这里如果小数不足2位,会以0补足.
			holder.deslal.setText(String.format("%skm", decimalFormat.format(runInfo.desSize)));

			makeTime(runInfo, holder.runtimelal);

			// Codes 1, 2, 3, 4 and 6 through 12 each get their own label, color and icon; 5 and
			// any code not listed fall back to the same running style as case 1.
			switch (runInfo.type) {
				case 1:
					holder.tvType.setText(R.string.start_run);
					holder.tvType.setTextColor(Color.parseColor("#00BE94"));
					holder.ivType.setImageResource(R.drawable.ico_run);
					break;
				case 3:
					holder.tvType.setText(R.string.start_ride);
					holder.tvType.setTextColor(Color.parseColor("#F3A000"));
					holder.ivType.setImageResource(R.drawable.ico_bicycle);
					break;
				case 2:
					holder.tvType.setText(R.string.Swim);
					holder.tvType.setTextColor(Color.parseColor("#8449ef"));
					holder.ivType.setImageResource(R.mipmap.icon_swim);
					break;
				case 4:
					holder.tvType.setText(R.string.start_fitness);
					holder.tvType.setTextColor(Color.parseColor("#4A90E2"));
					holder.ivType.setImageResource(R.drawable.ico_fitness);
					break;
				case 6:
					holder.tvType.setText(R.string.rope_skipping);
					holder.tvType.setTextColor(Color.parseColor("#ff3559"));
					holder.ivType.setImageResource(R.mipmap.icon_rope_skip);
					break;
				case 7:
					holder.tvType.setText(R.string.Play_ball);
					holder.tvType.setTextColor(Color.parseColor("#adeb00"));
					holder.ivType.setImageResource(R.mipmap.icon_basketball);
					break;
				case 8:
					holder.tvType.setText(R.string.strong_walking);
					holder.tvType.setTextColor(Color.parseColor("#ffe701"));
					holder.ivType.setImageResource(R.mipmap.icon_strong_walking);
					break;
				case 9:
					holder.tvType.setText(R.string.badminton);
					holder.tvType.setTextColor(Color.parseColor("#ff7db5"));
					holder.ivType.setImageResource(R.mipmap.icon_badminton);
					break;
				case 10:
					holder.tvType.setText(R.string.football);
					holder.tvType.setTextColor(Color.parseColor("#fd8243"));
					holder.ivType.setImageResource(R.mipmap.icon_football);
					break;
				case 11:
					holder.tvType.setText(R.string.mountaineering);
					holder.tvType.setTextColor(Color.parseColor("#ee4793"));
					holder.ivType.setImageResource(R.mipmap.icon_mountaineering);
					break;
				case 12:
					holder.tvType.setText(R.string.table_tennis);
					holder.tvType.setTextColor(Color.parseColor("#d8a2f8"));
					holder.ivType.setImageResource(R.mipmap.icon_table_tennis);
					break;
				default:
					holder.tvType.setText(R.string.start_run);
					holder.tvType.setTextColor(Color.parseColor("#00BE94"));
					holder.ivType.setImageResource(R.drawable.ico_run);
					break;

			}
			return convertView;

	}

	/**
	 * Splits runTime, treated as whole seconds by the % 60 steps, into hours, minutes and seconds.
	 * Minutes and seconds are padded to two digits and hours to at least two. E.g. 3725 gives
	 * second 5, then t 62, minute 2 and hour 1, shown as "01:02:05"; 360000 gives "100:00:00"
	 * because hours are not capped.
	 */
	private void makeTime(RunInfo runInfo, TextView runtimelal) {
		int t = runInfo.runTime;
		int second = t % 60;
		t = (t - second)/60;
		int minute = t % 60;
		t = (t-minute)/ 60;
		int hour = t;
		String secondText = ":"+second  ;
		if (second < 10) {
			secondText = ":0"+ second;
		}
		String time = ":"+ minute + secondText;
		if(minute<10){
			time = ":0"+minute + secondText;
		}
		if(hour<10){
			time = "0"+hour+time;
		}else {
			time = hour+ time;
		}
		runtimelal.setText(time);
	}

	public static class RunningViewHolder {
		TextView timelal;
		TextView runtimelal;
		TextView deslal;
		TextView tvType;
		ImageView ivType;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 opens nothing, and position n opens the record at list index n-1. That record
		// goes in the "runInfo" extra, which putExtra accepts only for a Serializable or
		// Parcelable type, and "from" is set to 2.
		if (position >= 1) {
			RunInfo runInfo = list.get(position - 1);
			Intent intent = new Intent(context, RunActivity.class);
			intent.putExtra("runInfo", runInfo);
			intent.putExtra("from", 2);
			context.startActivity(intent);
		}


	}
}
