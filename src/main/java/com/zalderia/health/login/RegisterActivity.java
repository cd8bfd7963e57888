/*
 * Account form, and the base of ForwodActivity. titleId, url, successId and form let a subclass
 * change the title and button text, the endpoint, the success message and the fields sent. The
 * checks and the request in submit stay shared. The send-code button posts only the account to
 * SENDCODE. Submit checks account, code and password in that order and alerts on the first one
 * that is empty.
 */
package com.zalderia.health.login;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.gyf.immersionbar.ImmersionBar;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.tools.HttpUtils;
import com.zalderia.health.tools.NetTools;
import com.zalderia.health.tools.Tools;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册: account, verification code and password go to the server; on success the screen closes
 * and the user logs in with the new account.
 */
public class RegisterActivity extends BaseActivity {
    private static final String TAG = "RegisterActivity";
    private EditText field_account;
    private EditText field_code;
    private EditText field_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // The status bar is styled one of two ways, depending on NetTools.isMecare.
        if (NetTools.isMecare()) {
            ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).navigationBarDarkIcon(true, 0.2f).init();
        } else {
            Tools.setBarColor(this, findViewById(R.id.view));
        }
        changeTitle(getString(titleId()));
        showBack();
        field_account = findViewById(R.id.field_account);
        field_code = findViewById(R.id.field_code);
        field_password = findViewById(R.id.field_password);
        Button btn_submit = findViewById(R.id.btn_submit);
        // The button shows the same text as the title, so a subclass's titleId renames both.
        btn_submit.setText(titleId());
        findViewById(R.id.btn_send_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * Hook for the title and button text.
     */
    protected int titleId() {
        return R.string.register;
    }

    protected String url() {
        return NetTools.REGISTER;
    }

    protected int successId() {
        return R.string.register_success;
    }

    /**
     * The form that is sent.
     */
    protected Map<String, String> form(String username, String password, String code) {
        // A new map is built on each call, so a subclass may remove entries, as ForwodActivity
        // does with "device".
        Map<String, String> map = new HashMap<>();
        map.put("username", username);
        map.put("password", password);
        map.put("vcode", code);
        map.put("device", "2");
        return map;
    }

    private void sendCode() {
        String username = field_account.getText().toString().trim();
        // The account is trimmed first, so spaces alone count as empty.
        if (username.equals("")) {
            Tools.showAlert3(_context, getString(R.string.username_cannot_be_null));
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("username", username);
        HttpUtils.getInstance().postMsgAsynHttp(this, NetTools.SENDCODE, map, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                if (result != null) {
                    Tools.showAlert3(_context, getString(R.string.code_sent));
                }
            }
        });
    }

    private void submit() {
        String username = field_account.getText().toString().trim();
        String code = field_code.getText().toString().trim();
        String password = field_password.getText().toString().trim();
        // Only the first empty field is reported, in the order account, code, password.
        if (username.equals("")) {
            Tools.showAlert3(_context, getString(R.string.username_cannot_be_null));
            return;
        }
        if (code.equals("")) {
            Tools.showAlert3(_context, getString(R.string.code_cannot_be_null));
            return;
        }
        if (password.equals("")) {
            Tools.showAlert3(_context, getString(R.string.password_cannot_be_null));
            return;
        }
        // url() and form() are called at submit time, so a subclass's overrides decide the
        // endpoint and fields.
        HttpUtils.getInstance().postMsgAsynHttp(this, url(), form(username, password, code), new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                // A null reply leaves the screen open with its input still there.
                if (result != null) {
                    Tools.showAlert3(_context, getString(successId()));
                    finish();
                }
            }
        });
    }
}
