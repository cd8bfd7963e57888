package com.zalderia.health.login.wechat;

import android.app.Activity;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zalderia.health.R;

/**
 * Wraps WeChat login: the request goes to WeChat, which answers in wxapi.WXEntryActivity; that
 * screen sends the result out as a broadcast to this app.
 */
public class WeChatLogin {

    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    public static WeChatLogin weChatLogin; // 微信登录

    private Activity context;
    private IWXAPI api;

    // 单例模式
    public static WeChatLogin getInstance(Activity context) {
        // The first caller's Activity is kept. Later calls ignore their argument until clear()
        // runs.
        if (weChatLogin == null)
            weChatLogin = new WeChatLogin(context);
        return weChatLogin;
    }

    private WeChatLogin(Activity context) {
        this.context = context;
        api = createApi(context);
    }

    /**
     * The app's link to WeChat, registered under its app id.
     */
    public static IWXAPI createApi(Activity context) {
        // Each call creates and registers a new link, independent of the singleton's own api.
        IWXAPI api = WXAPIFactory.createWXAPI(context, APP_ID, false);
        api.registerApp(APP_ID);
        return api;
    }

    // 微信登录
    public void loginWeChat() {
        if (context == null || api == null) {
            clear();
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // WeChat returns state unchanged with its answer, so the receiving side can check for
        // "health_login".
        req.state = "health_login";
        // sendReq returning false means the request never left, and only then does the failure
        // toast show.
        if (!api.sendReq(req)) {
            Toast.makeText(context, context.getString(R.string.authorization_failed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Also resets the singleton, so the next getInstance rebuilds everything.
     */
    public void clear() {
        // Detaches before dropping the reference. A later getInstance builds and registers a fresh
        // api.
        if (api != null)
            api.detach();
        api = null;
        weChatLogin = null;
    }
}
