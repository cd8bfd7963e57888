/*
 * Login screen offering three ways in: account and password, a guest account built from a
 * device-generated id, and third-party sign-in whose results arrive as broadcasts. Each flow posts
 * a form through HttpUtils and keeps the shared progressDialog up while it waits. On success it
 * parses the "data" object, stores the uid, token, profile and body values, marks the user as
 * logged in and moves to MainActivity. The guest flow turns into a registration when the server
 * answers "1". Password and guest login both require the stored protocol flag, which the checkbox
 * writes and onResume reads back.
 */
package com.zalderia.health.login;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.gyf.immersionbar.ImmersionBar;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.MainActivity;
import com.zalderia.health.R;
import com.zalderia.health.action.MyOnClickListener;
import com.zalderia.health.login.facebook.FaceBookLogin;
import com.zalderia.health.login.google.GoogleLogin;
import com.zalderia.health.login.qq.QQLogin;
import com.zalderia.health.login.wechat.WeChatLogin;
import com.zalderia.health.login.weibo.WeiboLogin;
import com.zalderia.health.tools.HttpUtils;
import com.zalderia.health.tools.MySharedPf;
import com.zalderia.health.tools.NetTools;
import com.zalderia.health.tools.SPUtils;
import com.zalderia.health.tools.ToastUtil;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.tools.UUIDUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    /**
     * Preference key for the protocol-accepted flag. The checkbox listener writes it, onResume
     * reads it into the checkbox, and both login buttons read it before doing anything.
     */
    public static final String IS_READ_PROTOCOL = "isReadProtocol";
    /**
     * Time of the last back press in milliseconds. Starting at 0 makes the first press always show
     * the hint instead of finishing.
     */
    private long exitTime = 0;
    private EditText field_account;
    private EditText field_password;
    /**
     * A single dialog field is shared by every login flow. Each flow overwrites it, and each
     * callback dismisses whichever dialog is current.
     */
    private ProgressDialog progressDialog;
    private CheckBox cb;
    /**
     * Created and registered in init and unregistered in onDestroy, so the two must stay paired.
     */
    private MBroadcastReceiver mBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both layouts must contain cb, field_account, field_password and the views wired in
        // initData, because those lookups run whichever branch is taken.
        if (NetTools.isMecare()) {
            setContentView(R.layout.activity_ai_mecare_login);
            ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).navigationBarDarkIcon(true, 0.2f).init();
        } else {
            setContentView(R.layout.activity_ai_login);
            Tools.setBarColor(this, findViewById(R.id.view));
        }
        // init must run before initData, because initData uses cb, which init assigns.
        init();
        initData();
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Whenever the result for request 1010 arrives, READ_PHONE_STATE is asked for again under
        // request code 1, whatever was granted.
        if (requestCode == 1010) {
            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
        }
    }

    /**
     * 界面初始化
     */
    private void init() {
        cb = findViewById(R.id.cb);
        field_account = findViewById(R.id.field_account);
        field_password = findViewById(R.id.field_password);
        // The Mecare layout only wires a jump button to the main screen. The other layout sets the
        // title and a skip action, picks which third-party row to show, and attaches the password
        // toggle and provider buttons.
        if (NetTools.isMecare()) {
            findViewById(R.id.btn_jump).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goMain();
                }
            });
        } else {
            changeTitle(getString(R.string.login));
            showRightText(getString(R.string.skip), new MyOnClickListener() {
                @Override
                public void onClick(View v) {
                    goMain();
                }
            });

            TextView tv_no_account = findViewById(R.id.tv_no_account);
            // Only the language code is compared. For example "zh" upper-cases to "ZH" and shows
            // the in-China row plus the no-account hint, while "en" hides the hint and shows the
            // out-of-China row.
            String lan = Locale.getDefault().getLanguage();
            if ("Mecare".equals("JXY")) {
                tv_no_account.setVisibility(View.VISIBLE);
                findViewById(R.id.login_in_china).setVisibility(View.GONE);
                findViewById(R.id.login_out_china).setVisibility(View.GONE);
            } else if (lan.toUpperCase().equals("ZH")) {
                tv_no_account.setVisibility(View.VISIBLE);
                findViewById(R.id.login_in_china).setVisibility(View.VISIBLE);
                findViewById(R.id.login_out_china).setVisibility(View.GONE);
            } else {
                tv_no_account.setVisibility(View.GONE);
                findViewById(R.id.login_in_china).setVisibility(View.GONE);
                findViewById(R.id.login_out_china).setVisibility(View.VISIBLE);
            }
            // Each view gets its own listener instance. They share state only through activity
            // fields such as is_show and field_password.
            findViewById(R.id.is_show_password).setOnClickListener(new OnClickListenerImpl());
            findViewById(R.id.login_qq).setOnClickListener(new OnClickListenerImpl());
            findViewById(R.id.login_wechat).setOnClickListener(new OnClickListenerImpl());
            findViewById(R.id.login_weibo).setOnClickListener(new OnClickListenerImpl());
            findViewById(R.id.login_facebook).setOnClickListener(new OnClickListenerImpl());
            findViewById(R.id.login_google).setOnClickListener(new OnClickListenerImpl());
            findViewById(R.id.login_twitter).setOnClickListener(new OnClickListenerImpl());
        }

        // These actions must match the cases in MBroadcastReceiver.onReceive, so adding a provider
        // means changing both places.
        mBroadcastReceiver = new MBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.login.qq");
        intentFilter.addAction("com.login.wechat");
        intentFilter.addAction("com.login.weibo");
        intentFilter.addAction("com.login.facebook");
        intentFilter.addAction("com.login.google");
        intentFilter.addAction("com.login.twitter");
        // From API 33 the flag registers the receiver as not exported, so broadcasts from other
        // apps are not delivered to it.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(mBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mBroadcastReceiver, intentFilter);
        }
    }
    /**
     * Tracks whether the password is currently shown as plain text. Only the is_show_password
     * click flips it.
     */
    private boolean is_show = false;

    private void initData() {
        findViewById(R.id.btn_no_account_login).setOnClickListener(new OnClickListenerImpl());
        findViewById(R.id.btn_login).setOnClickListener(new OnClickListenerImpl());
        findViewById(R.id.tv_register).setOnClickListener(new OnClickListenerImpl());
        findViewById(R.id.tv_forgetPassword).setOnClickListener(new OnClickListenerImpl());
        findViewById(R.id.tv_protocal).setOnClickListener(new OnClickListenerImpl());
        // Writes the flag on every change, including the change caused by setChecked in onResume.
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SPUtils.put(LoginActivity.this, IS_READ_PROTOCOL, isChecked);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Brings the checkbox back in step with the stored flag each time the screen resumes, with
        // false as the default. The resulting change event writes the same value back.
        cb.setChecked((Boolean) SPUtils.get(this, IS_READ_PROTOCOL, false));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver must be unregistered here because init registered it. clear then releases
        // any provider singletons that were created.
        unregisterReceiver(mBroadcastReceiver);
        clear();
    }

    /**
     * 用户登录
     */
    public void loginNet() {
        // Both fields are trimmed, so input made only of whitespace counts as empty and is
        // rejected with an alert before any request.
        String username = field_account.getText().toString().trim();
        String password = field_password.getText().toString().trim();
        if (username.equals("")) {
            Tools.showAlert3(_context, getString(R.string.username_cannot_be_null));
            return;
        }
        if (password.equals("")) {
            Tools.showAlert3(_context, getString(R.string.password_cannot_be_null));
            return;
        }
        // The dialog is indeterminate and cannot be cancelled, so only the request callback can
        // close it.
        progressDialog = ProgressDialog.show(this, getString(R.string.prompt),
                getString(R.string.l_loading), true, false);
        Map<String, String> map = new HashMap<>();
        map.put("username", username);
        map.put("password", password);
        HttpUtils.getInstance().postMsgAsynHttp(this, NetTools.LOGIN, map, new HttpUtils.HttpCallback() {

            @Override
            public void onSuccess(String message) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // After the dialog is closed, a null response ends the flow with no message to the
                // user.
                if (message == null) {
                    return;
                }
                // A parse error or a missing key is caught and printed. Values saved before the
                // failing key stay stored, and goMain is never reached.
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    String devId = jsonObject.getJSONObject("data").getString("devId");
                    MySharedPf.getInstance(getApplicationContext()).setUid(devId);
                    // Saves the account as typed by the user, not a value returned by the server.
                    Tools.saveString("phonexxx", field_account.getText().toString().trim(), _context);
                    JSONObject data = jsonObject.getJSONObject("data");
                    SPUtils.put(_context, "token", data.getString("token"));
                    SPUtils.put(_context, "nickname", data.getString("nickname"));
                    SPUtils.put(_context, "headimg", data.getString("headimg"));
                    Tools.saveAge(data.getInt("age"), LoginActivity.this);
                    Tools.saveSex(data.getInt("sex"), LoginActivity.this);
                    Tools.saveKg(data.getInt("weight"), LoginActivity.this);
                    // Divides weight by 0.45 and adds 0.5 so the int cast rounds to nearest. For
                    // example 70 gives 155.56 + 0.5 = 156.06, stored as 156.
                    int lbkg = (int) (data.getInt("weight") / 0.45f + 0.5f);
                    Tools.saveLbKg(lbkg, LoginActivity.this);
                    Tools.saveCm(data.getInt("height"), LoginActivity.this);
                    Tools.saveLogin(true, _context);
                    Tools.showAlert3(_context, getString(R.string.login_success));
                    goMain();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * 进入主界面
     */
    public void goMain() {
        // finish drops the login screen, so pressing back in MainActivity does not return here.
        startActivity(new Intent(LoginActivity.this, MainActivity.class));
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 ignores auto-repeat events from holding the key down.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // A first press at time t shows the hint and records t. A second press before t + 2000
            // ms finishes; a later press shows the hint again and resets the time.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(),
                        getString(R.string.login_press_again_back),
                        Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            // Returning true consumes the back key, so the default handling never closes the
            // activity on the first press.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void login() {
        // If no id can be generated, the method returns quietly before any dialog appears.
        final String username = UUIDUtils.generateUUID(LoginActivity.this);
        if (username == null) {
            return ;
        }
        progressDialog = ProgressDialog.show(
                this, getString(R.string.prompt),
                getString(R.string.l_loading), true,
                false);
        Map<String, String> map = new HashMap<>();
        map.put("username", username);
        // The fixed password is the same one registerAccount uses, so a guest registered there can
        // log in here on later attempts.
        map.put("password", "12345678");


        HttpUtils.getInstance().postMsgAsynHttp(100, this, NetTools.LOGIN, map, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String message) {
                // An answer of "1" sends the flow to registration. The dialog is left open on
                // purpose; registerAccount's callback dismisses it.
                if (message != null && message.equals("1")) {
                    //需要注册
                    registerAccount();
                } else {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();//登录成功后关闭登录对话框
                    }
                    if (message == null) {
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(message);
                        JSONObject jb_data = jsonObject.getJSONObject("data");

                        MySharedPf.getInstance(getApplicationContext()).setUid(jb_data.getString("devId"));
                        SPUtils.put(LoginActivity.this, "token", jb_data.getString("token"));
                        // Unlike loginNet, the stored account here is the username returned by the
                        // server.
                        Tools.saveString("phonexxx", jb_data.getString("username"), LoginActivity.this);
                        SPUtils.put(_context, "token", jb_data.getString("token"));
                        SPUtils.put(_context, "nickname", jb_data.getString("nickname"));
                        SPUtils.put(_context, "headimg", jb_data.getString("headimg"));

                        Tools.saveAge(jb_data.getInt("age"), LoginActivity.this);
                        Tools.saveSex(jb_data.getInt("sex"), LoginActivity.this);
                        Tools.saveKg(jb_data.getInt("weight"), LoginActivity.this);
                        int lbkg = (int) (jb_data.getInt("weight") / 0.45f + 0.5f);
                        Tools.saveLbKg(lbkg, LoginActivity.this);
                        Tools.saveCm(jb_data.getInt("height"), LoginActivity.this);
                        Tools.saveLogin(true, _context);
                        Tools.showAlert3(_context, getString(R.string.login_success));
                        goMain();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void registerAccount() {
        Map<String, String> map = new HashMap<>();
        // The username is generated again here rather than passed in from login().
        map.put("username", UUIDUtils.generateUUID(this));//用户名
        map.put("password", "12345678");//密码
        map.put("vcode", "223355");
        map.put("device", "2");
        HttpUtils.getInstance().postMsgAsynHttp(this, NetTools.REGISTER, map, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String message) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (message == null) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    JSONObject jb_data = jsonObject.getJSONObject("data");

                    MySharedPf.getInstance(getApplicationContext()).setUid(jb_data.getString("devId"));
                    SPUtils.put(LoginActivity.this, "token", jb_data.getString("token"));
                    Tools.saveString("phonexxx", jb_data.getString("username"), LoginActivity.this);
                    SPUtils.put(_context, "token", jb_data.getString("token"));
                    // The local nickname comes from a string resource, not from the server
                    // response.
                    SPUtils.put(_context, "nickname", getString(R.string.login_default_nick_name));
                    SPUtils.put(_context, "headimg", jb_data.getString("headimg"));

                    Tools.saveAge(jb_data.getInt("age"), LoginActivity.this);
                    Tools.saveSex(jb_data.getInt("sex"), LoginActivity.this);
                    Tools.saveKg(jb_data.getInt("weight"), LoginActivity.this);
                    int lbkg = (int) (jb_data.getInt("weight") / 0.45f + 0.5f);
                    Tools.saveLbKg(lbkg, LoginActivity.this);
                    Tools.saveCm(jb_data.getInt("height"), LoginActivity.this);
                    Tools.saveLogin(true, LoginActivity.this);
                    Tools.showAlert3(LoginActivity.this, getString(R.string.login_success));
                    // Pushes the new profile to UPDATEUSERINFO with the nickname "Guests". The
                    // reply is ignored, and goMain runs without waiting for it.
                    Map params = new HashMap();
                    params.put("token", jb_data.getString("token"));
                    params.put("age", jb_data.getInt("age") + "");
                    // Reads back the uid stored moments earlier from the same response.
                    params.put("devId", MySharedPf.getInstance(getApplicationContext()).getUid());
                    params.put("deviceName", "");
                    params.put("height", jb_data.getInt("height") + "");
                    params.put("nickName", "Guests");
                    params.put("sex", jb_data.getInt("sex") + "");
                    params.put("weight", jb_data.getInt("weight") + "");

                    HttpUtils.getInstance().postMsgAsynHttp(LoginActivity.this, NetTools.UPDATEUSERINFO, params, new HttpUtils.HttpCallback() {
                        @Override
                        public void onSuccess(String message) {

                        }
                    });

                    goMain();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Routes each result to the provider that started it. 1435 matches the code the Google
        // button passes to GoogleLogin.login, and any code not matched falls through to the
        // Facebook callback manager.
        if (requestCode == 11101) {
            QQLogin.getInstance(this).setCallBack(requestCode, resultCode, data);
        } else if (requestCode == WeiboLogin.REQUEST_CODE_WB) {
            WeiboLogin.getInstance(this).setCallBack(requestCode, resultCode, data);
        } else if (requestCode == 1435) {
            GoogleLogin.getInstance(this).callBack(requestCode, data, 1435);
        } else {
            FaceBookLogin.getInstance(this).getCallbackManager().onActivityResult(requestCode, resultCode, data);
        }
        System.out.println("chong------------requestCode==" + requestCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void clear() {
        // Only providers whose static instance exists are cleared, so buttons that were never
        // tapped cost nothing here.
        if (QQLogin.qqLogin != null) QQLogin.qqLogin.clear();
        if (WeChatLogin.weChatLogin != null) WeChatLogin.weChatLogin.clear();
        if (WeiboLogin.weiboLogin != null) WeiboLogin.weiboLogin.clear();
        if (FaceBookLogin.faceBookLogin != null) FaceBookLogin.faceBookLogin.clear();
        if (GoogleLogin.googleLogin != null) GoogleLogin.googleLogin.clear();
    }

    /**
     * Receives the outcome of third-party sign-in as an action naming the provider, with
     * accessToken and openID extras. It turns that into a request to OTHERLOGIN.
     */
    private class MBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each action maps to the loginType code sent to the server. An action not in the list
            // returns without doing anything.
            if (intent == null || intent.getAction() == null) return;
            Map map = new HashMap();
            switch (intent.getAction()) {
                case "com.login.qq":
                    map.put("loginType", "10");
                    break;
                case "com.login.wechat":
                    map.put("loginType", "20");
                    break;
                case "com.login.weibo":
                    map.put("loginType", "70");
                    break;
                case "com.login.facebook":
                    map.put("loginType", "30");
                    break;
                case "com.login.google":
                    map.put("loginType", "60");
                    break;
                case "com.login.twitter":
                    map.put("loginType", "40");
                    break;
                default:
                    return;
            }
            // Both extras are required, otherwise a failure toast is shown. Note the extra is read
            // as "openID" but sent as "openId".
            if (intent.getStringExtra("accessToken") != null && intent.getStringExtra("openID") != null) {
                map.put("accessToken", intent.getStringExtra("accessToken"));
                map.put("openId", intent.getStringExtra("openID"));
                map.put("device", "2");
                otherLogin(map);
            } else {
                ToastUtil.getInstance(LoginActivity.this).showToast(getString(R.string.login_failed));
            }
        }
    }

    //登录API
    private void otherLogin(Map map) {
        // A null map returns before the dialog is shown, so no dialog is left open.
        if (map == null) return;
        progressDialog = ProgressDialog.show(this, getString(R.string.prompt),
                getString(R.string.l_loading), true, false);
        HttpUtils.getInstance().postMsgAsynHttp(this, NetTools.OTHERLOGIN, map, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String message) {
                // Skips the dismissal once the activity is finishing.
                if (!isFinishing() && progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();//关闭请稍候
                if (message == null) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    JSONObject jb_data = jsonObject.getJSONObject("data");
                    MySharedPf.getInstance(getApplicationContext()).setUid(jb_data.getString("devId"));
                    Tools.saveString("phonexxx", jb_data.getString("username"), LoginActivity.this);
                    SPUtils.put(_context, "token", jb_data.getString("token"));
                    SPUtils.put(_context, "nickname", jb_data.getString("nickname"));
                    SPUtils.put(_context, "headimg", jb_data.getString("headimg"));

                    Tools.saveAge(jb_data.getInt("age"), LoginActivity.this);
                    Tools.saveSex(jb_data.getInt("sex"), LoginActivity.this);
                    Tools.saveKg(jb_data.getInt("weight"), LoginActivity.this);
                    int lbkg = (int) (jb_data.getInt("weight") / 0.45f + 0.5f);
                    Tools.saveLbKg(lbkg, LoginActivity.this);
                    Tools.saveCm(jb_data.getInt("height"), LoginActivity.this);
                    Tools.saveLogin(true, _context);
                    Tools.showAlert3(_context, getString(R.string.login_success));

                    goMain();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * One handler for every button, switching on the view id. Cases that set intent open that
     * screen at the end, while the others act directly.
     */
    private class OnClickListenerImpl implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = null;
            switch (v.getId()) {
                case R.id.is_show_password:
                    if (is_show) {
                        is_show = false;
                        ((ImageView) findViewById(R.id.is_show_password)).setImageResource(R.mipmap.invisible_password);
                        // PasswordTransformationMethod masks the text, and
                        // HideReturnsTransformationMethod shows it in plain text.
                        field_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    } else {
                        is_show = true;
                        ((ImageView) findViewById(R.id.is_show_password)).setImageResource(R.mipmap.visible_password);
                        field_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    }
                    break;
                case R.id.tv_register:
                    intent = new Intent(LoginActivity.this, RegisterActivity.class);
                    break;
                case R.id.tv_forgetPassword:
                    intent = new Intent(LoginActivity.this, ForwodActivity.class);
                    break;
                case R.id.btn_login:
                    // Checks the stored flag rather than the checkbox itself; the two agree
                    // because the checkbox listener writes the flag on every change.
                    if ((Boolean) SPUtils.get(LoginActivity.this, IS_READ_PROTOCOL, false)) {
                        loginNet();
                    } else {
                        Toast.makeText(LoginActivity.this, getString(R.string.please_read_protocol), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.btn_no_account_login:
                    if ((Boolean) SPUtils.get(LoginActivity.this, IS_READ_PROTOCOL, false)) {
                        login();
                    } else {
                        Toast.makeText(LoginActivity.this, getString(R.string.please_read_protocol), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.login_qq:
                    QQLogin.getInstance(LoginActivity.this).qqLogin();
                    break;
                case R.id.login_wechat:
                    WeChatLogin.getInstance(LoginActivity.this).loginWeChat();
                    break;
                case R.id.login_weibo:
                    WeiboLogin.getInstance(LoginActivity.this).login();
                    break;
                case R.id.login_facebook:
                    FaceBookLogin.getInstance(LoginActivity.this).login();
                    break;
                case R.id.login_google:
                    // 1435 must match the request code checked in onActivityResult, or the Google
                    // result will be routed to Facebook.
                    GoogleLogin.getInstance(LoginActivity.this).login(getString(R.string.client_id), 1435);
                    break;
                case R.id.tv_protocal:
                    intent = new Intent(LoginActivity.this, ProtocolActivity.class);
                    break;
            }
            // Only the register, forgot-password and protocol cases set an intent, so only those
            // open a screen.
            if (intent != null) startActivity(intent);
        }
    }

    /**
     * Facebook login callback that only shows a short toast for success, cancel or error, and
     * stores nothing.
     */
    private class FaceBookCallBackImpl implements FacebookCallback<LoginResult> {

        @Override
        public void onSuccess(LoginResult loginResult) {
            Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {
            Toast.makeText(LoginActivity.this, "登录取消", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(FacebookException e) {
            Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
        }
    }
}
