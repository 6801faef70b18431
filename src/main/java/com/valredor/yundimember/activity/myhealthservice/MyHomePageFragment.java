package com.valredor.yundimember.activity.myhealthservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valredor.sdk.constants.SCError;
import com.valredor.sdk.constants.SCNetUrl;
import com.valredor.sdk.constants.SCSuccess;
import com.valredor.sdk.model.SCCompanyModel;
import com.valredor.sdk.openapi.SCEnum;
import com.valredor.sdk.openapi.SCResultInterface;
import com.valredor.sdk.openapi.SCSDKOpenAPI;
import com.valredor.util.Utils;
import com.valredor.yundimember.R;
import com.valredor.yundimember.activity.BaseActivity;
import com.valredor.yundimember.activity.BaseFragment;
import com.valredor.yundimember.activity.OrganizationActivity;
import com.valredor.yundimember.common.Constants;

/**
 * 首页：显示会员的服务机构，点击打开机构页面；机构切换后重新加载。
 */
public class MyHomePageFragment extends BaseFragment implements View.OnClickListener {

	private TextView mCompanyNameTv;
	private ImageView mCompanyLogoIv;
	private SCCompanyModel mScCompanyModel;

	private BroadcastReceiver mUpdateOrganizationReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			loadCompany();
		}
	};

	public static MyHomePageFragment newInstance(String tag, int index) {
		return new MyHomePageFragment();
	}

	@Override
	protected View onCreate(BaseActivity activity, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my_home_page, container, false);
		Button topBackBtn = (Button) view.findViewById(R.id.btn_activity_title_layout_back);
		topBackBtn.setText(R.string.group_top_mine);
		topBackBtn.setOnClickListener(this);
		view.findViewById(R.id.btn_activity_title_layout_menu).setVisibility(View.INVISIBLE);
		((TextView) view.findViewById(R.id.tv_activity_title_layout_title)).setText(R.string.tab_home);
		mCompanyNameTv = (TextView) view.findViewById(R.id.tv_home_company_name);
		mCompanyLogoIv = (ImageView) view.findViewById(R.id.img_home_company_logo);
		view.findViewById(R.id.llyt_home_company).setOnClickListener(this);
		activity.registerReceiver(mUpdateOrganizationReceiver, new IntentFilter(Constants.BROADCAST_UPDATE_ORGANIZATION));
		return view;
	}

	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(mUpdateOrganizationReceiver);
		super.onDestroy();
	}

	@Override
	protected void lazyLoad() {
		loadCompany();
	}

	private void loadCompany() {
		SCSDKOpenAPI.getInstance(getActivity()).getCompanyInfo(mCompanyResultInterface,
				Utils.getUserInfo(getActivity()).getCompanyId(), SCEnum.STYLE_GETDATA.SERVERONLY);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_activity_title_layout_back) {
			// 打开侧栏
			getActivity().sendBroadcast(new Intent(Constants.RECEIVER_SHOW_NAVIGATION_MENU));
		} else if (mScCompanyModel != null) {
			Bundle bundle = new Bundle();
			bundle.putSerializable(Constants.BUNDLE_COMPANYINFO, mScCompanyModel);
			bundle.putString(Constants.BUNDLE_WEBSITE_URL, mScCompanyModel.getWebsiteUrl());
			bundle.putInt(Constants.BUNDLE_MODE, Constants.ORGANIZATION_MODE_SHOWMORE);
			startActivity(new Intent(getActivity(), OrganizationActivity.class).putExtras(bundle));
		}
	}

	private SCResultInterface mCompanyResultInterface = new SCResultInterface() {

		@Override
		public <T> void onSuccess(T t, SCSuccess scSuccess, SCError scError) {
			if (getActivity() == null) {
				return;
			}
			mScCompanyModel = (SCCompanyModel) t;
			mCompanyNameTv.setText(mScCompanyModel.getComCName());
			mCompanyLogoIv.setImageResource(R.drawable.img_company_icon);
			if (!Utils.isEmpty(mScCompanyModel.getLogo())) {
				SCSDKOpenAPI.getInstance(getActivity()).imageLoader(SCNetUrl.SCURL_BASEIP + mScCompanyModel.getLogo(),
						mCompanyLogoIv, null);
			}
		}

		@Override
		public void onFailure(SCSuccess scSuccess, SCError scError, Throwable throwable) {
			mScCompanyModel = null;
			mCompanyNameTv.setText(R.string.usercenter_company_none);
		}

		@Override
		public void onFinish(SCSuccess scSuccess, SCError scError) {
		}

		@Override
		public void onCancle(SCSuccess scSuccess, SCError scError) {
		}
	};
}
