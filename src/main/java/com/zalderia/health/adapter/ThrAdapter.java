/*
 * Builds the rows of a fixed settings list from a list of titles. In getView each position from 0
 * to 9 has its own layout rules, subtitle and icon. Row 0 shows a device name and battery level,
 * using the Bluetooth device from BleHandler and the stored "electricity" value from SPUtils. Rows
 * 1 and 2 show step and sleep totals from Tools, and row 4 can hide itself based on ProductUtil.
 * The adapter is also the list's click listener: tapping row 0 or 1 starts an activity, and other
 * rows do nothing.
 */
package com.zalderia.health.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalderia.health.R;
import com.zalderia.health.product.ProductUtil;
import com.zalderia.health.setting.SetActivity;
import com.zalderia.health.setting.UserActivity;
import com.zalderia.health.tools.BleHandler;
import com.zalderia.health.tools.NetTools;
import com.zalderia.health.tools.SPUtils;
import com.zalderia.health.tools.Tools;

import java.util.List;

public class ThrAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{
	private LayoutInflater mInflater;

	/**
	 * Row titles. The position in this list decides each row's layout, icon and click target, not
	 * the text, so the order must match positions 0 to 9 as handled in getView and onItemClick.
	 */
	private List<String> list;
	private Context context;

	public ThrAdapter(Context context, List<String> list) {
		this.list = list;
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list gives an empty list view, but getItem and getView still assume the list is
		// non-null.
		return list != null ? list.size() : 0;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@SuppressLint({ "DefaultLocale", "RtlHardcoded" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ThrViewHolder holder = null;
		View mView = convertView;
		// Child views are inflated and looked up only for a new row; a recycled row reuses the
		// holder stored in its tag.
		if (convertView == null) {
			holder = new ThrViewHolder();
			mView = mInflater.inflate(R.layout.item_thr, parent, false);
			
			holder.brader = mView.findViewById(R.id.brader);
			holder.imageView = mView.findViewById(R.id.jiantou);
			holder.img_setting_icon = mView.findViewById(R.id.img_setting_icon);
			
			holder.title = mView.findViewById(R.id.title);
			holder.contxt = mView.findViewById(R.id.comtxt);
			holder.lay_item_thr = mView.findViewById(R.id.lay_item_thr);
			
			holder.img_battery = mView.findViewById(R.id.battery);
			holder.tv_battery = mView.findViewById(R.id.tv_battery);
			
			
			mView.setTag(holder);
		} else {
			holder = (ThrViewHolder) mView.getTag();
		}
		holder.title.setText(list.get(position));
		holder.title.setTextColor(Color.BLACK);

		// A recycled row still carries whatever the last row set: the row and its battery views
		// are reset here, and each case sets gravity, brader and contxt visibility again.
		mView.setVisibility(View.VISIBLE);
		holder.lay_item_thr.setVisibility(View.VISIBLE);
		holder.img_battery.setVisibility(View.GONE);
		holder.tv_battery.setVisibility(View.GONE);
		switch (position) {
		case 0:
			holder.title.setGravity(Gravity.LEFT);
			holder.brader.setVisibility(View.VISIBLE);
			holder.contxt.setVisibility(View.VISIBLE);
			// With no device, the battery views are hidden. They are shown in the else branch.
			if (BleHandler.getInstance(context).myDevice == null) {
				holder.contxt
						.setText(context.getString(R.string.unconnected));
				holder.img_battery.setVisibility(View.GONE);
				holder.tv_battery.setVisibility(View.GONE);
			} else {
				holder.img_battery.setVisibility(View.VISIBLE);
				holder.tv_battery.setVisibility(View.VISIBLE);
				// Prefers the name saved through Tools.readBleName and falls back to the connected
				// device's own name when none is saved.
				holder.contxt
						.setText(Tools.readBleName(context) == null ? (BleHandler
								.getInstance(context).myDevice == null ? ""
								: BleHandler.getInstance(context).myDevice
										.getName()) : Tools
								.readBleName(context));
				// A stored value of 0 counts as no reading, so the text and icon keep what the
				// recycled row last showed; the value is read again on the next line for use.
				if((int)SPUtils.get(context, "electricity", 0)!=0){
					int num = (int)SPUtils.get(context, "electricity", 0);
					// When NetTools.isMecare() is true the percentage text is blanked, but the
					// icon is still chosen below.
					if(NetTools.isMecare())holder.tv_battery.setText("");
					else holder.tv_battery.setText(num+"%");
					// Maps the percentage to one of six icons in 20-point steps; for example, 47
					// falls in 40 to 59 and shows ico_battery_40. A value below 0 or above 100
					// matches no branch and keeps the previous icon.
					if(num >= 0 && num <= 19){
						holder.img_battery.setImageResource(R.drawable.ico_battery_0);
					}else if(num >= 20 && num <= 39){
						holder.img_battery.setImageResource(R.drawable.ico_battery_20);
					}else if(num >= 40 && num <= 59){
						holder.img_battery.setImageResource(R.drawable.ico_battery_40);
					}else if(num >= 60 && num <= 79){
						holder.img_battery.setImageResource(R.drawable.ico_battery_60);
					}else if(num >= 80 && num <= 99){
						holder.img_battery.setImageResource(R.drawable.ico_battery_80);
					}else if(num == 100) {
						holder.img_battery.setImageResource(R.drawable.ico_battery_100);
					}
				}
			}
			break;
		case 1:
			holder.title.setGravity(Gravity.LEFT);
			holder.brader.setVisibility(View.VISIBLE);
			holder.contxt.setVisibility(View.VISIBLE);

			// The count is formatted with %d and followed by the localized unit string, so 5230
			// steps shows as "5230" followed by R.string.step.
			holder.contxt.setText(String.format("%d", Tools.readStep(context))+context.getString(R.string.step));
			break;
		case 2:
			holder.title.setGravity(Gravity.LEFT);
			holder.brader.setVisibility(View.GONE);
			holder.contxt.setVisibility(View.VISIBLE);
			holder.contxt.setText(String.format("%d", Tools.readSleep(context))+context.getString(R.string.hour_d));
			break;
		case 3:
			holder.title.setGravity(Gravity.LEFT);
			holder.brader.setVisibility(View.VISIBLE);
			holder.contxt.setVisibility(View.GONE);
			break;
		case 4:
			holder.title.setGravity(Gravity.LEFT);
			holder.brader.setVisibility(View.GONE);
			holder.contxt.setVisibility(View.GONE);
			// The second test compares two different literal strings and is always true, so only
			// isShowWechatsport decides. Hiding both the root and lay_item_thr collapses the row,
			// and the reset near the top of getView makes it visible again when the view is
			// recycled for another position.
			if(ProductUtil.isShowWechatsport(context)&&!"Mecare".equals("BGS")){
				mView.setVisibility(View.VISIBLE);
				holder.lay_item_thr.setVisibility(View.VISIBLE);
			}else{
				mView.setVisibility(View.GONE);
				holder.lay_item_thr.setVisibility(View.GONE);
			}
			break;
		case 5:
			holder.title.setGravity(Gravity.LEFT);
			holder.brader.setVisibility(View.VISIBLE);
			holder.contxt.setVisibility(View.GONE);
			break;
		case 6:
			holder.title.setGravity(Gravity.LEFT);
			holder.brader.setVisibility(View.GONE);
			holder.contxt.setVisibility(View.GONE);
			break;
		case 7:
			holder.title.setGravity(Gravity.LEFT);
			holder.brader.setVisibility(View.GONE);
			holder.contxt.setVisibility(View.GONE);
			break;
		case 8:
			holder.title.setGravity(Gravity.LEFT);
			holder.brader.setVisibility(View.GONE);
			holder.contxt.setVisibility(View.GONE);
			break;
		case 9:
			holder.title.setGravity(Gravity.LEFT);
			holder.brader.setVisibility(View.GONE);
			holder.contxt.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		//icon
		switch (position) {
		case 0:
			holder.img_setting_icon.setImageResource(R.drawable.icon_mydevice);
			break;
		case 1:
			holder.img_setting_icon.setImageResource(R.drawable.icon_sporttag);
			break;
		case 2:
			holder.img_setting_icon.setImageResource(R.drawable.icon_sleeptag);
			break;
		case 3:
			holder.img_setting_icon.setImageResource(R.drawable.icon_unit);
			break;
		case 4:
			holder.img_setting_icon.setImageResource(R.drawable.icon_wechat);
			break;
		case 5:
			holder.img_setting_icon.setImageResource(R.drawable.icon_aboutus);
			break;
		case 6:
			holder.img_setting_icon.setImageResource(R.drawable.icon_help);
			break;
		case 7:
			holder.img_setting_icon.setImageResource(R.drawable.icon_feedback);
			break;
		case 8:
			holder.img_setting_icon.setImageResource(R.mipmap.icon_set_permission);
			break;
		case 9:
			holder.img_setting_icon.setImageResource(R.drawable.icon_feedback);
			break;

		default:
			break;
		}
		
		return mView;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only rows 0 and 1 react. The Intent is started from the adapter's context, so that
		// context must be able to start activities.
		if(position==0){
			Intent in=new Intent(context,UserActivity.class);
			context.startActivity(in);
		}else if(position==1){
			Intent in=new Intent(context,SetActivity.class);
			context.startActivity(in);
		}
	}
	/**
	 * Holds the child views found once at inflation, so recycled rows skip findViewById.
	 */
	public static class ThrViewHolder {
		ImageView imageView,img_setting_icon,img_battery;
		TextView title,contxt,tv_battery;
		View brader;
		LinearLayout lay_item_thr;
	}

}
