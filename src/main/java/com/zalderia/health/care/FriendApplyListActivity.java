/*
 * Shows the pending friend requests and lets the user accept or refuse each one. On start,
 * requestFriendList posts the saved token and fills dataList, which the adapter reads. The
 * adapter's agree and refuse callbacks turn a row position into that entry's userId and post it to
 * the accept or the cancel endpoint. Each success clears the rows and fetches the list again.
 */
package com.zalderia.health.care;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.adapter.FriendApplyListAdapter;
import com.zalderia.health.model.FriendBean;
import com.zalderia.health.tools.HttpUtils;
import com.zalderia.health.tools.NetTools;
import com.zalderia.health.tools.SPUtils;
import com.zalderia.health.tools.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendApplyListActivity extends BaseActivity {
	/**
	 * The adapter is given this same list object, so every change must be made in place and then
	 * followed by notifyDataSetChanged rather than assigning a new list.
	 */
	List<FriendBean.DataBean> dataList = new ArrayList<>();
	private FriendApplyListAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friendapplylist);
		changeTitle(getString(R.string.recept_friend));
		showBack();
		initViews();
		initdata();
	}
	private void initViews() {
		if(NetTools.isMecare()){
			/**
			 *  设置颜色 布尔值表示状态栏字体是深色还是白色
			 *  0~1 值表示颜色的透明度
			 */
			ImmersionBar.with(this)
					.statusBarDarkFont(true, 0.2f)
					.navigationBarDarkIcon(true,0.2f)
					.init();
		}else{
			Tools.setBarColor(this,findViewById(R.id.view),R.color.around_in_2);
		}
		ListView listView = findViewById(R.id.friend_apply_listView);
		adapter = new FriendApplyListAdapter(this, dataList);
		listView.setAdapter(adapter);
		adapter.setOnCall(new FriendApplyListAdapter.FriendApplyListOnCall() {
			@Override
			public void setAgree(View view, int position) {
				// The position indexes dataList, so it is valid only while the rows match the
				// list; the userId found there is what is sent as friendid.
				requestAgreeFriend(dataList.get(position).userId);
			}

			@Override
			public void setRefuse(View view, int position) {
				requestRefuseFriend(dataList.get(position).userId);
			}
		});
	}
	private void initdata() {
		requestFriendList();
	}
	/**
	 * 请求好友列表
	 */
	public void requestFriendList(){
		Map<String, String> parms = new HashMap<>();
		// An empty string is sent when no token has been saved.
		parms.put("token", (String) SPUtils.get(this,"token",""));
		HttpUtils.getInstance().postMsgAsynHttp(this, NetTools.FRIENDAPPLYLISTURL, parms, new HttpUtils.HttpCallback() {
			@Override
			public void onSuccess(String Strjson) {
				if(Strjson != null){
					Gson gson = new Gson();
					FriendBean friendBean = gson.fromJson(Strjson, FriendBean.class);
					List<FriendBean.DataBean> data = friendBean.data;
					if(data != null){
						// Saves the number of pending requests under new_friends, e.g. 3 for three
						// entries; a null data array leaves both the saved count and the rows
						// unchanged.
						SPUtils.put(FriendApplyListActivity.this,"new_friends",data.size());
						// Replaces the list, so two reloads that overlap (two requests answered
						// quickly) do not show the entries twice.
						dataList.clear();
						dataList.addAll(data);
					}
					// Runs even when data was null, which only redraws the current rows.
					adapter.notifyDataSetChanged();
				}
			}
		});
	}
	/**
	 * 同意好友
	 */
	public void requestAgreeFriend(int friendid){
		Map<String, String> parms = new HashMap<>();
		parms.put("token",(String) SPUtils.get(this,"token",""));
		// The int id is sent as text, e.g. 42 becomes "42".
		parms.put("friendid",friendid+"");
		HttpUtils.getInstance().postMsgAsynHttp(this, NetTools.FRIENDOKURL, parms, new HttpUtils.HttpCallback() {
			@Override
			public void onSuccess(String Strjson) {
				if(Strjson != null){
					Toast.makeText(FriendApplyListActivity.this,getString(R.string.success),Toast.LENGTH_SHORT).show();
					// Cleared before the reload, and the rows with it, so none is tapped for an
					// entry that is gone.
					dataList.clear();
					adapter.notifyDataSetChanged();
					requestFriendList();
				}
			}
		});
	}
	/**
	 * 拒绝同意好友
	 */
	public void requestRefuseFriend(int friendid){
		Map<String, String> parms = new HashMap<>();
		parms.put("token",(String) SPUtils.get(this,"token",""));
		parms.put("friendid",friendid+"");
		HttpUtils.getInstance().postMsgAsynHttp(this, NetTools.FRIENDCANCELURL, parms, new HttpUtils.HttpCallback() {
			@Override
			public void onSuccess(String Strjson) {
				if(Strjson != null){
					Toast.makeText(FriendApplyListActivity.this,getString(R.string.success),Toast.LENGTH_SHORT).show();
					// Cleared before the reload, and the rows with it, so none is tapped for an
					// entry that is gone.
					dataList.clear();
					adapter.notifyDataSetChanged();
					requestFriendList();
				}
			}
		});
	}
}
