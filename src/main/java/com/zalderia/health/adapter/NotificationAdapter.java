/*
 * Lists notification categories, each row with an icon, a title and a switch whose state comes
 * from stored settings. Each bind rereads the stored on/off list through Tools.readNoti and
 * reports switch changes to the hosting NotificationActivity, so the context passed in must be
 * that activity. Row positions are shifted by one against the stored list: row p reads entry p+1
 * and reports index p+1.
 */
package com.zalderia.health.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalderia.health.R;
import com.zalderia.health.action.OnChangeListener;
import com.zalderia.health.setting.NotificationActivity;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.ui.SwitchButton;

import java.util.List;

public class NotificationAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	private List<String> list;
	private LayoutInflater mInflater;
	private Context context;
	/**
	 * Icon resource for each row, indexed by row position; if there are more titles than icons,
	 * getView throws for the extra rows.
	 */
	private int[] ids;
	public NotificationAdapter(Context context, List<String> list) {
		this.list = list;
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		if ("Mecare".equals("BGS")) {
			ids = new int[]{R.mipmap.call_phone, R.mipmap.information, R.mipmap.sina, R.mipmap.facebook, R.mipmap.twitter, R.mipmap.whatsapp,
					R.mipmap.messenger, R.mipmap.instagram, R.mipmap.linked_in, R.mipmap.skype, R.mipmap.line, R.mipmap.snapchat,
					R.mipmap.icon_push_telegram, R.mipmap.icon_push_mail, R.mipmap.icon_push_other};
		}else {
			ids = new int[]{R.mipmap.call_phone, R.mipmap.information, R.mipmap.wechat, R.mipmap.qq, R.mipmap.sina, R.mipmap.facebook, R.mipmap.twitter, R.mipmap.whatsapp,
					R.mipmap.messenger, R.mipmap.instagram, R.mipmap.linked_in, R.mipmap.skype, R.mipmap.line, R.mipmap.snapchat,
					R.mipmap.icon_push_telegram, R.mipmap.icon_push_mail, R.mipmap.icon_push_other};
		}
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
	/**
	 * Refreshed on every getView call, so each bind shows the latest saved switch states.
	 */
	List<Integer> openList;
	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		NotiViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_noti, parent, false);
			holder = new NotiViewHolder();
			holder.title = convertView.findViewById(R.id.title);
			holder.switchButton = convertView.findViewById(R.id.switchButton);
			holder.iv_icon = convertView.findViewById(R.id.iv_icon);
			convertView.setTag(holder);
		} else {
			holder = (NotiViewHolder) convertView.getTag();
		}
		openList = Tools.readNoti(context);
		holder.title.setText(list.get(position));
		// Set again on each bind so a recycled row reports the position it now shows; the cast
		// throws ClassCastException if the context is any other activity.
		holder.switchButton.setOnChangeListener(new OnChangeListener() {
			@Override
			public void onChange(SwitchButton sb, boolean state) {
				if ("Mecare".equals("BGS")&&position>1){
					((NotificationActivity) context).onChange(2 + position + 1, state);
				}else {
					((NotificationActivity) context).onChange(position + 1, state);
				}
			}
		});
		// A stored 1 turns the switch on and any other value turns it off; e.g. row 0 reads
		// openList entry 1, and a list shorter than the row count plus one throws.
		if (openList.get(position+1) == 1) {
			holder.switchButton.setmSwitchOn(true);
		}else {
			holder.switchButton.setmSwitchOn(false);
		}
		holder.iv_icon.setImageResource(ids[position]); //设置图标
		return convertView;
	}

	public static class NotiViewHolder {
		TextView title;
		SwitchButton switchButton;
		ImageView iv_icon;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}
}
