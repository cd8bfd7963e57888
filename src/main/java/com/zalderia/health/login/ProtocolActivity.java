/*
 * Shows the privacy policy in a WebView. init sets the back button, title and bar style, then
 * initData builds the policy page address for the current build and language and loads it.
 */
package com.zalderia.health.login;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.gyf.immersionbar.ImmersionBar;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.tools.NetTools;
import com.zalderia.health.tools.Tools;

public class ProtocolActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_protocol);
        init();
        initData();
    }

    private void init() {
        showBack();
        changeTitle(getString(R.string.label_protocal));
        if (NetTools.isMecare()) {
            ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).navigationBarDarkIcon(true, 0.2f).init();
        } else {
            Tools.setBarColor(this, findViewById(R.id.view));
        }
        webView = findViewById(R.id.webview);
    }

    private void initData() {
        String url;
        if (NetTools.isMecare()) {
            // The page suffix is "cn" only when R.string.lan is exactly "cn"; any other value
            // loads the "en" page. The page name also differs between the two builds.
            url = "http://www.policy-host.example:8080/app/policy" + "/privacy_policy_mecare_" + (getString(R.string.lan).equals("cn") ? "cn" : "en") + ".html";
            // The divider line is shown only in the Mecare build.
            findViewById(R.id.view_line).setVisibility(View.VISIBLE);
        } else {
            url = "http://www.policy-host.example:8080/app/policy" + "/privacy_policy_smart_" + (getString(R.string.lan).equals("cn") ? "cn" : "en") + ".html";
        }
        webView.loadUrl(url);
    }
}
