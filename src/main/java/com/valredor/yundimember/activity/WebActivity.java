/*
 * Shows a web page inside the app with JavaScript on, loading the address found in the launch
 * bundle under the key given by getUrlKey, which subclasses override to read another extra.
 */
package com.valredor.yundimember.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valredor.yundimember.R;
import com.valredor.yundimember.common.Constants;

/**
 * 网页界面：显示 website_url 指向的页面。
 */
public class WebActivity extends TitleActivity {

	protected WebView mWebView;

	@Override
	protected void setContentView() throws Exception {
		setContentView(R.layout.activity_web);
		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// an external browser.
		mWebView.setWebViewClient(new WebViewClient());
		if (mBundle != null && mBundle.getString(getUrlKey()) != null) {
			mWebView.loadUrl(mBundle.getString(getUrlKey()));
		}
	}

	/** 网址所在的 extra 名称 */
	protected String getUrlKey() {
		return Constants.BUNDLE_WEBSITE_URL;
	}

	@Override
	protected void setChangeTitleText() throws Exception {
		displayTitleLayout(Constants.SHOW_TITLE_BACKTEXTVIEW);
	}
}
