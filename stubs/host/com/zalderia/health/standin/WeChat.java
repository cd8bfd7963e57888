package com.zalderia.health.standin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the WeChat app, another program on the phone that is not rebuilt: it takes the
 * sign-in request that the WeChat SDK sent it and answers as WeChat does for its user who agrees,
 * through the SDK's own message channel, which opens the app's .wxapi.WXEntryActivity with an
 * authorization code and the user's id.
 */
public final class WeChat {
    public static final String PACKAGE = "com.tencent.mm";
    private static final String OPEN_ID = "wx_" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);

    private WeChat() {
    }

    /**
     * Answers a request that the app started in WeChat; gives the intent that WeChat starts in
     * the app, or null when it was no sign-in request.
     */
    public static Intent answer(Context app, Intent request) {
        Bundle extras = request.getExtras();
        if (request.getComponent() == null || !PACKAGE.equals(request.getComponent().getPackageName())
                || extras == null || extras.getInt("_wxapi_command_type") != ConstantsAPI.COMMAND_SENDAUTH) {
            return null;
        }
        SendAuth.Req req = new SendAuth.Req(extras);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.transaction = req.transaction;
        resp.state = req.state;
        resp.code = UUID.randomUUID().toString().replace("-", "");
        resp.openId = OPEN_ID;
        Bundle answer = new Bundle();
        resp.toBundle(answer);
        answer.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = request.getStringExtra("_mmessage_appPackage");
        args.content = "weixin://sendresp";
        args.bundle = answer;
        MMessageActV2.send(app, args);
        return shadowOf((android.app.Application) app.getApplicationContext()).getNextStartedActivity();
    }
}
