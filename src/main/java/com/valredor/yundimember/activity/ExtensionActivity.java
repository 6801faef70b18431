/*
 * Reuses the web screen but reads the address from the article extra instead of the website one,
 * keeping the parent's title bar mode and setting its own title text.
 */
package com.valredor.yundimember.activity;

import com.valredor.yundimember.R;
import com.valredor.yundimember.common.Constants;

/**
 * 推广活动页面：显示 article_info 指向的网页。
 */
public class ExtensionActivity extends WebActivity {

	@Override
	protected String getUrlKey() {
		return Constants.BUNDLE_ARTICLEINF;
	}

	@Override
	protected void setChangeTitleText() throws Exception {
		super.setChangeTitleText();
		mTopTitleTextView.setText(R.string.extension_title);
	}
}
