/*
 * Collects a mobile number and password, checks them locally, and only then sends them through
 * submit, which subclasses override to call a different server method. The trimmed values are kept
 * in fields so the shared mResultInterface can return both to the caller with RESULT_OK; a failure
 * shows the server's message and leaves the form open for another try.
 */
package com.valredor.yundimember.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.valredor.sdk.constants.SCError;
import com.valredor.sdk.constants.SCSuccess;
import com.valredor.sdk.openapi.SCResultInterface;
import com.valredor.sdk.openapi.SCSDKOpenAPI;
import com.valredor.util.Utils;
import com.valredor.yundimember.R;
import com.valredor.yundimember.activity.widget.ClearEditText;
import com.valredor.yundimember.common.Constants;

/**
 * 注册：手机号和密码交给服务器，成功后把手机号和密码带回登录界面。
 */
public class RegisterActivity extends TitleActivity {

	/**
	 * Protected so subclasses such as the reset-password screen can change hints.
	 */
	protected ClearEditText mPhoneClearEt, mPasswordClearEt;
	private String mMobile, mPassword;

	@Override
	protected void setContentView() throws Exception {
		setContentView(R.layout.activity_register);
		mPhoneClearEt = (ClearEditText) findViewById(R.id.clearet_register_phone);
		mPasswordClearEt = (ClearEditText) findViewById(R.id.clearet_register_password);
		findViewById(R.id.btn_register_submit).setOnClickListener(this);
	}

	@Override
	protected void setChangeTitleText() throws Exception {
		displayTitleLayout(Constants.SHOW_TITLE_BACKTEXTVIEW);
		mTopTitleTextView.setText(R.string.login_register);
	}

	@Override
	public void onClick(View v) {
		// Lets TitleActivity handle the back button before the submit check.
		super.onClick(v);
		if (v.getId() != R.id.btn_register_submit) {
			return;
		}
		// Trimmed, so a password of only spaces counts as empty and surrounding spaces never reach
		// the server.
		mMobile = mPhoneClearEt.getText().toString().trim();
		mPassword = mPasswordClearEt.getText().toString().trim();
		if (TextUtils.isEmpty(mMobile) || TextUtils.isEmpty(mPassword)) {
			Toast.makeText(this, R.string.code_208, Toast.LENGTH_SHORT).show();
		} else if (!Utils.isMobilePhoneNumberLoose(mMobile)) {
			Toast.makeText(this, R.string.error_code_301, Toast.LENGTH_SHORT).show();
		} else if (mPassword.length() < 6 || mPassword.length() > 16) {
			Toast.makeText(this, R.string.register_input_pwd_check, Toast.LENGTH_SHORT).show();
		} else {
			// The dialog is dismissed in onSuccess or onFailure, not in onFinish, which does
			// nothing here.
			showProgressDialog();
			submit(mMobile, mPassword);
		}
	}

	protected void submit(String mobile, String password) {
		SCSDKOpenAPI.getInstance(this).userRegister(mobile, password, mResultInterface);
	}

	/**
	 * Protected and shared with subclasses so their submit calls return the same extras.
	 */
	protected SCResultInterface mResultInterface = new SCResultInterface() {

		@Override
		public <T> void onSuccess(T t, SCSuccess scSuccess, SCError scError) {
			dismissProgressDialog();
			Intent intent = new Intent();
			intent.putExtra(Constants.BUNDLE_MOBILE_NAME, mMobile);
			intent.putExtra(Constants.BUNDLE_PASSWORD_NAME, mPassword);
			setResult(RESULT_OK, intent);
			finish();
		}

		@Override
		public void onFailure(SCSuccess scSuccess, SCError scError, Throwable throwable) {
			dismissProgressDialog();
			toastResponseMessage(scError, R.string.usercenter_submit_failed);
		}

		@Override
		public void onFinish(SCSuccess scSuccess, SCError scError) {
		}

		@Override
		public void onCancle(SCSuccess scSuccess, SCError scError) {
		}
	};
}
