/*
 * Looks up one user and sends them a friend request. The search button normalises the input with
 * phoneOf and posts it to FRIENDSEARCHURL; the first match is kept in found and the add button is
 * shown. Add posts found.userId to FRIENDADDURL and closes on a non-null reply. found links the
 * two steps: each search clears it first, so add never acts on an earlier result.
 */
package com.zalderia.health.care;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.model.FriendListBean;
import com.zalderia.health.tools.HttpUtils;
import com.zalderia.health.tools.NetTools;
import com.zalderia.health.tools.SPUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Finds a user by phone, or by the text of the QR code that MyQRCodeActivity shows
 * ("yc_user_name:" + phone), and sends them a friend request.
 */
public class SearchFriendActivity extends BaseActivity {
    private static final String TAG = "SearchFriendActivity";
    /**
     * The start of the text of a user's QR code.
     */
    public static final String QR_PREFIX = "yc_user_name:";

    private EditText et_phone;
    private TextView tv_result;
    private View btn_add;
    /**
     * The user from the last search. It stays null until a reply has data, and applyFriend does
     * nothing while it is null.
     */
    private FriendListBean.DataBean found;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_friend);
        changeTitle(getString(R.string.add_friend));
        showBack();
        et_phone = findViewById(R.id.et_phone);
        tv_result = findViewById(R.id.tv_result);
        btn_add = findViewById(R.id.btn_add);
        findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchFriend(phoneOf(et_phone.getText().toString()));
            }
        });
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFriend();
            }
        });
    }

    /**
     * The phone in what the user typed or scanned: the QR code's text without its prefix.
     */
    static String phoneOf(String text) {
        text = text.trim();
        // The prefix is case-sensitive and checked after trimming. "  yc_user_name: 123 " gives
        // "123", and "123" without the prefix is returned trimmed.
        return text.startsWith(QR_PREFIX) ? text.substring(QR_PREFIX.length()).trim() : text;
    }

    private void searchFriend(String phone) {
        // Cleared before the request, so the add button stays hidden until this search answers.
        found = null;
        btn_add.setVisibility(View.GONE);
        tv_result.setText("");
        // Empty input, including the prefix alone, sends no request.
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        Map<String, String> parms = new HashMap<>();
        parms.put("token", (String) SPUtils.get(this, "token", ""));
        parms.put("username", phone);
        HttpUtils.getInstance().postMsgAsynHttp(this, NetTools.FRIENDSEARCHURL, parms, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String Strjson) {
                FriendListBean bean = Strjson == null ? null : new Gson().fromJson(Strjson, FriendListBean.class);
                // A failed request (null) and an empty result both show not-found.
                if (bean == null || bean.data == null || bean.data.isEmpty()) {
                    Log.d(TAG, "no user " + phone);
                    tv_result.setText(getString(R.string.friend_not_found));
                    return;
                }
                // Only the first match is used.
                found = bean.data.get(0);
                // Shows the nickname with the account in parentheses, or the account alone when
                // there is no nickname.
                tv_result.setText(TextUtils.isEmpty(found.nickName) ? found.friendName : found.nickName + " (" + found.friendName + ")");
                btn_add.setVisibility(View.VISIBLE);
            }
        });
    }

    private void applyFriend() {
        if (found == null) {
            return;
        }
        Map<String, String> parms = new HashMap<>();
        parms.put("token", (String) SPUtils.get(this, "token", ""));
        parms.put("friendid", found.userId + "");
        HttpUtils.getInstance().postMsgAsynHttp(this, NetTools.FRIENDADDURL, parms, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String Strjson) {
                // A null reply keeps the screen open so the request can be sent again.
                if (Strjson != null) {
                    Toast.makeText(SearchFriendActivity.this, getString(R.string.friend_request_sent), Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });
    }
}
