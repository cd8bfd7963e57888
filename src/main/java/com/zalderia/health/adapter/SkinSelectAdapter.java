/*
 * Shows one image per drawable resource id in the list, with a check mark on the selected position
 * and a header strip above the first item only. The selection starts from the value Tools.readInt
 * returns for the "skincolor" key, called with 2. It is public so the caller can read it, and
 * onItemClick changes it and redraws the list.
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

import com.zalderia.health.R;
import com.zalderia.health.tools.Tools;

import java.util.List;

public class SkinSelectAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    private LayoutInflater mInflater;// 得到一个LayoutInfalter对象用来导入布局
    /**
     * A position in list, not a resource id; getView compares it with position to place the check
     * mark.
     */
    public int select1;
    private List<Integer> list;

    private Context context;

    public SkinSelectAdapter(Context context, List<Integer> list) {
        this.list = list;
        this.context = context;
        mInflater = LayoutInflater.from(context);
        select1 = Tools.readInt("skincolor", context, 2);
    }

    public int getCount() {
        return list != null ? list.size() : 0;
    }

    public Object getItem(int arg0) {
        return this.list.get(arg0);
    }

    public long getItemId(int arg0) {
        return arg0;
    }


    public View getView(final int position, View convertView, ViewGroup parent) {
        SkinSelectViewHolder holderView;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_skin_select, parent, false);
            holderView = new SkinSelectViewHolder();
            holderView.brader = convertView.findViewById(R.id.brader);
            holderView.dagou = convertView.findViewById(R.id.dagou);
            holderView.ivSkin = convertView.findViewById(R.id.iv_skin_color);
            // 将holder绑定在view中
            convertView.setTag(holderView);
        } else {
            holderView = (SkinSelectViewHolder) convertView.getTag();
        }
        // Both branches below run on every bind because a recycled view may come from position 0
        // or from any other position.
        boolean showHeader = position == 0;
        if (showHeader) {
            holderView.brader.setVisibility(View.VISIBLE);
        } else {
            holderView.brader.setVisibility(View.INVISIBLE);
        }
        // Making the header INVISIBLE alone would still reserve its space, so rows after the first
        // also get height 0, while position 0 gets 40 dp converted to pixels.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holderView.brader.getLayoutParams();
        if (showHeader) {
            layoutParams.height = Tools.dip2px(context, 40);
        } else {
            layoutParams.height = 0;
        }
        holderView.brader.setLayoutParams(layoutParams);
        int resId = list.get(position);
        if (position == select1) {
            holderView.dagou.setVisibility(View.VISIBLE);
        } else {
            holderView.dagou.setVisibility(View.INVISIBLE);
        }
        holderView.ivSkin.setImageResource(resId);
        return convertView;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only positions 0 to 5 change the selection, but every click refreshes the list so the
        // check mark moves.
        if (position < 6) {
            select1 = position;
        }
        notifyDataSetChanged();
    }

    public static class SkinSelectViewHolder {
        ImageView ivSkin;
        ImageView dagou;
        LinearLayout brader;
    }
}
