/*
 * Shows a single-choice list of unit options laid out in pairs, with group headers, and tracks one
 * choice per pair. Positions 0-1, 2-3, 4-5 and 6-7 belong to unit settings 1, 2, 4 and 5. The
 * constructor loads each current value from Tools.readUnit, getView puts a checkmark on the chosen
 * row of each pair, and onItemClick changes the choice in memory and redraws.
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

public class UnitSelectAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	private LayoutInflater mInflater;

	private List<String> list;
	private List<String> glist;
	private Context context;
	/**
	 * Each field holds the selected index, 0 or 1, within its pair; the row position is that index
	 * plus the pair's offset of 0, 2, 4 or 6. The fields are public, so a caller can read the
	 * choice, but nothing here saves it.
	 */
	public int select1,select2,select4,select5;

	public UnitSelectAdapter(Context context, List<String> list, List<String> glist) {
		this.list = list;
		this.glist = glist;
		this.context = context;
		mInflater = LayoutInflater.from(context);
		select1 = Tools.readUnit(1, context);
		select2 = Tools.readUnit(2, context);
		select4 = Tools.readUnit(4, context);
		select5 = Tools.readUnit(5, context);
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
		UnitSelectViewHolder holder = null;
		View mView = convertView;
		if (convertView == null) {
			holder = new UnitSelectViewHolder();
			mView = mInflater.inflate(R.layout.item_unit_select, parent, false);

			holder.notitle = mView.findViewById(R.id.notitle);
			holder.brader = mView.findViewById(R.id.brader);
			holder.dagou = mView.findViewById(R.id.dagou);
			holder.title = mView.findViewById(R.id.title);
			mView.setTag(holder);
		} else {
			holder = (UnitSelectViewHolder) mView.getTag();
		}
		boolean showHeader = false;
		// Each glist entry has the form "header:position", and the header text is shown above the
		// row whose position matches. An entry without a ':' or with a non-numeric position
		// throws.
		for(String s : glist){
			String[] ss = s.split(":");
			if(position == Integer.parseInt(ss[1])){
				holder.notitle.setText(ss[0]);
				showHeader = true;
			}
		}

		if (showHeader) {
			holder.brader.setVisibility(View.VISIBLE);
		} else {
			holder.brader.setVisibility(View.INVISIBLE);
		}
		// Setting the header's height to 0 as well as hiding it keeps rows without a header from
		// leaving a blank gap; a shown header is 40dp high.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.brader.getLayoutParams();
		if(showHeader){
			lp.height = Tools.dip2px(context, 40f);
		}else {
			lp.height = 0;
		}
		holder.brader.setLayoutParams(lp);
		
		// For example, select2 = 1 marks position 3, so each pair has exactly one checked row.
		if (position == select1
				|| position == select2 + 2
				|| position == select4 + 4
				|| position == select5 + 6
				) {
			holder.dagou.setVisibility(View.VISIBLE);
		} else {
			holder.dagou.setVisibility(View.INVISIBLE);
		}
		holder.title.setText(list.get(position));

		return mView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions above 7 change no choice but still trigger a redraw.
		if (position < 2) {
			select1 = position;
		} else if (position == 2 || position == 3) {
			select2 = position - 2;
		} else if (position == 4 || position == 5) {
			select4 = position - 4;
		}else if(position == 6 || position == 7){
			select5 = position - 6;
		}

		this.notifyDataSetChanged();

	}

	public static class UnitSelectViewHolder {
		ImageView dagou;
		TextView title, notitle;
		LinearLayout brader;
	}
}
