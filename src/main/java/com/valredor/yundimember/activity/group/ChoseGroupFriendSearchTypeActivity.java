/*
 * Looks up a member by mobile number and, once found, sends that member a contact request through
 * the chat client. search validates the number, hides any earlier result and stores the match in
 * mFoundUser, whose name is shown in the result area; the add button then uses that stored user.
 */
package com.valredor.yundimember.activity.group;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.valredor.sdk.constants.SCError;
import com.valredor.sdk.constants.SCSuccess;
import com.valredor.sdk.model.SCEaseModel;
import com.valredor.sdk.openapi.SCResultInterface;
import com.valredor.sdk.openapi.SCSDKOpenAPI;
import com.valredor.util.SCLog;
import com.valredor.util.Utils;
import com.valredor.yundimember.R;
import com.valredor.yundimember.activity.TitleActivity;
import com.valredor.yundimember.common.Constants;
import com.valredor.yundimember.common.ErrorOperation;

/**
 * 添加好友：按手机号查找会员，向找到的会员发送好友请求。
 */
public class ChoseGroupFriendSearchTypeActivity extends TitleActivity {

	private EditText mPhoneEt;
	private View mResultLayout;
	private TextView mNameTv;
	/**
	 * Set only by a successful search and kept until the next success, so a failed search does not
	 * clear it.
	 */
	private SCEaseModel mFoundUser;

	@Override
	protected void setContentView() throws Exception {
		setContentView(R.layout.activity_add_friend);
		mPhoneEt = (EditText) findViewById(R.id.et_add_friend_phone);
		mResultLayout = findViewById(R.id.ll_add_friend_result);
		mNameTv = (TextView) findViewById(R.id.tv_add_friend_name);
		findViewById(R.id.btn_add_friend_search).setOnClickListener(this);
		findViewById(R.id.btn_add_friend_add).setOnClickListener(this);
	}

	@Override
	protected void setChangeTitleText() throws Exception {
		displayTitleLayout(Constants.SHOW_TITLE_BACKTEXTVIEW);
		mTopTitleTextView.setText(R.string.group_menu_add_friends);
	}

	@Override
	public void onClick(View v) {
		// Lets TitleActivity close the screen for the back button.
		super.onClick(v);
		if (v.getId() == R.id.btn_add_friend_search) {
			search(mPhoneEt.getText().toString().trim());
		} else if (v.getId() == R.id.btn_add_friend_add) {
			try {
				// addContact can throw; the catch turns any failure into a short toast instead of
				// crashing.
				EMClient.getInstance().contactManager().addContact(mFoundUser.getEaseUser(),
						getString(R.string.chat_invite_reason));
				toastPrintShort(this, getString(R.string.chat_request_sent));
			} catch (Exception e) {
				SCLog.e("ChoseGroupFriendSearchTypeActivity", e.toString());
				toastPrintShort(this, getString(R.string.chat_operation_failed));
			}
		}
	}

	private void search(String phone) {
		// Hidden first so a result from an earlier number never stays on screen while the new one
		// is checked or loading.
		mResultLayout.setVisibility(View.GONE);
		if (phone.length() == 0) {
			toastPrintShort(this, getString(R.string.login_phone_hint));
		} else if (!Utils.isMobilePhoneNumberLoose(phone)) {
			toastPrintShort(this, getString(R.string.error_code_301));
		} else {
			SCSDKOpenAPI.getInstance(this).searchUserByPhone(phone, new SCResultInterface() {
				@Override
				public <T> void onSuccess(T t, SCSuccess scSuccess, SCError scError) {
					mFoundUser = (SCEaseModel) t;
					// Falls back to the nickname when the name is empty, for example a member with
					// no real name set.
					mNameTv.setText(Utils.isEmpty(mFoundUser.getName()) ? mFoundUser.getNickName() : mFoundUser.getName());
					mResultLayout.setVisibility(View.VISIBLE);
				}

				@Override
				public void onFailure(SCSuccess scSuccess, SCError scError, Throwable throwable) {
					toastPrintShort(ChoseGroupFriendSearchTypeActivity.this, ErrorOperation.getResponseMessage(scError, 0));
				}

				// Nothing to dismiss: this screen shows no progress dialog during the search.
				@Override
				public void onFinish(SCSuccess scSuccess, SCError scError) {
				}

				@Override
				public void onCancle(SCSuccess scSuccess, SCError scError) {
				}
			});
		}
	}
}
