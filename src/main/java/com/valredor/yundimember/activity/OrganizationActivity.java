/*
 * Shows one organization's web page, taken from WebActivity, and lets the user either browse other
 * organizations or make this one their service organization. The company model and a mode are read
 * from the intent's bundle, and the logged-in user model is read from local storage. In
 * ORGANIZATION_MODE_SHOWMORE the title menu opens CompanyListActivity. In ORGANIZATION_MODE_NORMAL
 * it appears only for an organization other than the user's current one and, when tapped, saves
 * the change on the server. After a successful change the activity sends
 * BROADCAST_UPDATE_ORGANIZATION and closes.
 */
package com.valredor.yundimember.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.valredor.sdk.constants.SCError;
import com.valredor.sdk.constants.SCSuccess;
import com.valredor.sdk.model.SCCompanyModel;
import com.valredor.sdk.model.SCUserModel;
import com.valredor.sdk.openapi.SCEnum;
import com.valredor.sdk.openapi.SCResultInterface;
import com.valredor.sdk.openapi.SCSDKOpenAPI;
import com.valredor.util.Utils;
import com.valredor.yundimember.R;
import com.valredor.yundimember.common.Constants;

public class OrganizationActivity extends WebActivity {

	private SCCompanyModel mScCompanyModel;
	private SCUserModel mScUserModel;
	/**
	 * Stays 0 when the bundle has no BUNDLE_WEBSITE_URL, since it is read only in that case.
	 */
	private int mMode;

	@Override
	protected void setContentView() throws Exception {
		super.setContentView();

		loadDataFromIntent();
	}

	private void loadDataFromIntent() {
		// The company and mode are read only when a website URL is present; the user model is read
		// in every case.
		if (null != mBundle && null != mBundle.get(Constants.BUNDLE_WEBSITE_URL)) {
			mScCompanyModel = (SCCompanyModel) mBundle.getSerializable(Constants.BUNDLE_COMPANYINFO);
			mMode = mBundle.getInt(Constants.BUNDLE_MODE);
		}
		mScUserModel = Utils.getUserInfo(this);
	}

	@Override
	protected void setChangeTitleText() throws Exception {
		super.setChangeTitleText();

		if (null != mScCompanyModel) {
			mTopTitleTextView.setText(mScCompanyModel.getComCName());
		}

		// The title layout is set only for the two known modes. In normal mode the switch button
		// appears only when this organization differs from the user's current one.
		if (mMode == Constants.ORGANIZATION_MODE_SHOWMORE) {
			displayTitleLayout(Constants.SHOW_TITLE_BACKTEXTVIEW_MENUTEXTVIEW2);
			mTopMenuBtn.setText(R.string.more);
		} else if (mMode == Constants.ORGANIZATION_MODE_NORMAL) {
			if (!isCurrentOrganization()) {
				displayTitleLayout(Constants.SHOW_TITLE_BACKTEXTVIEW_MENUTEXTVIEW2);
				mTopMenuBtn.setText(R.string.glucose_switch);
			}
		}
	}

	/**
	 * Compares the user's service company code with this company's code after passing both through
	 * Utils.getLimitSubstring with 8, ignoring case.
	 */
	private boolean isCurrentOrganization() {
		return Utils.getLimitSubstring(mScUserModel.getServiceComCode(), 8)
				.equalsIgnoreCase(Utils.getLimitSubstring(mScCompanyModel.getComCode(), 8));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 11 is the CompanyListActivity launch below; result 1000 closes this page as
		// well.
		if (requestCode == 11 && resultCode == 1000) {
			// “我”中发生组织改变
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		if (v == mTopMenuBtn) {
			if (mMode == Constants.ORGANIZATION_MODE_SHOWMORE) {
				// 跳转切换机构界面
				Intent intent = new Intent(OrganizationActivity.this, CompanyListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString(Constants.BUNDLE_ACTIVITY_NAME, Constants.BUNDLE_ACTIVITY_USERCENTERINFORMATION);
				intent.putExtras(bundle);
				startActivityForResult(intent, 11);
			} else if (mMode == Constants.ORGANIZATION_MODE_NORMAL) {
				// 切换到该机构
				if (isCurrentOrganization()) {
					// 当前机构
				} else {
					showProgressDialog();
					// The user model is changed locally before the server call. onFailure reloads
					// it from storage, so a failed attempt leaves the local copy unchanged.
					mScUserModel.setServiceComCode(mScCompanyModel.getComCode().trim());
					SCSDKOpenAPI.getInstance(getApplicationContext()).userInfoModify(mScUserModel, scModifyResultInterface,
							SCEnum.STYLE_GETDATA.SERVERONLY);
				}
			}
		}
	}

	SCResultInterface scModifyResultInterface = new SCResultInterface() {

		@Override
		public <T> void onSuccess(T t, SCSuccess scInformation, SCError scError) {
			dismissProgressDialog();
			// A success code with a null result shows nothing and leaves the page open.
			if (Constants.SUCCESS == scInformation.getSuccessCode()) {
				if (null == t) {
					return;
				}

				Toast.makeText(OrganizationActivity.this, "切换成功", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(Constants.BROADCAST_UPDATE_ORGANIZATION);
				sendBroadcast(intent);
				finish();
			}
		}

		@Override
		public void onFinish(SCSuccess scInformation, SCError scError) {

		}

		@Override
		public void onFailure(SCSuccess scInformation, SCError scError, Throwable throwable) {
			// Reloading the stored user model undoes the service company code that was set before
			// the request, so the user can retry with the original state.
			dismissProgressDialog();
			// 恢复本地保存的机构，以便重试
			mScUserModel = Utils.getUserInfo(OrganizationActivity.this);
			Toast.makeText(OrganizationActivity.this, "加入归属机构失败", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancle(SCSuccess scInformation, SCError scError) {

		}
	};

}
