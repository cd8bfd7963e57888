/*
 * Shows web pages in a stack of WebViews layered inside one root view, with a thin progress bar
 * while a page loads. mUrls and mWebViews are parallel lists kept in step by pushPage and
 * popupPage. Every link a page follows goes through requestPage, which either returns to a WebView
 * already in the stack, dropping those above it, or pushes a new one on top. tel: links open the
 * dialer instead. Back and the title-bar back button pop the top page until only the first
 * remains, then close the activity.
 */
package com.zalderia.health.one;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.gyf.immersionbar.ImmersionBar;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;

import java.util.ArrayList;
import java.util.List;

public class WebActivity extends BaseActivity {

	ViewGroup mRootView;
	List<WebView> mWebViews = new ArrayList<>();
	List<String> mUrls = new ArrayList<>();
	ProgressBar mProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ecg);
		changeTitle(getString(R.string.web_title));
		showBack();
		ImmersionBar.with(this)
				.statusBarDarkFont(true, 0.2f)
				.navigationBarDarkIcon(true, 0.2f)
				.init();

		mRootView = findViewById(R.id.root);
		mProgressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
		// The bar is three scaled pixels high, e.g. 9 px at a scale of 3.0.
		int height = (int) (3.0f * getResources().getDisplayMetrics().scaledDensity);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		mProgressBar.setLayoutParams(layoutParams);
		mProgressBar.setProgressDrawable(ContextCompat.getDrawable(this, R.drawable.web_progress));

		String url = getIntent().getStringExtra("url");
		requestPage(url);
	}

	private void requestPage(String url) {
		WebView webView = null;
		// If the URL is already in the stack, every page above it is removed and that view is
		// loaded again instead of adding a new one.
		for (int i=0; i < mUrls.size(); ++i) {
			if (mUrls.get(i).equals(url)) {
				removePages(i + 1);
				webView = mWebViews.get(i);
				break;
			}
		}
		if (webView == null) {
			webView = generateWebView();
			pushPage(webView, url);
		}

		webView.loadUrl(url);
	}

	private void pushPage(WebView webView, String url) {
		mUrls.add(url);
		mWebViews.add(webView);
		mRootView.addView(webView);
	}

	/**
	 * Never removes the first page; the view is stopped and destroyed, then taken out of both
	 * lists.
	 */
	private void popupPage() {
		if (mWebViews.size() > 1) {
			WebView webView = mWebViews.get(mWebViews.size() - 1);
			webView.stopLoading();
			webView.destroy();
			mRootView.removeView(webView);
			mWebViews.remove(webView);
			mUrls.remove(mUrls.size() - 1);
		}
	}

	private void removePages(int fromIndex) {
		// Pops size-1-fromIndex+1 pages: with 4 pages and fromIndex 2 it pops twice, leaving 2.
		for (int i = mWebViews.size() - 1; i >= fromIndex; --i) {
			popupPage();
		}
	}

	private WebView generateWebView() {
		WebView webView = new WebView(this);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		webView.setLayoutParams(layoutParams);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				mProgressBar.setProgress(newProgress);
				if (newProgress == 100) {
					removeProgressBar();
				} else {
					// The bar is added only while not attached, so progress updates never add it
					// twice.
					if (mProgressBar.getParent() == null) {
						mRootView.addView(mProgressBar);
					}
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url != null && url.startsWith("tel:")) {
					handleTelUrl(url);
				} else {
					requestPage(url);
				}
				// Returning true stops the WebView loading the link itself, since requestPage
				// loads it in the view it picks.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				removeProgressBar();
			}
		});
		// Pages after the first get a transparent background over the pages beneath.
		if (mWebViews.size() > 0) {
			webView.setBackgroundColor(Color.TRANSPARENT);
		}
		return webView;
	}

	private void removeProgressBar() {
		if (mProgressBar.getParent() != null) {
			mRootView.removeView(mProgressBar);
		}
	}

	private void handleTelUrl(String url) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		if (mWebViews.size() > 1) {
			popupPage();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void backAction() {
		if (mWebViews.size() > 1) {
			popupPage();
		} else {
			finish();
		}
	}
}
