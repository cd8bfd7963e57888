package com.zalderia.health.aidiagnosis;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.tools.UserUdid;

/**
 * A web page with the "title" and "url" it is given (help topics, ECG reports). With
 * "is_start_trend" it is the ECG trend page of a user: the friend's "devId" when given, else
 * this phone's user, added to the url as userId.
 */
public class AIWebActivity extends BaseActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_web);
        changeTitle(getIntent().getStringExtra("title"));
        showBack();
        Tools.setBarColor(this, findViewById(R.id.view));

        String url = getIntent().getStringExtra("url");
        if (getIntent().getBooleanExtra("is_start_trend", false)) {
            String devId = getIntent().getStringExtra("devId");
            // Needs a non-null url, as Uri.parse throws on null; the userId value is encoded for
            // the query.
            url = Uri.parse(url).buildUpon()
                    .appendQueryParameter("userId", devId != null ? devId : UserUdid.getudid(this)).build().toString();
        }
        webView = findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of opening a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }

    @Override
    public void backAction() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }
}
