package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.zalderia.health.standin.SignInActivity;

/**
 * Stand-in for the Weibo SDK's single sign-on (a sign-in service, not rebuilt): opens the
 * service's sign-in page for a result; authorizeCallBack hands its answer to the listener.
 */
public class SsoHandler {
    private static final int REQUEST_CODE_SSO_AUTH = 32973;
    private final Activity activity;
    private WbAuthListener listener;

    public SsoHandler(Activity activity) {
        this.activity = activity;
    }

    public void authorizeClientSso(WbAuthListener listener) {
        this.listener = listener;
        if (WbSdk.getAuthInfo() == null) {
            listener.onFailure(new WbConnectErrorMessage("please install the sdk first"));
            return;
        }
        activity.startActivityForResult(SignInActivity.intent(activity, "weibo"), REQUEST_CODE_SSO_AUTH);
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_SSO_AUTH || listener == null) {
            return;
        }
        // Every result without RESULT_OK and data goes to cancel, unlike the SDK, which reports an
        // error answer through onFailure.
        if (resultCode == Activity.RESULT_OK && data != null) {
            listener.onSuccess(new Oauth2AccessToken(data.getStringExtra(SignInActivity.TOKEN), data.getStringExtra(SignInActivity.UID)));
        } else {
            listener.cancel();
        }
    }
}
