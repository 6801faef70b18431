/*
 * Shows the organizations returned by the server in a list; tapping one opens OrganizationActivity
 * with that organization, its website and normal mode. The user's service organization code is
 * recorded before the list loads and compared again when OrganizationActivity returns, and a
 * change closes this screen with result code 1000 so the caller can react. The progress dialog
 * shown before the request is dismissed in onFinish whatever the outcome.
 */
package com.valredor.yundimember.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valredor.sdk.constants.SCError;
import com.valredor.sdk.constants.SCSuccess;
import com.valredor.sdk.model.SCCompanyModel;
import com.valredor.sdk.openapi.SCEnum;
import com.valredor.sdk.openapi.SCResultInterface;
import com.valredor.sdk.openapi.SCSDKOpenAPI;
import com.valredor.util.Utils;
import com.valredor.yundimember.R;
import com.valredor.yundimember.activity.adapter.CompanyListAdapter;
import com.valredor.yundimember.common.Constants;

import java.util.List;

/**
 * 机构列表：点击机构打开其页面（可切换到该机构）；切换了服务机构时返回 1000。
 */
public class CompanyListActivity extends TitleActivity {

	private CompanyListAdapter mCompanyListAdapter;
	private String mServiceComCode;

	@Override
	protected void setContentView() throws Exception {
		setContentView(R.layout.activity_list_view);
		ListView listView = (ListView) findViewById(R.id.lv_list_view);
		// Starts empty; filled by refreshListView when the request succeeds.
		mCompanyListAdapter = new CompanyListAdapter(null, this);
		listView.setAdapter(mCompanyListAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SCCompanyModel company = (SCCompanyModel) mCompanyListAdapter.getItem(position);
				Bundle bundle = new Bundle();
				bundle.putSerializable(Constants.BUNDLE_COMPANYINFO, company);
				bundle.putString(Constants.BUNDLE_WEBSITE_URL, company.getWebsiteUrl());
				bundle.putInt(Constants.BUNDLE_MODE, Constants.ORGANIZATION_MODE_NORMAL);
				openActivityForResult(OrganizationActivity.class, bundle, Constants.REQUESTCODE_MYSTAFF_COMPANYLIST);
			}
		});
		// Kept as a string so it can be compared with equals against the value read again in
		// onActivityResult.
		mServiceComCode = String.valueOf(Utils.getUserInfo(this).getServiceComCode());
		showProgressDialog();
		// Results arrive in mListResultInterface, which also dismisses the dialog in onFinish.
		SCSDKOpenAPI.getInstance(this).getCompanyList(mListResultInterface, SCEnum.STYLE_GETDATA.SERVERONLY);
	}

	@Override
	protected void setChangeTitleText() throws Exception {
		displayTitleLayout(Constants.SHOW_TITLE_BACKTEXTVIEW);
		mTopTitleTextView.setText(R.string.usercenter_company_list);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 在机构页面切换了服务机构
		if (requestCode == Constants.REQUESTCODE_MYSTAFF_COMPANYLIST
				&& !mServiceComCode.equals(String.valueOf(Utils.getUserInfo(this).getServiceComCode()))) {
			// The result code the organization page returned is ignored; only a change of service
			// organization decides whether this screen closes.
			setResult(1000);
			finish();
		}
	}

	private SCResultInterface mListResultInterface = new SCResultInterface() {

		@SuppressWarnings("unchecked")
		@Override
		public <T> void onSuccess(T t, SCSuccess scSuccess, SCError scError) {
			// The unchecked cast relies on getCompanyList delivering a List of SCCompanyModel.
			mCompanyListAdapter.refreshListView((List<SCCompanyModel>) t);
		}

		@Override
		public void onFailure(SCSuccess scSuccess, SCError scError, Throwable throwable) {
			// Passes R.string.no_data along with the error to toastResponseMessage.
			toastResponseMessage(scError, R.string.no_data);
		}

		@Override
		public void onFinish(SCSuccess scSuccess, SCError scError) {
			dismissProgressDialog();
		}

		@Override
		public void onCancle(SCSuccess scSuccess, SCError scError) {
		}
	};
}
