/*
 * Lists recorded workouts (RunInfo) with their time text, duration, distance and sport type, and
 * opens the chosen workout in a map screen when tapped. getView formats the duration through
 * makeTime, converts distance to miles when unit setting 1 is 1, and maps the numeric type to a
 * label and an icon. onItemClick first checks permissions through Tools.checkPermiss. It then uses
 * the stored country, the app language and Google Play Services availability to pick RunActivity
 * or RunGoogleActivity, passing the RunInfo as the "runInfo" extra.
 */
package com.zalderia.health.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.zalderia.health.R;
import com.zalderia.health.model.RunInfo;
import com.zalderia.health.sport.RunActivity;
import com.zalderia.health.sport.RunGoogleActivity;
import com.zalderia.health.tools.SPUtils;
import com.zalderia.health.tools.Tools;

import java.text.DecimalFormat;
import java.util.List;

public class TwoAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{
	
	private LayoutInflater mInflater;

	private List<RunInfo> list;
	private Context context;
	
	public TwoAdapter(Context context,List<RunInfo> list) {
		this.list=list;
		this.context=context;
		mInflater = LayoutInflater.from(context);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		TwoViewHolder holder = null;
		View mView = convertView;
		if (convertView == null) {
			holder = new TwoViewHolder();
			mView = mInflater.inflate(R.layout.item_two, parent, false);
			holder.timelal=mView.findViewById(R.id.timelal);
			holder.runtimelal=mView.findViewById(R.id.runtimelal);
			holder.deslal=mView.findViewById(R.id.deslal);
			holder.tvType=mView.findViewById(R.id.tv_sport_type);
			holder.ivType=mView.findViewById(R.id.iv_sport_type);
			mView.setTag(holder);
		} else {
			holder = (TwoViewHolder) mView.getTag();
		}
		RunInfo mRunInfo=list.get(position);
		
		// timeFormat is shown as stored, with no further formatting here.
		holder.timelal.setText(mRunInfo.timeFormat);
		makeTime(mRunInfo, holder.runtimelal);
		
		// Always two decimals, so 5.0 prints as "5.00"; DecimalFormat uses the default locale's
		// decimal separator.
		DecimalFormat df = new DecimalFormat("0.00");// 格式化小数
		// desSize is taken as kilometres; dividing by 1.609344 gives miles, so 10 shows as "6.21"
		// followed by R.string.mile.
		if (Tools.readUnit(1, context) == 1) {
			// 英里
			holder.deslal.setText(df.format(mRunInfo.desSize/1.609344f)+context.getString(R.string.mile));
		} else {
			// 公里
			holder.deslal.setText(df.format(mRunInfo.desSize)+context.getString(R.string.km));
		}

		
		// Types 5 and 13 to 18, and any other unlisted value, fall to the default case and show as
		// a run.
		switch(mRunInfo.type){
		case 1:
			holder.tvType.setText(R.string.start_run);
			holder.ivType.setImageResource(R.drawable.ico_run);
			break;
		case 2:
			holder.tvType.setText(R.string.Swim);
			holder.ivType.setImageResource(R.mipmap.icon_swim);
			break;
		case 3:
			holder.tvType.setText(R.string.start_ride);
			holder.ivType.setImageResource(R.drawable.ico_bicycle);
			break;
		case 4:
			holder.tvType.setText(R.string.start_fitness);
			holder.ivType.setImageResource(R.drawable.ico_fitness);
			break;
		case 6:
			holder.tvType.setText(R.string.rope_skipping);
			holder.ivType.setImageResource(R.mipmap.icon_rope_skip);
			break;
		case 7:
			holder.tvType.setText(R.string.Play_ball);
			holder.ivType.setImageResource(R.mipmap.icon_basketball);
			break;
		case 8:
			holder.tvType.setText(R.string.strong_walking);
			holder.ivType.setImageResource(R.mipmap.icon_strong_walking);
			break;
		case 9:
			holder.tvType.setText(R.string.badminton);
			holder.ivType.setImageResource(R.mipmap.icon_badminton);
			break;
		case 10:
			holder.tvType.setText(R.string.football);
			holder.ivType.setImageResource(R.mipmap.icon_football);
			break;
		case 11:
			holder.tvType.setText(R.string.mountaineering);
			holder.ivType.setImageResource(R.mipmap.icon_mountaineering);
			break;
		case 12:
			holder.tvType.setText(R.string.table_tennis);
			holder.ivType.setImageResource(R.mipmap.icon_table_tennis);
			break;
		case 19:
			holder.tvType.setText(R.string.indoor_riding);
			holder.ivType.setImageResource(R.mipmap.icon_indoor_riding);
			break;
		case 20:
			holder.tvType.setText(R.string.stepper);
			holder.ivType.setImageResource(R.mipmap.icon_stepper);
			break;
		case 21:
			holder.tvType.setText(R.string.rowing_machine);
			holder.ivType.setImageResource(R.mipmap.icon_rowing_machine);
			break;
		default:
			holder.tvType.setText(R.string.start_run);
			holder.ivType.setImageResource(R.drawable.ico_run);
			break;
		}
		return mView;
	}
	public static class TwoViewHolder {
		TextView timelal,runtimelal,deslal,tvType;
		ImageView ivType;
	}
	/**
	 * Splits runTime, in seconds, into h:mm:ss with two-digit minutes and seconds. For 3725:
	 * seconds is 5, minutes is 3720/60%60 = 2, and hours is (3725-5-120)/3600 = 1, giving
	 * "01:02:05". Hours of 100 or more print all their digits.
	 */
	public void makeTime(RunInfo info,TextView mTextView){
		int seconds=info.runTime%60;
		int minutes=(info.runTime-seconds)/60%60;
		int hours=(info.runTime-seconds-(minutes*60))/3600;
		
		String sTp="";
		String fTp="";
		String Tp="";
	
		if(seconds<10){
			sTp=":0"+seconds+"";
		}else{
			sTp=":"+seconds+"";
		}
		
		if(minutes<10){
			fTp=":0"+minutes+sTp;
		}else{
			fTp=":"+minutes+sTp;
		}
		if(hours<10){
			Tp="0"+hours+fTp;
		}else{
			Tp=hours+fTp;
		}
		
		mTextView.setText(Tp);
		
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}
	/**
	 * Every row reports type 0, so all rows share one recycled item_two layout.
	 */
	@Override
	public int getItemViewType(int position) {	
		return 0;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Without the permissions checked by Tools.checkPermiss, a tap does nothing.
		if (!Tools.checkPermiss(context)) {
			return;
		}
		RunInfo info = list.get(position);	
	      // A state of 0 means Play Services is available; the condition below also runs the check
	      // again directly.
	      int state = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		// The country stored in SPUtils, or the empty string when none is saved.
		String country= (String) SPUtils.get(context, "country", "");

		
		             
		// The map screen (RunActivity) opens when the condition on the left holds and the stored
		// country is empty or names China, or Play Services is missing. Every other case opens
		// RunGoogleActivity. A value of 0 from isGooglePlayServicesAvailable means success, so
		// state==0 makes the left part true whenever Play Services is available.
		if((country != null && !"".equals(country) || (context.getString(R.string.lan).equals("cn")) || GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) != 0 ||state==0)
				&&(country == null || "".equals(country) ||"中国".equals(country)||"中國".equals(country)|| country.toLowerCase().contains("china")||state!=0)){				//地图
				Intent in=new Intent(context,RunActivity.class);
				// The RunInfo travels as an Intent extra under the key "runInfo", so RunInfo must
				// be a type putExtra accepts, such as Serializable or Parcelable.
				in.putExtra("runInfo", info);
				context.startActivity(in);
			} else {// 谷歌地图
				Intent in = new Intent(context, RunGoogleActivity.class);
				in.putExtra("runInfo", info);
				context.startActivity(in);
			}
	}

}
