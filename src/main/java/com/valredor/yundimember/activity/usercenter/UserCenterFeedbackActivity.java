package com.valredor.yundimember.activity.usercenter;

import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import com.valredor.sdk.constants.SCError;
import com.valredor.sdk.constants.SCSuccess;
import com.valredor.sdk.openapi.SCResultInterface;
import com.valredor.sdk.openapi.SCSDKOpenAPI;
import com.valredor.util.Utils;
import com.valredor.yundimember.R;
import com.valredor.yundimember.activity.TitleActivity;
import com.valredor.yundimember.common.Constants;

/**
 * 意见反馈：不超过 MAXLENGTH_BASIC_FEEDBACK 个字，提交到服务器。
 */
public class UserCenterFeedbackActivity extends TitleActivity {

	private EditText mContentEt;

	@Override
	protected void setContentView() throws Exception {
		setContentView(R.layout.activity_usercenter_feedback);
		mContentEt = (EditText) findViewById(R.id.et_usercenter_feedback);
		mContentEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(Constants.MAXLENGTH_BASIC_FEEDBACK) });
		findViewById(R.id.btn_usercenter_feedback_submit).setOnClickListener(this);
	}

	@Override
	protected void setChangeTitleText() throws Exception {
		displayTitleLayout(Constants.SHOW_TITLE_BACKTEXTVIEW);
		mTopTitleTextView.setText(R.string.drawer_feedback);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() != R.id.btn_usercenter_feedback_submit) {
			return;
		}
		String content = mContentEt.getText().toString().trim();
		if (Utils.isEmpty(content)) {
			toastPrintShort(this, getString(R.string.usercenter_feedback_empty));
			return;
		}
		showProgressDialog();
		SCSDKOpenAPI.getInstance(this).addFeedback(Utils.getUserInfo(this).getUserId(), content,
				mFeedbackResultInterface);
	}

	private SCResultInterface mFeedbackResultInterface = new SCResultInterface() {

		@Override
		public <T> void onSuccess(T t, SCSuccess scSuccess, SCError scError) {
			dismissProgressDialog();
			toastPrintShort(UserCenterFeedbackActivity.this, getString(R.string.usercenter_feedback_sent));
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
