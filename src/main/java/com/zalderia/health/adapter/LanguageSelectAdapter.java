/*
 * Renders a selectable list of strings with optional section headers and a check mark on the
 * chosen row. Headers come from glist entries in the form "header:position". The current choice
 * starts from Tools.readUnit(5, context) and changes in onItemClick, which redraws all rows so
 * only one check mark shows. select1 is public so callers can read the choice after the user
 * picks.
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
import com.zalderia.health.tools.Tools;

import java.util.List;

public class LanguageSelectAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	private List<String> list;
	private List<String> glist;
	private LayoutInflater mInflater;
	private Context context;
	public  int  select1;

	public LanguageSelectAdapter(Context context, List<String> list,List<String> glist) {
		this.list = list;
		this.glist = glist;
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		select1 = Tools.readUnit(5, context);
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
		LauSelectViewHolder holder = null;
		String itemName;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_unit_select, parent, false);
			holder = new LauSelectViewHolder();
			holder.notitle = convertView.findViewById(R.id.notitle);
			holder.brader = convertView.findViewById(R.id.brader);
			holder.dagou = convertView.findViewById(R.id.dagou);
			holder.title = convertView.findViewById(R.id.title);
			convertView.setTag(holder);
		} else {
			holder = (LauSelectViewHolder) convertView.getTag();
		}
		// each group entry is "header:position"
		boolean showHeader = false;
		// Every entry is scanned for each row, and if two entries name the same position the later
		// header text wins. An entry without ':' or with a non-numeric position throws while
		// binding.
		for (String string : glist) {
			String strings[] = string.split(":");
			if (position == Integer.parseInt(strings[1])) {
				holder.notitle.setText(strings[0]);
				showHeader = true;
			}
		}
		if (showHeader) {
			holder.brader.setVisibility(View.VISIBLE);
		} else {
			holder.brader.setVisibility(View.INVISIBLE);
		}
		// Hiding the strip alone would keep its space, so its height is also set to 40dp converted
		// to pixels with a header, or to 0 without one, which collapses the gap.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.brader.getLayoutParams();
		if (showHeader) {
			lp.height = Tools.dip2px(context, 40);
		}else {
			lp.height = 0;
		}
		holder.brader.setLayoutParams(lp);

		itemName = list.get(position);
		if (position == select1) {
			holder.dagou.setVisibility(View.VISIBLE);
		}else {
			holder.dagou.setVisibility(View.INVISIBLE);
		}

		holder.title.setText(itemName);

		return convertView;
	}

	public static class LauSelectViewHolder {
		TextView notitle;
		LinearLayout brader;
		TextView title;
		ImageView dagou;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only positions 0 and 1 can become the selection; taps on later rows leave select1
		// unchanged but still refresh the list.
		if (position < 2) {
			select1 = position;
		}


		this.notifyDataSetChanged();
	}
}
