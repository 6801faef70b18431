package com.valredor.yundimember.activity.myinfoguide;

import android.os.Bundle;

import com.valredor.yundimember.R;
import com.valredor.yundimember.activity.MainActivity;
import com.valredor.yundimember.activity.usercenter.UserCenterInfoActivity;

/**
 * 首次登录引导：填写基本资料，保存后进入主界面。
 */
public class FirstGuideActivity extends UserCenterInfoActivity {

	@Override
	protected void setChangeTitleText() throws Exception {
		displayTitleLayout(1);
		mTopTitleTextView.setText(R.string.usercenter_first_guide);
	}

	@Override
	protected void onSaved() {
		Bundle bundle = new Bundle();
		bundle.putBoolean("is_login", true);
		bundle.putString("activity_name", "LoginActivity");
		openActivity(MainActivity.class, bundle);
		finish();
	}
}
