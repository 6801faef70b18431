// Stand-in for Hyphenate EaseUI's EaseUI controller: init (which also starts EMClient with the
// application context), the new-message notifier, and the user-profile provider the app sets.
package com.hyphenate.easeui.controller;

import android.content.Context;

import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.model.EaseNotifier;

public class EaseUI {
	private static final EaseUI sInstance = new EaseUI();
	private EaseNotifier mNotifier;
	private EaseUserProfileProvider mUserProfileProvider;

	public interface EaseUserProfileProvider {
		EaseUser getUser(String username);
	}

	public static EaseUI getInstance() {
		return sInstance;
	}

	public void init(Context context) {
		EMClient.getInstance().init(context);
		mNotifier = new EaseNotifier(context.getApplicationContext());
	}

	public EaseNotifier getNotifier() {
		return mNotifier;
	}

	public void setUserProfileProvider(EaseUserProfileProvider provider) {
		mUserProfileProvider = provider;
	}

	public EaseUserProfileProvider getUserProfileProvider() {
		return mUserProfileProvider;
	}
}
