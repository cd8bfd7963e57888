/*
 * Lets the user pick days of the week from a seven-row checklist and hands the choice back to the
 * caller as a comma-separated string of day numbers. The incoming "week" extra is split into
 * weeklist, each row's tick is drawn from weeklist, and tapping a row toggles its number there.
 * Leaving through the title back action or the back key sorts weeklist into week and finishes with
 * RESULT_OK, carrying the new "week" extra.
 */
package com.zalderia.health.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.action.MyOnClickListener;
import com.zalderia.health.tools.NetTools;
import com.zalderia.health.tools.Tools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WeekActivity extends BaseActivity {


	/**
	 * Row labels with Monday first, so row position p stands for day number p+1.
	 */
	private List<String> msglist=new ArrayList<>();
	/**
	 * Selected day numbers as strings, 1 for Monday through 7 for Sunday; "0" marks an empty
	 * selection and matches no row, since it maps to position -1.
	 */
	private List<String> weeklist=new ArrayList<>();
	private ListView listView;
	/**
	 * Holds the raw extra until saveback replaces it with the sorted result.
	 */
	private String week;
	MyListAdapter myListAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_week);
		week=getIntent().getStringExtra("week");
		changeTitle(getString(R.string.week));
		showBack(new MyOnClickListener() {
			@Override
			public void onClick(View v) {
				saveback();
			}
		});
		if(NetTools.isMecare()) {
			ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).navigationBarDarkIcon(true, 0.2f).init();
		}else {
			Tools.setBarColor(this, findViewById(R.id.view));
		}
		// For example, "1,3" gives weeklist [1, 3], which ticks Monday and Wednesday.
		String[] weeks=week.split(",");
		for (String str:weeks){
			weeklist.add(str);
		}

		msglist.add(getString(R.string.mon));
		msglist.add(getString(R.string.tue));
		msglist.add(getString(R.string.wed));
		msglist.add(getString(R.string.thu));
		msglist.add(getString(R.string.fri));
		msglist.add(getString(R.string.sat));
		msglist.add(getString(R.string.sun));
		listView=(ListView)findViewById(R.id.listview);
		myListAdapter=new MyListAdapter(this,msglist);
		listView.setAdapter(myListAdapter);
		listView.setOnItemClickListener(new MyListClickListener());


	}
	
	public class MyListClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Toggles the tapped day; the loop breaks right after a removal, so the iterator is
			// not advanced after the list changes.
			boolean isDel=false;
			for(String string:weeklist) {
				int i=Integer.parseInt(string)-1;
				if(i==position) {
					weeklist.remove(string);
					isDel=true;
					break;
				}
			}
			if(!isDel) {
				// The "0" placeholder is dropped once a real day is chosen, so it never sits next
				// to day numbers.
				if(weeklist.contains("0")) {
					weeklist.remove("0");
				}
				weeklist.add(""+(position+1));
			}

			// Redraws the rows so getView reads weeklist again for the ticks.
			myListAdapter.notifyDataSetChanged();
		}
	}
	
	class MyListAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		private List<String> list;
		private Context context;
		
		public MyListAdapter(Context context, List<String> list) {
            this.list = list;
            this.context=context;
            this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view=convertView;
			if (null==convertView) {
				view=mInflater.inflate(R.layout.item_week, null);
			}

			String title=list.get(position);

			TextView textView = view.findViewById(R.id.itemtitle);
			textView.setText(title);
			// Hidden first because a recycled row may still show the tick from another position.
			final ImageView dagou=(ImageView)view.findViewById(R.id.dagou);
			dagou.setVisibility(View.INVISIBLE);
			for(String string:weeklist) {
				int i=Integer.parseInt(string)-1;
				if(i==position) {
					dagou.setVisibility(View.VISIBLE);
					break;
				}
			}
			return view;
		}
	}
	/**
	 * Rebuilds week from the current selection before returning it.
	 */
	public void saveback(){
		sort(weeklist);
		Intent intent=new Intent();
		intent.putExtra("week", week);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**

	 * Sorts the selected day numbers ascending and stores them comma-separated in week ("0" when none).

	 *

	 * @param list

	 */

	public void sort(List<String> list) {
		// Parsing throws on any entry that is not an integer.
		int[] weeks=new int[list.size()];
		for(int i=0;i<list.size();i++){
			weeks[i]=Integer.parseInt(list.get(i));
		}
		// Each pass swaps the smallest remaining value into slot i. For example, [5,1,3] becomes
		// [1,5,3] and then [1,3,5], which is joined as "1,3,5".
		for (int i = 0; i < weeks.length; i++) {

			for (int j = i; j < weeks.length; j++) {

				if (weeks[i] > weeks[j]) {

					int temp = weeks[i];

					weeks[i] = weeks[j];

					weeks[j] = temp;

				}

			}

		}

		String str="";
		for(int i=0;i<weeks.length;i++){
			if(str.equals("")){
				str=str+weeks[i];
			}else str=str+","+weeks[i];
		}

		week=str.equals("")?"0":str;
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Saves and finishes before the default back handling runs.
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			saveback();
		}
		return super.onKeyDown(keyCode, event);
	}
}
