/*
 * Binds friend entries to rows that show a circular avatar, a display name and a remark button,
 * and forwards taps on the avatar and button to listeners the host registers. Each row's click
 * handlers capture that row's DataBean. The listener fields are read only at click time, so a
 * listener set after rows are bound still receives taps. setNewData swaps the whole list and asks
 * the view to rebind every row.
 */
package com.zalderia.health.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zalderia.health.R;
import com.zalderia.health.model.FriendListBean;

import java.util.ArrayList;
import java.util.List;

public class HomeFriendListAdapter extends BaseAdapter {

    private List<FriendListBean.DataBean> dataList;
    private Context context;

    /**
     * Built once and applied to every Glide load: the head icon shows while loading and on
     * failure, and the loaded image is cropped to a circle.
     */
    private RequestOptions requestOptions;
    private OnClickItemRemarkListener onClickItemRemarkListener;
    private OnClickItemHeaderListener onClickItemHeaderListener;

    public HomeFriendListAdapter(List<FriendListBean.DataBean> dataList, Context context) {
        this.dataList = dataList;
        this.context = context;
        this.requestOptions = new RequestOptions()
                .error(R.drawable.icon_head)
                .apply(RequestOptions.circleCropTransform())
                .placeholder(R.drawable.icon_head);
    }

    @Override
    public int getCount() {
        // A null list gives zero rows; once setNewData has run, the field is never null.
        return dataList != null ? dataList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FriendViewHolder viewHolder = null;
        View view = convertView;
        if (view == null) {
            viewHolder = new FriendViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.adapter_friendlist, parent, false);
            viewHolder.ivAvatar = view.findViewById(R.id.iv_avatar);
            viewHolder.tvNickname = view.findViewById(R.id.tv_nickname);
            viewHolder.btnRemark = view.findViewById(R.id.btn_remark);
            view.setTag(viewHolder);
        } else {
            viewHolder = (FriendViewHolder) view.getTag();
        }

        // The row is filled only while the list holds entries; otherwise the inflated or recycled
        // view is returned as it is.
        if (dataList != null && dataList.size() > 0) {
            final FriendListBean.DataBean bean = dataList.get(position);
            Glide.with(context).applyDefaultRequestOptions(requestOptions).load(bean.headImg).into(viewHolder.ivAvatar);
            // The shown name falls back to friendName when nickName is null or empty, so a friend
            // without a nickname still gets a label.
            if (TextUtils.isEmpty(bean.nickName)) {
                viewHolder.tvNickname.setText(bean.friendName);
            } else {
                viewHolder.tvNickname.setText(bean.nickName);
            }
            // Handlers are set again on every bind so that a recycled row reports the bean it now
            // shows, not the bean it was created for.
            viewHolder.ivAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickItemHeaderListener != null) {
                        onClickItemHeaderListener.onClickItemHeader(bean.headImg);
                    }
                }
            });
            viewHolder.btnRemark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickItemRemarkListener != null) {
                        // Both names go to the callback unchanged, and nickName may be null or
                        // empty here.
                        onClickItemRemarkListener.onClickItemRemark(bean.userId, bean.friendName, bean.nickName);
                    }
                }
            });
        }

        return view;
    }

    static class FriendViewHolder {
        ImageView btnRemark;
        ImageView ivAvatar;
        TextView tvNickname;
    }

    public void setNewData(List<FriendListBean.DataBean> dataList) {
        // A null argument becomes an empty list, so getCount reports zero and getView never
        // indexes a null list.
        this.dataList = dataList != null ? dataList : new ArrayList<FriendListBean.DataBean>();
        notifyDataSetChanged();
    }

    public void setOnClickItemRemarkListener(OnClickItemRemarkListener onClickItemRemarkListener) {
        this.onClickItemRemarkListener = onClickItemRemarkListener;
    }

    public void setOnClickItemHeaderListener(OnClickItemHeaderListener onClickItemHeaderListener) {
        this.onClickItemHeaderListener = onClickItemHeaderListener;
    }

    public interface OnClickItemRemarkListener {
        void onClickItemRemark(int userId, String friendName, String nickName);
    }

    public interface OnClickItemHeaderListener {
        void onClickItemHeader(String headImg);
    }

}
