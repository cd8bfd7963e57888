/*
 * Renders a user's profile rows, showing age, sex, height, weight, blood-pressure level and skin
 * colour beside fixed titles. Age, sex, height and weight come from fields of the hosting
 * UserActivity, so the context passed in must be that activity. The unit suffixes and the last two
 * rows come from Tools settings. Rows 4 and 5 hide themselves according to ProductUtil flags, and
 * row 5 replaces its text with a colour swatch image.
 */
package com.zalderia.health.adapter;

import android.annotation.SuppressLint;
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
import com.zalderia.health.product.ProductUtil;
import com.zalderia.health.setting.UserActivity;
import com.zalderia.health.tools.Tools;

import java.util.List;

public class UserAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	private LayoutInflater mInflater;

	private List<String> list;
	private Context context;

	public UserAdapter(Context context, List<String> list) {
		this.list = list;
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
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
	@SuppressLint("DefaultLocale")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserViewHolder holder = null;
		View mView = convertView;
		if (convertView == null) {
			holder = new UserViewHolder();
			mView = mInflater.inflate(R.layout.item_user, parent, false);
			
			holder.brader = mView.findViewById(R.id.brader);
			holder.imageView = mView.findViewById(R.id.jiantou);
			
			holder.title = mView.findViewById(R.id.title);
			holder.contxt = mView.findViewById(R.id.comtxt);
			holder.skinColor = mView.findViewById(R.id.iv_content);
			holder.lay_item_user = mView.findViewById(R.id.lay_item_user);
			mView.setTag(holder);
		} else {
			holder = (UserViewHolder) mView.getTag();
		}
		holder.title.setText(list.get(position));
		// These resets undo what rows 4 and 5 did to a recycled view. The subtitle text itself is
		// not cleared, so a case that sets no text keeps the old one.
		holder.contxt.setVisibility(View.VISIBLE);
		holder.skinColor.setVisibility(View.GONE);
		holder.lay_item_user.setVisibility(View.VISIBLE);
		if(position==0){
			holder.brader.setVisibility(View.GONE);
			// The cast throws ClassCastException unless the context is a UserActivity, and the
			// same holds for each branch below.
			holder.contxt.setText(String.format("%d", ((UserActivity) context).age));
			
		}else if(position==1){
			holder.brader.setVisibility(View.GONE);
			// A sex value of 0 shows male, and any other value shows female.
			if (((UserActivity) context).sex == 0) {
				holder.contxt.setText(context.getString(R.string.male));
			} else {
				holder.contxt.setText(context.getString(R.string.female));
			}
		}else if(position==2){
			holder.brader.setVisibility(View.GONE);
			// Unit setting 5 chooses only the suffix; the number printed is the cm field in both
			// branches.
			if (Tools.readUnit(5, context) == 1) {
				holder.contxt.setText(String.format("%din", ((UserActivity) context).cm));
			} else {
				holder.contxt.setText(String.format("%dcm", ((UserActivity) context).cm));
			}
			
		}else if(position==3){
			holder.brader.setVisibility(View.GONE);
			// Unit setting 2 chooses only the "lb" or "kg" suffix for the kg field.
			if (Tools.readUnit(2, context) == 1) {
				holder.contxt.setText(String.format("%dlb", ((UserActivity) context).kg));
			} else {
				holder.contxt.setText(String.format("%dkg", ((UserActivity) context).kg));
			}
		}else if(position==4){
			// The row is shown only when blood level is enabled and blood-pressure calibration is
			// not.
			if (ProductUtil.isShowBloodLevel(context)&&!ProductUtil.isShowBloodPressureCalibration(context)) {
				holder.lay_item_user.setVisibility(View.VISIBLE);
			} else {
				holder.lay_item_user.setVisibility(View.GONE);
			}
			holder.brader.setVisibility(View.GONE);
			// Levels 0 to 4 each pick a label. With nothing stored, the default of 1 shows
			// R.string.normal, and any other value leaves the text unchanged.
			switch (Tools.readInt("bp", context, 1)) {
			case 0:
				holder.contxt.setText(context.getString(R.string.Lows));
				break;
			case 1:
				holder.contxt.setText(context.getString(R.string.normal));
				break;
			case 2:
				holder.contxt.setText(context.getString(R.string.Slightly_High));
				break;
			case 3:
				holder.contxt.setText(context.getString(R.string.Moderately_High));
				break;
			case 4:
				holder.contxt.setText(context.getString(R.string.Severely_High));
				break;
			default:
				break;
			}
		}else if(position==5){
			if (!ProductUtil.isShowSkincolor(context)) {
				holder.lay_item_user.setVisibility(View.GONE);
			} else {
				holder.lay_item_user.setVisibility(View.VISIBLE);
			}
			holder.brader.setVisibility(View.GONE);
			// With nothing stored, the default of 2 shows skin_color_03. A value of -1 shows the
			// "not set" text, and 0 to 5 show swatches 01 to 06 in place of the text.
			switch (Tools.readInt("skincolor", context, 2)) {
			case -1:
				holder.contxt.setText(context.getString(R.string._notset));
				break;
			case 0:
				holder.skinColor.setImageResource(R.drawable.skin_color_01);
				holder.contxt.setVisibility(View.GONE);
				holder.skinColor.setVisibility(View.VISIBLE);
				break;
			case 1:
				holder.skinColor.setImageResource(R.drawable.skin_color_02);
				holder.skinColor.setVisibility(View.VISIBLE);
				holder.contxt.setVisibility(View.GONE);
				break;
			case 2:
				holder.skinColor.setImageResource(R.drawable.skin_color_03);
				holder.skinColor.setVisibility(View.VISIBLE);
				holder.contxt.setVisibility(View.GONE);
				break;
			case 3:
				holder.skinColor.setImageResource(R.drawable.skin_color_04);
				holder.skinColor.setVisibility(View.VISIBLE);
				holder.contxt.setVisibility(View.GONE);
				break;
			case 4:
				holder.skinColor.setImageResource(R.drawable.skin_color_05);
				holder.skinColor.setVisibility(View.VISIBLE);
				holder.contxt.setVisibility(View.GONE);
				break;
			case 5:
				holder.skinColor.setImageResource(R.drawable.skin_color_06);
				holder.skinColor.setVisibility(View.VISIBLE);
				holder.contxt.setVisibility(View.GONE);
				break;
			default : 
				break;
				
			}
			
		}
		return mView;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
	/**
	 * Child views are found once at inflation and kept in the row's tag for reuse.
	 */
	public static class UserViewHolder {
		ImageView imageView, skinColor;
		TextView title, contxt;
		View brader;
		LinearLayout lay_item_user;
	}

}
