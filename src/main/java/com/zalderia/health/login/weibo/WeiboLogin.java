/*
 * Wraps Weibo client single sign-on in one shared instance. getInstance builds it on first use,
 * which installs the SDK with the app key, redirect URL and scope, then creates the SSO handler
 * and the listener. login starts client authorization. The host Activity must pass its
 * onActivityResult arguments to setCallBack so the handler can report the outcome to the listener.
 * A success is broadcast inside the app, and cancel or failure only shows a toast; clear drops all
 * state.
 */
package com.zalderia.health.login.weibo;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.zalderia.health.R;

public class WeiboLogin  {

    private Activity context;// 上下文
    private SsoHandler ssoHandler;
    private SelfWbAuthListener selfWbAuthListener;

    private static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
    private static final String REDIRECT_URL = "http://www.sina.com";
    private static final String SCOPE =
            "email,direct_messages_read,direct_messages_write,"
                    + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                    + "follow_app_official_microblog,"
                    + "invitation_write";
    public static final int REQUEST_CODE_WB = 32973;//requestCode
    public static WeiboLogin weiboLogin; // 微博登录

    // 单例模式
    public static WeiboLogin getInstance(Activity context) {
        // Only the first caller's Activity is kept; later calls get the existing instance with
        // that original context until clear() resets it.
        if (weiboLogin == null)
            weiboLogin = new WeiboLogin(context);
        return weiboLogin;
    }
    // 构造器
    private WeiboLogin(Activity context) {
        this.context = context;
        WbSdk.install(context, new AuthInfo(context, APP_KEY, REDIRECT_URL, SCOPE));
        ssoHandler = new SsoHandler(context);
        selfWbAuthListener = new SelfWbAuthListener();
    }

    // 微博登录
    public void login() {
        // Without a context, authorization is not started and the instance is reset instead.
        if (context == null) {
            clear();
            return;
        }

        // A reference kept after clear() can still log in, because the missing listener and
        // handler are rebuilt here from the stored context.
        if (selfWbAuthListener == null)
            selfWbAuthListener = new SelfWbAuthListener();
        if (ssoHandler == null)
            ssoHandler = new SsoHandler(context);
        ssoHandler.authorizeClientSso(selfWbAuthListener);
    }



    /**
     * 微博认证授权回调类。
     * SSO 授权时，需要在 Activity#onActivityResult 中调用 {@link SsoHandler#authorizeCallBack} 后，
     * 该回调才会被执行。
     */
    private class SelfWbAuthListener implements WbAuthListener {
        @Override
        public void onSuccess(final Oauth2AccessToken token) {
            Toast.makeText(context, context.getString(R.string.authorization_succeeded) , Toast.LENGTH_SHORT).show();
            try {
                // The access token goes under "accessToken" and the user id under "openID".
                // setPackage limits delivery to receivers in this app's own package.
                Intent intent = new Intent("com.login.weibo").putExtra("accessToken", token.getToken()).putExtra("openID", token.getUid());
                intent.setPackage(context.getPackageName());
                context.sendBroadcast(intent);
            } catch (Exception e) {
                // Any exception while building or sending the broadcast ends in an unknown-error
                // toast, so no token is delivered.
                e.printStackTrace();
                Toast.makeText(context,  context.getString(R.string.login_unknown_error) , Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void cancel() {
            Toast.makeText(context, context.getString(R.string.authorization_cancle) , Toast.LENGTH_LONG).show();
        }

        @Override
        public void onFailure(WbConnectErrorMessage errorMessage) {
            // The SDK error text must match this exact string to show the client-not-installed
            // message; any other text shows the generic failure toast.
            if (errorMessage.getErrorMessage().equals("not install weibo client!!!!!")) {
                Toast.makeText(context, context.getString(R.string.you_have_not_installed_the_weibo_client) , Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context,  context.getString(R.string.authorization_failed) , Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * @see  Activity#onActivityResult
     */
    public void setCallBack(int requestCode, int resultCode, @Nullable Intent data) {
        // Once clear() has nulled the handler, results passed in here are ignored.
        if (ssoHandler != null)
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
    }

    /**
     * Clearing the shared instance makes the next getInstance build a new one, installing the SDK
     * again with whatever Activity it receives.
     */
    public void clear() {
        ssoHandler = null;
        selfWbAuthListener = null;
        weiboLogin = null;
    }
}
