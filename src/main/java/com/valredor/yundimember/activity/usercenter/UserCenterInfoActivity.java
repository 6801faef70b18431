package com.valredor.yundimember.activity.usercenter;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.valredor.sdk.constants.SCError;
import com.valredor.sdk.constants.SCSuccess;
import com.valredor.sdk.model.SCUserModel;
import com.valredor.sdk.openapi.SCEnum;
import com.valredor.sdk.openapi.SCResultInterface;
import com.valredor.sdk.openapi.SCSDKOpenAPI;
import com.valredor.util.Utils;
import com.valredor.yundimember.R;
import com.valredor.yundimember.activity.TitleActivity;
import com.valredor.yundimember.common.Constants;

/**
 * 个人信息：修改登录用户的昵称、性别（1 男，2 女）、出生日期和身高，保存后返回 1015 刷新侧栏。
 */
public class UserCenterInfoActivity extends TitleActivity {

	private EditText mNickEt, mBirthEt, mHeightEt;
	private RadioGroup mGenderRg;
	private SCUserModel mScUserModel;

	@Override
	protected void setContentView() throws Exception {
		setContentView(R.layout.activity_usercenter_info);
		mNickEt = (EditText) findViewById(R.id.et_usercenter_info_nick);
		mGenderRg = (RadioGroup) findViewById(R.id.rg_usercenter_info_gender);
		mBirthEt = (EditText) findViewById(R.id.et_usercenter_info_birth);
		mHeightEt = (EditText) findViewById(R.id.et_usercenter_info_height);
		findViewById(R.id.btn_usercenter_info_submit).setOnClickListener(this);

		mScUserModel = Utils.getUserInfo(this);
		mNickEt.setText(mScUserModel.getNickName());
		if ("1".equals(mScUserModel.getGender())) {
			mGenderRg.check(R.id.rb_usercenter_info_male);
		} else if ("2".equals(mScUserModel.getGender())) {
			mGenderRg.check(R.id.rb_usercenter_info_female);
		}
		mBirthEt.setText(mScUserModel.getBirth());
		mHeightEt.setText(mScUserModel.getHeight());
	}

	@Override
	protected void setChangeTitleText() throws Exception {
		displayTitleLayout(Constants.SHOW_TITLE_BACKTEXTVIEW);
		mTopTitleTextView.setText(R.string.drawer_user_info);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() != R.id.btn_usercenter_info_submit) {
			return;
		}
		String nickName = mNickEt.getText().toString().trim();
		if (Utils.isEmpty(nickName)) {
			toastPrintShort(this, getString(R.string.usercenter_nick_empty));
			return;
		}
		mScUserModel.setNickName(nickName);
		int gender = mGenderRg.getCheckedRadioButtonId();
		mScUserModel.setGender(gender == R.id.rb_usercenter_info_male ? "1"
				: gender == R.id.rb_usercenter_info_female ? "2" : "");
		mScUserModel.setBirth(mBirthEt.getText().toString().trim());
		mScUserModel.setHeight(mHeightEt.getText().toString().trim());
		showProgressDialog();
		SCSDKOpenAPI.getInstance(this).userInfoModify(mScUserModel, mModifyResultInterface,
				SCEnum.STYLE_GETDATA.SERVERONLY);
	}

	/** 资料已保存 */
	protected void onSaved() {
		setResult(Constants.ACTIVITY_RESULT_CODE_MODIFY_USERINFO);
		finish();
	}

	private SCResultInterface mModifyResultInterface = new SCResultInterface() {

		@Override
		public <T> void onSuccess(T t, SCSuccess scSuccess, SCError scError) {
			dismissProgressDialog();
			onSaved();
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
