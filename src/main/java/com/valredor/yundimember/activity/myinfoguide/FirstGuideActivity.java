package com.valredor.yundimember.activity.myinfoguide;

import android.os.Bundle;

import com.valredor.yundimember.R;
import com.valredor.yundimember.activity.MainActivity;
import com.valredor.yundimember.activity.usercenter.UserCenterInfoActivity;
import com.valredor.yundimember.common.Constants;

/**
 * 首次登录引导：填写基本资料，保存后进入主界面。
 */
public class FirstGuideActivity extends UserCenterInfoActivity {

	@Override
	protected void setChangeTitleText() throws Exception {
		displayTitleLayout(Constants.SHOW_TITLE);
		mTopTitleTextView.setText(R.string.usercenter_first_guide);
	}

	@Override
	protected void onSaved() {
		Bundle bundle = new Bundle();
		bundle.putBoolean(Constants.IS_LOGIN, true);
		bundle.putString(Constants.BUNDLE_ACTIVITY_NAME, Constants.BUNDLE_ACTIVITY_LOGIN);
		openActivity(MainActivity.class, bundle);
		finish();
	}
}
