package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zalderia.health.standin.SignInActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the QQ Connect SDK (a sign-in service, not rebuilt): login opens the service's
 * sign-in page for a result, and onActivityResultData hands what it gives to the listener as the
 * SDK's JSON answer (openid, access_token, expires_in).
 */
public class Tencent {
    public static final int REQUEST_LOGIN = 11101;
    private static Tencent tencent;
    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static synchronized Tencent createInstance(String appId, Context context) {
        if (tencent == null || !tencent.appId.equals(appId)) {
            tencent = new Tencent(appId);
        }
        return tencent;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        activity.startActivityForResult(SignInActivity.intent(activity, "qq"), REQUEST_LOGIN);
        return 0;
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN || listener == null) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onCancel();
            return true;
        }
        try {
            JSONObject answer = new JSONObject();
            // ret and expires_in are fixed here, whatever the sign-in gives; the real SDK passes
            // on the service's own answer.
            answer.put("ret", 0);
            answer.put("openid", data.getStringExtra(SignInActivity.UID));
            answer.put("access_token", data.getStringExtra(SignInActivity.TOKEN));
            answer.put("expires_in", 7776000);
            listener.onComplete(answer);
        } catch (JSONException e) {
            listener.onError(new UiError(-4, e.getMessage(), null));
        }
        return true;
    }
}
