/*
 * Shows the signed-in user's list of cared-for friends and the actions around it. The list comes
 * from the server through getFriendList, which runs on the first resume while the list is empty,
 * on pull-to-refresh, and after a remark edit returns RESULT_OK. Each fetch clears dataList, which
 * the adapter was built over, and refills it only with entries whose friendName is not empty.
 * Swiping a row offers delete, which confirms in a dialog and then posts a delete request; the row
 * is removed only when the server answers. Other taps open search, friend requests, friend
 * details, remark editing or a picture view, and a logged-out state shows a login panel instead of
 * the list.
 */
package com.zalderia.health.care;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.wevey.selector.dialog.DialogInterface;
import com.wevey.selector.dialog.MDAlertDialog;
import com.zalderia.health.MainActivity;
import com.zalderia.health.R;
import com.zalderia.health.action.MyOnClickListener;
import com.zalderia.health.adapter.HomeFriendListAdapter;
import com.zalderia.health.aidiagnosis.AIResultImageActivity;
import com.zalderia.health.login.LoginActivity;
import com.zalderia.health.model.FriendListBean;
import com.zalderia.health.tools.BleHandler;
import com.zalderia.health.tools.HttpUtils;
import com.zalderia.health.tools.NetTools;
import com.zalderia.health.tools.SPUtils;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.ui.NavigationBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CareFragment extends Fragment implements OnRefreshListener {

    private NavigationBar bar;

    private SwipeMenuListView careListView;

    private HomeFriendListAdapter adapter;
    /**
     * Backing list shared with the adapter, which was constructed over this same instance; the
     * methods here clear, fill or remove from it and then notify the adapter rather than handing
     * it a new list.
     */
    public List<FriendListBean.DataBean> dataList = new ArrayList<>();
    private LinearLayout lay_login;
    private SmartRefreshLayout refreshLayout;

    /**
     * Badge for the count of pending friend requests, refreshed from the stored "new_friends"
     * value on each resume.
     */
    private TextView care_tv_num;
    private LinearLayout ly_new_friend;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_care, container, false);

        initViews(view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() == null) {
            return;
        }
        // Fetches only when nothing is loaded yet, so returning to this screen keeps the current
        // rows; pull-to-refresh and remark edits reload explicitly.
        if (SPUtils.get(getActivity(), "token", "") != null && dataList.size() == 0) {
            getFriendList();
        }

        // The cast expects "new_friends" to be stored as an Integer; a value of 0 hides the badge.
        int newfriends = (Integer) SPUtils.get(getActivity(), "new_friends", 0);
        if (newfriends != 0) {
            String nums = String.valueOf(newfriends);
            care_tv_num.setVisibility(View.VISIBLE);
            // Counts above 99 are capped in the text: 7 shows "7", 150 shows "99+".
            if (newfriends > 99) {
                nums = "99+";
            }
            care_tv_num.setText(nums);
        } else {
            care_tv_num.setVisibility(View.GONE);
        }
    }

    private void initViews(View view) {
        care_tv_num = view.findViewById(R.id.care_tv_num);
        ly_new_friend = view.findViewById(R.id.ly_new_friend);

        bar = view.findViewById(R.id.navigationbar);
        bar.setTitle(getString(R.string.care_others));
        // The add button is shown here and hidden again by getFriendList whenever the user is not
        // logged in.
        bar.showShareButtonVisualable(true);
        bar.setRightImage(R.drawable.add);
        bar.setRight2OnClickListener(new MyOnClickListener() {
            @Override
            public void onClick(View v) {
                //发起好友
                Intent intent = new Intent(getActivity(), SearchFriendActivity.class);
                startActivity(intent);
            }
        });

        lay_login = view.findViewById(R.id.lay_login);

        refreshLayout = view.findViewById(R.id.refresh_layout);
        // Pull-to-refresh calls back into onRefresh below, which reloads the list.
        refreshLayout.setOnRefreshListener(this);

        // The login panel's button clears the saved login flag, disconnects Bluetooth, opens the
        // login screen and finishes the host, which is cast to MainActivity, so the fragment must
        // live inside that activity.
        view.findViewById(R.id.tv_toLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //退出登录
                Tools.saveLogin(false, getContext());
                BleHandler.getInstance(getActivity()).disBle();

                Intent intent = new Intent(getContext(), LoginActivity.class);
                startActivity(intent);
                ((MainActivity) getActivity()).finish();
            }
        });


        careListView = view.findViewById(R.id.care_listView);

        adapter = new HomeFriendListAdapter(dataList, getActivity());
        careListView.setAdapter(adapter);
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // The creator can run while the fragment is detached; with no activity there is no
                // context for the item, so the row gets no menu.
                if (getActivity() == null) {
                    return;
                }
                //Menu
                SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
                //背景色
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF0, 0x40, 0x00)));
                // set item width
                deleteItem.setWidth((int) (90 * getActivity().getResources().getDisplayMetrics().density));
                // set a icon
                deleteItem.setIcon(R.drawable.icon_delete);
                //add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        careListView.setMenuCreator(creator);
        careListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The menu holds one item, so index 0 is always delete.
                switch (index) {
                    case 0://删除
                        deleteItem(position);
                        break;
                    default:
                        break;

                }
                return false;
            }
        });
        careListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows without a friend name open nothing, matching the filter getFriendList
                // applies to the server's answer.
                if (TextUtils.isEmpty(dataList.get(position).friendName)) {
                    return;
                }
                //好友详情
                Intent intent = new Intent(getActivity(), FriendCareMainActivity.class);
                // The detail screen receives the friend's id, the friendName value under the
                // "phone" key, and the device id.
                intent.putExtra("userId", dataList.get(position).userId);
                intent.putExtra("phone", dataList.get(position).friendName);
                intent.putExtra("devId", dataList.get(position).devId);
                startActivity(intent);
            }
        });
        adapter.setOnClickItemRemarkListener((userId, phone, remark) -> {
            //修改备注
            Intent intent = new Intent(getActivity(), ModifyRemarkActivity.class);
            intent.putExtra("userId", userId);
            intent.putExtra("phone", phone);
            intent.putExtra("remark", remark);
            // Request code 1 is checked in onActivityResult, which reloads the list after a
            // successful edit so the new remark appears.
            startActivityForResult(intent, 1);
        });
        adapter.setOnClickItemHeaderListener(imgUrl -> {
            // Only a non-empty string containing "http" opens the image viewer; any other value is
            // ignored.
            if(imgUrl!=null&&!"".equals(imgUrl)&&imgUrl.contains("http")){
                startActivity(new Intent(getActivity(),AIResultImageActivity.class).putExtra("imageUrl",imgUrl));
            }
        });

        ly_new_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 新朋友
                Intent intent = new Intent(getActivity(), FriendApplyListActivity.class);
                startActivity(intent);
            }
        });

    }

    /**
     * Asks for confirmation before deleting. The row's friend is taken now, so a reload of the
     * list before the confirmation or the server's answer does not change whom it deletes.
     */
    private void deleteItem(final int position) {
        final FriendListBean.DataBean friend = dataList.get(position);
        new MDAlertDialog.Builder(getActivity())
                .setHeight(0.21f)
                .setWidth(0.7f)
                .setTitleVisible(true)
                .setTitleText(getString(R.string.prompt))
                .setTitleTextColor(R.color.black_light)
                .setContentText(getString(R.string.is_sdelete))
                .setContentTextColor(R.color.black_light)
                .setLeftButtonText(getString(R.string.cancel))
                .setLeftButtonTextColor(R.color.gray)
                .setRightButtonText(getString(R.string.delete))
                .setRightButtonTextColor(R.color.black_light)
                .setTitleTextSize(16)
                .setContentTextSize(14)
                .setButtonTextSize(14)// 按钮字体大小
                .setOnclickListener(new DialogInterface.OnLeftAndRightClickListener<MDAlertDialog>() {
                    @Override
                    public void clickLeftButton(MDAlertDialog dialog, View view) {
                        dialog.dismiss();
                    }

                    @Override
                    public void clickRightButton(MDAlertDialog dialog, View view) {
                        //删除
                        deleteFriend(friend);
                        dialog.dismiss();
                    }
                })
                .build()
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the remark edit started with request code 1 triggers a reload, and only when it
        // ends with RESULT_OK; a cancelled edit keeps the current rows.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            if (getActivity() == null) {
                return;
            }
            if (SPUtils.get(getActivity(), "token", "") != null) {
                getFriendList();
            }
        }
    }

    /**
     * Chooses between the list and the login panel from the stored login flag, then, when logged
     * in, empties the list and posts the token to the friend-list endpoint, refilling the rows
     * when the answer arrives.
     */
    public void getFriendList() {
        if (getActivity() == null) {
            return;
        }
        if (Tools.readLogin(getActivity())) {
            careListView.setVisibility(View.VISIBLE);
            ly_new_friend.setVisibility(View.VISIBLE);
            lay_login.setVisibility(View.GONE);
            bar.showShareButtonVisualable(true);
        } else {
            careListView.setVisibility(View.GONE);
            ly_new_friend.setVisibility(View.GONE);
            lay_login.setVisibility(View.VISIBLE);
            bar.showShareButtonVisualable(false);
            // A running pull-to-refresh is ended here because no request follows that would end
            // it.
            refreshLayout.finishRefresh();
            return;
        }

        // Emptying the rows first keeps the old list from showing while the new one loads; since
        // the adapter shares this list, notifying is enough.
        dataList.clear();
        adapter.notifyDataSetChanged();
        Map<String, Object> map = new HashMap<>();
        map.put("token", SPUtils.get(getActivity(), "token", ""));

        HttpUtils.getInstance().postMsgAsynHttp(getActivity(), NetTools.FRIENDLISTURL, map, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String respone) {
                // The refresh indicator stops on every answer, with or without a body.
                refreshLayout.finishRefresh();
                if (respone != null) {
                    FriendListBean friendListBean = new Gson().fromJson(respone, FriendListBean.class);
                    List<FriendListBean.DataBean> data = friendListBean.data;
                    // Cleared again so that if two fetches overlap, the later answer replaces the
                    // rows instead of appending to those of the earlier one.
                    dataList.clear();
                    //上一次的好友为空好友 跟新后替换 这一次为空好友 不显示
                    for (FriendListBean.DataBean bean : data) {
                        // Entries with an empty friendName are dropped: an answer of three
                        // friends, one without a name, shows two rows.
                        if (!TextUtils.isEmpty(bean.friendName)) {
                            dataList.add(bean);
                        }
                    }
                    adapter.setNewData(dataList);
                } else {
                    // A null answer is handled like the logged-out state: the list and the
                    // new-friend row are hidden and the login panel is shown.
                    careListView.setVisibility(View.GONE);
                    ly_new_friend.setVisibility(View.GONE);
                    lay_login.setVisibility(View.VISIBLE);
                    bar.showShareButtonVisualable(false);
                }
            }
        });
    }

    /**
     * Posts the token and the friend's id, sent as a string, to the delete endpoint; the list
     * changes only on a non-null answer, so a failed request leaves the row in place.
     */
    public void deleteFriend(final FriendListBean.DataBean friend) {
        Map<String, Object> map = new HashMap<>();
        map.put("token", SPUtils.get(getActivity(), "token", ""));
        map.put("friendid", friend.userId + "");
        HttpUtils.getInstance().postMsgAsynHttp(getActivity(), NetTools.FRIENDDELETEURL, map, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String respone) {
                refreshLayout.finishRefresh();
                if (respone != null) {
                    // The row is removed only after the server has answered: the row of that
                    // friend, wherever a reload in between has put it.
                    for (int i = dataList.size() - 1; i >= 0; i--) {
                        // Walking from the end keeps the remaining indices valid as rows are
                        // removed, and every row with a matching userId goes, so duplicates
                        // disappear too.
                        if (dataList.get(i).userId == friend.userId) {
                            dataList.remove(i);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        if (getActivity() == null) {
            return;
        }
        // Uses the same token check as onResume, but here the list is reloaded even when it
        // already has rows.
        if (SPUtils.get(getActivity(), "token", "") != null) {
            getFriendList();
        }
    }
}
