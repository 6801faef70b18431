/*
 * Base for the app's screens. Each screen registers with the application on create and unregisters
 * on destroy, so finishAllActivity can reach it. It also provides helpers to start activities with
 * optional extras, one reusable progress dialog, broadcast sending on a copy of the intent,
 * new-message notifications and toasts for server errors.
 */
package com.valredor.yundimember.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.controller.EaseUI;
import com.valredor.sdk.constants.SCError;
import com.valredor.util.Utils;
import com.valredor.yundimember.YunDiApplication;
import com.valredor.yundimember.common.ErrorOperation;

/**
 * 所有界面的基类：登记到应用以便统一关闭，提供跳转、进度框和提示。
 */
public class BaseActivity extends FragmentActivity {

	protected Bundle mBundle;
	protected ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Extras of the launching intent; null when it carried none.
		mBundle = getIntent().getExtras();
		YunDiApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		YunDiApplication.getInstance().removeActivity(this);
		// Dismissed before destroy so the dialog does not outlive its window.
		dismissProgressDialog();
		super.onDestroy();
	}

	protected void openActivity(Class<?> clss) {
		openActivity(clss, null);
	}

	protected void openActivity(Class<?> clss, Bundle bundle) {
		Intent intent = new Intent(this, clss);
		// A null bundle starts the activity with no extras.
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	protected void openActivityForResult(Class<?> clss, int requestCode) {
		openActivityForResult(clss, null, requestCode);
	}

	protected void openActivityForResult(Class<?> clss, Bundle bundle, int requestCode) {
		Intent intent = new Intent(this, clss);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivityForResult(intent, requestCode);
	}

	protected void showProgressDialog() {
		showProgressDialog("请稍等...");
	}

	protected void showProgressDialog(String message) {
		// One dialog per activity is created on first use and reused; later calls only change its
		// message.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			// A touch outside the dialog cannot close it; the back key is not blocked here.
			mProgressDialog.setCanceledOnTouchOutside(false);
		}
		mProgressDialog.setMessage(message);
		mProgressDialog.show();
	}

	protected void dismissProgressDialog() {
		// Does nothing when no dialog was created or it is already hidden.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/** 广播带上发送时的 Intent：发送后再改动同一个 Intent（换 action 再发）不影响已发出的广播 */
	@Override
	public void sendBroadcast(Intent intent) {
		super.sendBroadcast(new Intent(intent));
	}

	/** 新消息提醒（通知栏） */
	protected void notifyNewMessage(EMMessage message) {
		EaseUI.getInstance().getNotifier().onNewMsg(message);
	}

	/** 服务器错误码对应的提示，没有时提示 fallbackId 的文字 */
	protected void toastResponseMessage(SCError scError, int fallbackId) {
		// Uses the message ErrorOperation returns when it is not empty, otherwise the fallbackId
		// string.
		String responseMsg = ErrorOperation.getResponseMessage(scError, 0);
		toastPrintShort(this, Utils.isEmpty(responseMsg) ? getString(fallbackId) : responseMsg);
	}

	public void toastPrintShort(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
