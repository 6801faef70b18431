/*
 * Runs the same form, validation and result handling as registration, but sends the mobile number
 * and new password to the reset-password call; on success the shared mResultInterface returns both
 * to the caller.
 */
package com.valredor.yundimember.activity;

import com.valredor.sdk.openapi.SCSDKOpenAPI;
import com.valredor.yundimember.R;

/**
 * 忘记密码：与注册相同的输入和校验，为该手机号设置新密码，成功后把手机号带回登录界面。
 */
public class ForgetPasswordActivity extends RegisterActivity {

	@Override
	protected void setChangeTitleText() throws Exception {
		super.setChangeTitleText();
		mTopTitleTextView.setText(R.string.usercenter_reset_password);
		mPasswordClearEt.setHint(R.string.usercenter_new_password_hint);
	}

	@Override
	protected void submit(String mobile, String password) {
		SCSDKOpenAPI.getInstance(this).userResetPassword(mobile, password, mResultInterface);
	}
}
