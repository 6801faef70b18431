package com.valredor.yundimember.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valredor.yundimember.R;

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
		mWebView.setWebViewClient(new WebViewClient());
		if (mBundle != null && mBundle.getString(getUrlKey()) != null) {
			mWebView.loadUrl(mBundle.getString(getUrlKey()));
		}
	}

	/** 网址所在的 extra 名称 */
	protected String getUrlKey() {
		return "website_url";
	}

	@Override
	protected void setChangeTitleText() throws Exception {
		displayTitleLayout(2);
	}
}
