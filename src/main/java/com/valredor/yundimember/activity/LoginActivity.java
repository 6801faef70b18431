/*
 * Runs the phone-and-password login screen and everything that follows a successful server login.
 * On creation it may jump straight to MainActivity when the application reports a full login,
 * builds the form, may ask for runtime permissions and starts an update check. A submit click
 * checks the network and the input locally, then calls SCSDKOpenAPI.userLogin;
 * mLoginResultInterface receives the outcome. On success it saves the phone number, starts the
 * chat (EMClient) login, loads care-user data in the background, and opens FirstGuideActivity or
 * MainActivity. The progress dialog pd is shared across these steps: the click handler shows it,
 * and every exit path that is taken dismisses it.
 */
package com.valredor.yundimember.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.litesuits.android.async.AsyncTask;
import com.valredor.hyphenate.chatui.DemoHelper;
import com.valredor.sdk.constants.SCError;
import com.valredor.sdk.constants.SCSuccess;
import com.valredor.sdk.model.SCUserModel;
import com.valredor.sdk.openapi.SCEnum;
import com.valredor.sdk.openapi.SCResultInterface;
import com.valredor.sdk.openapi.SCSDKOpenAPI;
import com.valredor.util.SCLog;
import com.valredor.util.Utils;
import com.valredor.yundimember.R;
import com.valredor.yundimember.YunDiApplication;
import com.valredor.yundimember.activity.myinfoguide.FirstGuideActivity;
import com.valredor.yundimember.activity.widget.ClearEditText;
import com.valredor.yundimember.common.Constants;
import com.valredor.yundimember.common.ErrorOperation;
import com.valredor.yundimember.update.CheckUpdate;
import com.umeng.analytics.MobclickAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginActivity extends TitleActivity implements View.OnClickListener {

	private final static String TAG = "LoginActivity";

	/**
	 * Becomes true when this screen hands over to MainActivity as a logged-in user, and is passed
	 * on as Constants.IS_LOGIN.
	 */
	private boolean mAutoLogin = false;
	private ClearEditText mPhoneClearEt, mPasswordClearEt;
	private TextView mForgetPasswordTv;
	private Button mSubmitBtn;
	private TextView mRegisterTv;
	private SCUserModel mScUserModel;
	private ProgressDialog pd;
	/**
	 * Set to true whenever a login dialog is built and to false if the user cancels that dialog.
	 */
	private boolean mProgressShow;
	/**
	 * Kept in fields rather than locals so that the asynchronous EMCallBack.onSuccess can store
	 * these same values in YunDiApplication.
	 */
	private String mEaseUser;
	private String mEasePwd;

	// 注册请求码
	public static final int REGISTER = 1;
	// 忘记密码请求码
	public static final int FORGETPWD = 2;
	public CheckUpdate mCheckUpdate;

	private final int REQUEST_CODE_ASK_PERMISSIONS = 123;

	@Override
	protected void setContentView() throws Exception {
		// When the application already reports a complete login, MainActivity is opened at once
		// with IS_LOGIN true. The login screen is still built below in the same call.
		if (YunDiApplication.getInstance().isAllLogin(getApplicationContext())) {
			mAutoLogin = true;

			Bundle bundle = new Bundle();
			bundle.putBoolean(Constants.IS_LOGIN, mAutoLogin);
			bundle.putString(Constants.BUNDLE_ACTIVITY_NAME, Constants.BUNDLE_ACTIVITY_LOGIN);
			openActivity(MainActivity.class, bundle);
		}

		// An optional "phone" extra pre-fills the phone field and moves focus to the password
		// field, so the user only has to type the password.
		String phone = null;
		if (mBundle != null) {
			mBundle = getIntent().getExtras();
			if (mBundle != null) {
				phone = mBundle.getString("phone");
			}
		}

		setContentView(R.layout.activity_login);
		// Runtime permission requests exist only from API 23 (Android 6.0), so older devices skip
		// checkCameraPermssion.
		if (Build.VERSION.SDK_INT >= 23) {
			checkCameraPermssion();
		}

		ClearEditText et = (ClearEditText) findViewById(R.id.clearet_login_phone);
		if (phone != null) {
			et.setText(phone);
			et = (ClearEditText) findViewById(R.id.clearet_login_password);
			et.requestFocus();
		}

		OnlineConfigAgent.getInstance().setDebugMode(true);
		OnlineConfigAgent.getInstance().updateOnlineConfig(this);

		// 创建更新检测对象
		mCheckUpdate = new CheckUpdate(this, null);
		if (mCheckUpdate != null)
			// 检测更新
			mCheckUpdate.autoCheckUpdate();

	}

	@Override
	protected void setChangeTitleText() {
		// An "isFirstOpen" extra of true selects the title layout with a back text button; a
		// missing extra or false gives the plain title.
		if (getIntent().getExtras() != null) {
			if (getIntent().getExtras().getBoolean("isFirstOpen", false)) {
				displayTitleLayout(Constants.SHOW_TITLE_BACKTEXTVIEW);
			} else {
				displayTitleLayout(Constants.SHOW_TITLE);
			}
		} else {
			displayTitleLayout(Constants.SHOW_TITLE);
		}

		mTopTitleTextView.setText(R.string.login);
		mPhoneClearEt = (ClearEditText) findViewById(R.id.clearet_login_phone);
		mPasswordClearEt = (ClearEditText) findViewById(R.id.clearet_login_password);
		mForgetPasswordTv = (TextView) findViewById(R.id.tv_login_forget_password);
		mSubmitBtn = (Button) findViewById(R.id.btn_login_submit);
		mRegisterTv = (TextView) findViewById(R.id.tv_login_register);

		mSubmitBtn.setOnClickListener(this);
		mRegisterTv.setOnClickListener(this);
		mForgetPasswordTv.setOnClickListener(this);

		// A Constants.BUNDLE_USERINFO_NAME extra pre-fills the phone field. loadAccount runs next
		// and overwrites it whenever a saved user name exists.
		if (getIntent() != null && getIntent().getExtras() != null) {
			mBundle = getIntent().getExtras();
		}
		if (mBundle != null) {
			if (mBundle.getString(Constants.BUNDLE_USERINFO_NAME) != null) {
				mPhoneClearEt.setText(mBundle.getString(Constants.BUNDLE_USERINFO_NAME));
			}
		}

		loadAccount();

	}

	@Override
	public void onClick(View v) {
		switch ((v.getId())) {
		case R.id.btn_activity_title_layout_back:
			finish();
			break;
		// Builds and shows the progress dialog first. Each failed check afterwards must dismiss
		// it, because only the login callbacks dismiss it otherwise.
		case R.id.btn_login_submit:
			pd = new ProgressDialog(this);
			mProgressShow = true;
			pd.setCanceledOnTouchOutside(false);
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					mProgressShow = false;
				}
			});
			pd.setMessage(getString(R.string.Is_landing));
			pd.show();

			// The network is checked before the input, so an offline user sees the network message
			// even when the fields are empty.
			if (!Utils.isNetWorkConnected(this)) {
				Toast.makeText(this, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
				pd.dismiss();
				return;
			}

			// Validation runs in order: phone present, phone format via
			// Utils.isMobilePhoneNumberLoose, password present, then password length. The first
			// failure shows its toast and stops.
			if (mPhoneClearEt.getText() == null || TextUtils.isEmpty(mPhoneClearEt.getText().toString().trim())) {
				// 输入为空
				Toast.makeText(this, R.string.code_208, Toast.LENGTH_SHORT).show();
				pd.dismiss();
				return;
			} else {
				// 输入不为空
				if (!Utils.isMobilePhoneNumberLoose(mPhoneClearEt.getText().toString().trim())) {
					// 不是手机号码
					Toast.makeText(getApplicationContext(), R.string.error_code_301, Toast.LENGTH_SHORT).show();
					pd.dismiss();
					return;
				}

				if (mPasswordClearEt.getText() == null
						|| TextUtils.isEmpty(mPasswordClearEt.getText().toString().trim())) {
					// 密码为空
					Toast.makeText(this, R.string.code_208, Toast.LENGTH_SHORT).show();
					pd.dismiss();
					return;
				}
				// 密码不为空
				if (mPasswordClearEt.getText().toString().length() >= 6
						&& mPasswordClearEt.getText().toString().length() <= 16) {

					// Reached only when the untrimmed password is 6 to 16 characters long. For
					// example "abc12" (5) or a 17-character entry shows register_input_pwd_check,
					// while "abc123" (6) is sent.
					String mobile = mPhoneClearEt.getText().toString().trim();
					String pwd = mPasswordClearEt.getText().toString().trim();
					SCLog.e(this.getClass().toString(), "8");
					// The login is asynchronous. The dialog stays up until mLoginResultInterface
					// dismisses it in onSuccess or onFailure.
					SCSDKOpenAPI.getInstance(LoginActivity.this).userLogin(mobile, pwd, "123456",
							mLoginResultInterface);
					// Every branch of this case returns, so control never falls through into the
					// register case below.
					return;
				} else {
					// 密码不合法
					Toast.makeText(getApplicationContext(), R.string.register_input_pwd_check, Toast.LENGTH_SHORT)
							.show();
					pd.dismiss();
					return;
				}
			}
		// REGISTER and FORGETPWD come back through onActivityResult, which fills the form with the
		// returned values.
		case R.id.tv_login_register:
			openActivityForResult(RegisterActivity.class, REGISTER);
			break;
		case R.id.tv_login_forget_password:
			openActivityForResult(ForgetPasswordActivity.class, FORGETPWD);
			break;
		default:
			break;
		}
	}

	/**
	 * Handles the result of userLogin. Only a success code of Constants.SUCCESS leads to
	 * navigation; the onFinish and onCancle bodies do no work here beyond logging the cancel.
	 */
	private SCResultInterface mLoginResultInterface = new SCResultInterface() {

		@Override
		public <T> void onSuccess(T t, SCSuccess successInfo, SCError scError) {
			// A user model is required before the account is saved, the chat login starts and the
			// next screen opens. The update-check removal, dialog dismissal and finishAllActivity
			// still run for any success code equal to Constants.SUCCESS.
			if (Constants.SUCCESS == successInfo.getSuccessCode()) {
				// 第一步 界面跳转
				if (t != null && t.getClass().equals(SCUserModel.class)) {
					// 存储帐号（密码不保存）
					saveAccount();
					mScUserModel = (SCUserModel) t;
					// 第二步 环信登录
					if (mScUserModel != null) {
						// Starts the chat-server login in parallel. The navigation below does not
						// wait for it.
						easeManager(mScUserModel);
					}

					// 获取本地信息
					userCareHandler.sendEmptyMessage(0);

					// 判断用户是否提交过用户信息
					if (mScUserModel.getFirstLogin().equals("0")) {
						// A firstLogin value of "0" sends the user to the guide for entering their
						// details first; any other value opens MainActivity as logged in.
						openActivity(FirstGuideActivity.class);
					} else {
						mAutoLogin = true;
						openActivityLocal(MainActivity.class,mAutoLogin);
					}
				}
				// 移除主线程的检测更新消息，不提示版本更新
				if (mCheckUpdate != null)
					mCheckUpdate.removeCheckUpdateMessages();
				pd.dismiss();
				// Closes the activities the application tracks, so the back button cannot return
				// to this login screen after the new screen has started.
				YunDiApplication.getInstance().finishAllActivity();
			}
		}

		@Override
		public void onFinish(SCSuccess scSuccess, SCError scError) {

		}

		@Override
		public void onFailure(SCSuccess scSuccess, SCError scError, Throwable throwable) {
			// Prefers the server's message from ErrorOperation.getResponseMessage and falls back
			// to the generic Login_failed text when that message is empty.
			pd.dismiss();
			SCLog.e(TAG, "康之元服务器登录失败");
			SCLog.e(TAG, null == scError ? "" : scError.toString());
			String responseMsg = ErrorOperation.getResponseMessage(scError, 0);
			if (!Utils.isEmpty(responseMsg)) {
				Toast.makeText(LoginActivity.this, responseMsg, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(LoginActivity.this, getString(R.string.Login_failed), Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onCancle(SCSuccess scSuccess, SCError scError) {
			SCLog.sysout(scSuccess);
		}
	};

	/**
	 * Builds the same extras that setContentView uses for auto-login: IS_LOGIN plus the
	 * BUNDLE_ACTIVITY_LOGIN marker as the activity name.
	 */
	private void openActivityLocal(Class<?> clss,Boolean islogin) {
		// 在LoginActivity中使用的跳转方法
		Intent intent = new Intent(this, clss);
		Bundle mBundle = new Bundle();
		mBundle.putBoolean(Constants.IS_LOGIN, islogin);
		mBundle.putString(Constants.BUNDLE_ACTIVITY_NAME, Constants.BUNDLE_ACTIVITY_LOGIN);
		intent.putExtras(mBundle);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 判断resultcode是否等于ok
		if (resultCode == RESULT_OK) {
			// Assumes data is non-null whenever the result is RESULT_OK.
			switch (requestCode) {
			case REGISTER:
				// 获取注册界面传过来的手机和密码
				{
					String mobile = data.getStringExtra(Constants.BUNDLE_MOBILE_NAME);
					String password = data.getStringExtra(Constants.BUNDLE_PASSWORD_NAME);
					// After registering, both the mobile number and the password come back, so the
					// user can submit at once.
					mPhoneClearEt.setText(mobile);
					mPasswordClearEt.setText(password);
				}
				break;
			case FORGETPWD:
				{
					String mobile = data.getStringExtra(Constants.BUNDLE_MOBILE_NAME);
					mPhoneClearEt.setText(mobile);
					// After a password reset only the number is returned, and the old password
					// text is cleared so it cannot be submitted again.
					mPasswordClearEt.setText("");// 密码为空
				}
				break;
			}
		}

	}

	// 友盟统计会话
	@Override
	protected void onPause() {
		super.onPause();
		// onPause and onResume must stay paired so the analytics agent can measure the session on
		// this screen.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * Filled from shared storage by familyCareUserLoad. mCareUserMap keeps the entry that belongs
	 * to the logged-in user.
	 */
	private List<HashMap<String, Object>> mFamilyCareDataMapList = new ArrayList<HashMap<String, Object>>();
	private Map<String, Object> mCareUserMap;

	private Handler userCareHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Switches on arg1. sendEmptyMessage(0) sets only what and leaves arg1 at 0, so that
			// message still reaches case 0.
			switch (msg.arg1) {
			case 0:
				// 开启线程加载关注用户信息
				careUserAsyncTask();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Runs familyCareUserLoad on a background thread so that reading shared storage and starting
	 * the request stay off the UI thread.
	 */
	private void careUserAsyncTask() {
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				familyCareUserLoad();
				return null;
			}
		};
		task.execute();
	}

	/**
	 * Finds the stored care entry whose "userId" equals the current user's id, then asks the
	 * server for the info of that entry's "bondUserId". When that key is absent it uses the user's
	 * own id.
	 */
	private void familyCareUserLoad() {
		try {
			// Every method of this callback is empty, so the response of getUserInfo is not
			// handled here.
			SCResultInterface mResultInterface = new SCResultInterface() {

				@Override
				public <T> void onSuccess(T t, SCSuccess scInformation, SCError scError) {

				}

				@Override
				public void onFailure(SCSuccess scInformation, SCError scError, Throwable throwable) {

				}

				@Override
				public void onFinish(SCSuccess scInformation, SCError scError) {

				}

				@Override
				public void onCancle(SCSuccess scInformation, SCError scError) {
				}

			};

			mFamilyCareDataMapList = new ArrayList<HashMap<String, Object>>();
			// Replaces the empty list created just above with the stored list, which may be null;
			// in that case nothing is loaded.
			mFamilyCareDataMapList = Utils.getFamilyCareHashMapFromShared(this);

			if (mFamilyCareDataMapList != null) {
				String userId = Utils.getUserInfo(this).getUserId();
				if (mFamilyCareDataMapList != null && !mFamilyCareDataMapList.isEmpty()) {
					for (Map<String, Object> careUser : mFamilyCareDataMapList) {
						// Takes the first match only. An entry without a "userId" key makes get
						// return null, and the resulting exception is caught below.
						if (careUser.get("userId").equals(userId)) {
							mCareUserMap = careUser;
							break;
						}
					}
				}

				if (mCareUserMap != null) {
					// For example, an entry with userId "u1" and no bondUserId requests info for
					// "u1" itself, always from the server only (SERVERONLY).
					String bondUserId = mCareUserMap.get("bondUserId") == null ? userId
							: mCareUserMap.get("bondUserId").toString();
					SCSDKOpenAPI.getInstance(this).getUserInfo(mResultInterface, bondUserId,
							SCEnum.STYLE_GETDATA.SERVERONLY);
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the trimmed phone number so that loadAccount can pre-fill it on the next visit.
	 */
	private void saveAccount() {
		Log.i(TAG, "saveAccount");
		String userName = mPhoneClearEt.getText().toString().trim();
		SharedPreferences sharedPreferences = this.getSharedPreferences(Constants.SHAREDPREFERENCE_ACCOUNT_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(Constants.SHAREDPREFERENCE_ACCOUNT_KEY_USERNAME, userName);
		// 密码不保存在本地（并清除早先保存的明文密码）
		editor.remove(Constants.SHAREDPREFERENCE_ACCOUNT_KEY_PASSWORD);
		// commit writes synchronously on the calling thread, so the name is saved before
		// navigation continues.
		editor.commit();
		Log.i(TAG, "saveAccount successfully");
	}

	/**
	 * An empty or missing stored name leaves the field as it is.
	 */
	private void loadAccount() {
		SharedPreferences sharedPreferences = this.getSharedPreferences(Constants.SHAREDPREFERENCE_ACCOUNT_NAME, Context.MODE_PRIVATE);
		String userName = sharedPreferences.getString(Constants.SHAREDPREFERENCE_ACCOUNT_KEY_USERNAME, "");
		if (!Utils.isEmpty(userName)) {
			mPhoneClearEt.setText(userName);
			Log.i(TAG, "loadAccount successfully");
		}
	}

	/**
	 * 动态获取权限，Android 6.0 新特性，一些保护权限，除了要在AndroidMainifest中设置相应的权限，
	 * 还要使用如下代码动态获取
	 */
	private void checkCameraPermssion() {
		// Requests all three permissions together when any one of them is not yet granted, using
		// REQUEST_CODE_ASK_PERMISSIONS so the answer can be told apart in
		// onRequestPermissionsResult.
		int hasCameraPermission = checkSelfPermission(Manifest.permission.CAMERA);
		int hasLocationPermission = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
		int hasReadStatePermission = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
		if (hasCameraPermission != PackageManager.PERMISSION_GRANTED
				|| hasLocationPermission != PackageManager.PERMISSION_GRANTED
				|| hasReadStatePermission != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION,
					Manifest.permission.READ_EXTERNAL_STORAGE }, REQUEST_CODE_ASK_PERMISSIONS);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {

		switch (requestCode) {
		case REQUEST_CODE_ASK_PERMISSIONS:

			// Shows the hint toast once, at the first denied permission, then leaves the loop.
			// When everything is granted nothing is shown.
			for (int grantResult : grantResults) {
				if (grantResult != PackageManager.PERMISSION_GRANTED) {
					Toast.makeText(LoginActivity.this, "请先到'系统权限管理'中设置'信任此应用'", Toast.LENGTH_SHORT).show();
					break;
				}
			}

			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}

	}

	/**
	 * Logs into the chat server with the credentials carried in the user model. When DemoHelper
	 * already reports a chat login, this method does nothing more.
	 */
	private void easeManager(SCUserModel userModel) {
		// 环信登录
		if (DemoHelper.getInstance().isLoggedIn()) {
			SCLog.e(TAG, "环信账户获取失败");
			return;
		}
		try {

			// A null account or password becomes "", and the length check below then turns it into
			// the failure branch.
			mEaseUser = userModel.getEaseUser() == null ? "" : userModel.getEaseUser();
			mEasePwd = userModel.getEasePwd() == null ? "" : userModel.getEasePwd();
			if (mEaseUser.length() > 0 && mEasePwd.length() > 0) {
				// The result arrives asynchronously through EMCallBack. onError posts its toast
				// with runOnUiThread, because a toast must be shown from the UI thread.
				EMClient.getInstance().login(mEaseUser, mEasePwd, new EMCallBack() {
					@Override
					public void onSuccess() {
						SCLog.e(TAG, "环信登录成功");
						// The credentials are copied to the application only after a successful
						// chat login.
						YunDiApplication.getInstance().setUserName(mEaseUser);
						YunDiApplication.getInstance().setPassword(mEasePwd);
						// 更新当前用户的nickname
						boolean updatenick = EMClient.getInstance().updateCurrentUserNick(YunDiApplication.currentUserNick.trim());
						// A failed nickname update is only logged; loading groups and
						// conversations still goes ahead.
						if (!updatenick) {
							SCLog.e(TAG, "update current user nick fail");
						}
						try {
							// 加载所有本地群和会话
							EMClient.getInstance().groupManager().loadAllGroups();
							EMClient.getInstance().chatManager().loadAllConversations();
							// 处理好友和群组
							DemoHelper.getInstance().processContactsAndGroups(LoginActivity.this);
						}catch (Exception e) {
							SCLog.e(TAG, null == e ? "本地聊天信息拉取失败" : "本地聊天信息拉取失败" + e.toString());
						}
					}

					@Override
					public void onProgress(int progress, String status) {
					}

					@Override
					public void onError(int code, final String message) {
						runOnUiThread(new Runnable() {
							public void run() {
								SCLog.e(TAG, "环信登录失败");
								Toast.makeText(getApplication(), "环信登录失败" , Toast.LENGTH_SHORT).show();
							}
						});
					}
				});

			}else {
				SCLog.e(TAG, "环信账户永远获取不到啦！");

				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplication(), "环信登录失败" , Toast.LENGTH_SHORT).show();
					}
				});
			}
			// Logs the account for both branches above, including when it is empty.
			SCLog.e(TAG, "环信账户:" + mEaseUser);
		} catch (Exception e) {
			SCLog.e(TAG, null == e ? "" : e.toString());
			SCLog.e(TAG, "环信账户获取失败");
		}
	}

}
