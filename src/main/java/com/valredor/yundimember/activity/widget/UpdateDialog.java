/*
 * A version-update dialog whose controls forward to a ClickListenerInterface set through
 * setClicklistener. The constructor only stores the texts and the force flag; onCreate builds the
 * views from them. In forced mode the confirm button shows the force text, and the cancel button
 * and the ignore checkbox are hidden, leaving update as the only choice. With no listener set,
 * clicks do nothing. None of the handlers dismisses the dialog itself.
 */
package com.valredor.yundimember.activity.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.valredor.yundimember.R;

/**
 * 版本更新对话框：非强制更新有“更新”“取消”和“忽略此版本”；强制更新只有“更新”。
 */
public class UpdateDialog extends Dialog {

	/**
	 * confirmText labels the confirm button when the update is optional, and forceConfirmText
	 * labels it when the update is forced.
	 */
	private String mTitle, mContent, mConfirmText, mCancelText, mForceConfirmText, mIgnoreText;
	private Boolean mIsForceUpdate;
	private ClickListenerInterface mClickListenerInterface;

	public interface ClickListenerInterface {
		void doConfirm();

		void doCancel();

		/**
		 * Receives the checkbox's new state on every toggle, so false means the user unchecked it.
		 */
		void doIgnore(Boolean isIgnore);
	}

	public interface CheckChangeListenerInterface {
		void doIgnore();
	}

	public UpdateDialog(Context context, String title, String content, String confirmText, String cancelText,
			String forceConfirmText, String ignoreText, Boolean isForceUpdate, int theme) {
		super(context, theme);
		mTitle = title;
		mContent = content;
		mConfirmText = confirmText;
		mCancelText = cancelText;
		mForceConfirmText = forceConfirmText;
		mIgnoreText = ignoreText;
		mIsForceUpdate = isForceUpdate;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_update);
		((TextView) findViewById(R.id.tv_update_title)).setText(mTitle);
		((TextView) findViewById(R.id.tv_update_content)).setText(mContent);
		Button confirmBtn = (Button) findViewById(R.id.btn_update_confirm);
		Button cancelBtn = (Button) findViewById(R.id.btn_update_cancel);
		CheckBox ignoreCb = (CheckBox) findViewById(R.id.cb_update_ignore);
		confirmBtn.setText(mIsForceUpdate ? mForceConfirmText : mConfirmText);
		cancelBtn.setText(mCancelText);
		ignoreCb.setText(mIgnoreText);
		// GONE rather than INVISIBLE, so the hidden controls take no space in the layout.
		if (mIsForceUpdate) {
			cancelBtn.setVisibility(View.GONE);
			ignoreCb.setVisibility(View.GONE);
		}
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mClickListenerInterface != null) {
					mClickListenerInterface.doConfirm();
				}
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mClickListenerInterface != null) {
					mClickListenerInterface.doCancel();
				}
			}
		});
		// Fires on each toggle in either direction, letting the listener undo an earlier ignore.
		ignoreCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (mClickListenerInterface != null) {
					mClickListenerInterface.doIgnore(isChecked);
				}
			}
		});
	}

	/**
	 * The handlers read this field at click time, so it may be set before or after the dialog is
	 * shown.
	 */
	public void setClicklistener(ClickListenerInterface clickListenerInterface) {
		mClickListenerInterface = clickListenerInterface;
	}
}
