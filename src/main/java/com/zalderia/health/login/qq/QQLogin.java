/*
 * Runs QQ login through the Tencent SDK and reports the result through SelfUiListener. The
 * constructor creates the Tencent client from the app id and the application context, and
 * qqLogin() starts login with the "all" scope. The screen's onActivityResult must be handed to
 * setCallBack, which passes it to the SDK together with the listener. On completion the listener
 * broadcasts the access token and the open id, and errors and cancels show a toast. clear() drops
 * the listener and the shared instance, so later results passed to setCallBack on this object are
 * ignored until qqLogin() creates a new listener.
 */
package com.zalderia.health.login.qq;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.zalderia.health.R;

import org.json.JSONObject;

/**
 * Wraps QQ login; the result goes out as a broadcast to this app, not as a return value.
 */
public class QQLogin {

    private static final String APP_ID = "YOUR_QQ_APP_ID";
    public static QQLogin qqLogin; // QQ登录

    private Activity context;
    private Tencent tencent;
    private SelfUiListener selfUiListener;

    // 单例模式
    public static QQLogin getInstance(Activity context) {
        if (qqLogin == null)
            qqLogin = new QQLogin(context);
        return qqLogin;
    }

    private QQLogin(Activity context) {
        this.context = context;
        tencent = Tencent.createInstance(APP_ID, context.getApplicationContext());
        selfUiListener = new SelfUiListener();
    }

    // QQ登录
    public void qqLogin() {
        if (context == null) {
            clear();
            return;
        }
        // Rebuilds the listener if clear() ran on this object while it was still held.
        if (selfUiListener == null)
            selfUiListener = new SelfUiListener();
        // The listener fires once setCallBack forwards onActivityResult.
        tencent.login(context, "all", selfUiListener);
    }

    private class SelfUiListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
            // optString with a null fallback puts a null extra, not an empty string, when the
            // response lacks the key.
            JSONObject answer = (JSONObject) response;
            Intent intent = new Intent("com.login.qq").putExtra("accessToken", answer.optString("access_token", null))
                    .putExtra("openID", answer.optString("openid", null));
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        }

        @Override
        public void onError(UiError error) {
            Toast.makeText(context, context.getString(R.string.authorization_failed), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {
            Toast.makeText(context, context.getString(R.string.authorization_cancle), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * @see Activity#onActivityResult
     */
    public void setCallBack(int requestCode, int resultCode, @Nullable Intent data) {
        if (selfUiListener != null)
            Tencent.onActivityResultData(requestCode, resultCode, data, selfUiListener);
    }

    public void clear() {
        selfUiListener = null;
        qqLogin = null;
    }
}
