/*
 * Screen that names the watch WeChat Sports currently counts: after setting up the bars, title and
 * back button, it builds one status line from the shared Bluetooth link state and the product's
 * device name.
 */
package com.zalderia.health.setting;

import android.os.Bundle;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.product.ProductUtil;
import com.zalderia.health.tools.BleHandler;
import com.zalderia.health.tools.NetTools;
import com.zalderia.health.tools.Tools;

/**
 * 微信运动: which device WeChat Sports counts the steps of (the connected one), and how to add it
 * in WeChat.
 */
public class WeChatSportActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wechat_sport);
        if (NetTools.isMecare()) {
            ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).navigationBarDarkIcon(true, 0.2f).init();
        } else {
            Tools.setBarColor(this, findViewById(R.id.view));
        }
        changeTitle(getString(R.string.WeChat_Sports));
        showBack();
        // Creates the Bluetooth singleton if no screen has yet; the static iscon read below stays
        // false until a link is ready.
        BleHandler.getInstance(this);
        String name = ProductUtil.getDeviceName(this);
        TextView state = findViewById(R.id.tv_wechat_sport_state);
        // The device name appears only when the link is up and a name is known; otherwise the
        // unconnected text fills the same format slot.
        state.setText(getString(R.string.wechat_sport_state,
                BleHandler.iscon && name != null ? name : getString(R.string.unconnected)));
    }
}
