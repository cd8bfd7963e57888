/*
 * Turns the WeChat SDK's answers into app events: onCreate and onNewIntent hand their intent to
 * the api, which calls back onReq or onResp on this screen. onResp sends a successful sign-in's
 * code and id on, shows a toast on a cancel or another failure, and closes the screen. The api
 * made in onCreate is shared by onNewIntent and onDestroy, so it must exist before either runs.
 */
package com.zalderia.health.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.zalderia.health.R;
import com.zalderia.health.login.wechat.WeChatLogin;

/**
 * The screen WeChat answers in (package name + ".wxapi.WXEntryActivity"). A sign-in answer goes
 * out as the com.login.wechat broadcast: the authorization code under "accessToken", which the
 * server exchanges, and the user's id under "openID".
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "WXEntryActivity";
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WeChatLogin.createApi(this);
        // A false return closes the screen at once, as no answer is being handled.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so a later getIntent() gives this one and not the one the screen
        // started with.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d(TAG, "answer " + resp.getType() + " " + resp.errCode);
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            // The cast to SendAuth.Resp holds only because the type was checked to be
            // COMMAND_SENDAUTH.
            Intent intent = new Intent("com.login.wechat").putExtra("accessToken", ((SendAuth.Resp) resp).code)
                    .putExtra("openID", resp.openId);
            // Limited to this package, so only the app's own receivers get the sign-in code.
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            Toast.makeText(this, getString(R.string.authorization_cancle), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, getString(R.string.authorization_failed), Toast.LENGTH_SHORT).show();
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the api made in onCreate.
        api.detach();
    }
}
