// Stand-in for Hyphenate EaseUI's EaseUserUtils: the chat profile from the provider the app set on
// EaseUI, else a bare EaseUser whose nick is the username; never null.
package com.hyphenate.easeui.utils;

import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;

public class EaseUserUtils {
	public static EaseUser getUserInfo(String username) {
		EaseUI.EaseUserProfileProvider provider = EaseUI.getInstance().getUserProfileProvider();
		EaseUser user = provider == null ? null : provider.getUser(username);
		if (user == null) {
			user = new EaseUser();
			user.setUsername(username);
			user.setNick(username);
		}
		return user;
	}
}
