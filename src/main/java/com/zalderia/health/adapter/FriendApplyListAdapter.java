/*
 * Lists pending friend requests from FriendBean.DataBean entries, labelling each by nickname and
 * account name. Taps on a row's two buttons go to the FriendApplyListOnCall set through setOnCall;
 * until one is set, taps are dropped. The list reference is shared, so the receiver can look up
 * the request in its own list by the position it gets.
 */
package com.zalderia.health.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalderia.health.R;
import com.zalderia.health.model.FriendBean;

import java.util.List;

/**
 * The users who asked to be friends, each with an accept and a refuse button; the owner answers
 * through FriendApplyListOnCall with the row's position.
 */
public class FriendApplyListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Shared with the owner, not copied; null shows no rows.
     */
    private List<FriendBean.DataBean> dataList;
    /**
     * May stay null; each click handler checks it.
     */
    private FriendApplyListOnCall onCall;

    public FriendApplyListAdapter(Context context, List<FriendBean.DataBean> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    public void setOnCall(FriendApplyListOnCall onCall) {
        this.onCall = onCall;
    }

    @Override
    public int getCount() {
        return dataList != null ? dataList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_friend_apply, parent, false);
        }
        // With no nickname only friendName shows; nickName "N" with friendName "F" shows "N (F)".
        FriendBean.DataBean bean = dataList.get(position);
        ((TextView) convertView.findViewById(R.id.tv_nickname))
                .setText(TextUtils.isEmpty(bean.nickName) ? bean.friendName : bean.nickName + " (" + bean.friendName + ")");
        // Listeners are set anew on every bind and capture this bind's position, so a recycled row
        // reports the position it now shows.
        convertView.findViewById(R.id.btn_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCall != null) {
                    onCall.setAgree(v, position);
                }
            }
        });
        convertView.findViewById(R.id.btn_refuse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCall != null) {
                    onCall.setRefuse(v, position);
                }
            }
        });
        return convertView;
    }

    /**
     * Both methods get the tapped button and the row position; the implementer maps the position
     * back into the list it passed in.
     */
    public interface FriendApplyListOnCall {
        void setAgree(View view, int position);

        void setRefuse(View view, int position);
    }
}
