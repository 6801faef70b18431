/*
 * Sets up chat support and the image loader when the process starts, and keeps a list of live
 * activities so all of them can be finished at once. Contact, user name and password calls pass
 * through to DemoHelper. The logout helpers clear the push alias, log out of chat and empty the
 * contact cache.
 */
package com.valredor.yundimember;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import com.hyphenate.EMCallBack;
import com.hyphenate.easeui.domain.EaseUser;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.valredor.hyphenate.chatui.DemoHelper;
import com.valredor.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;

/**
 * 应用入口：初始化聊天和图片加载，记录打开的界面，提供全局登录、退出。
 */
public class YunDiApplication extends Application {

	/**
	 * Set in onCreate so static callers reach the running application object.
	 */
	private static YunDiApplication mInstance;
	/** 当前用户在聊天中显示的昵称 */
	public static String currentUserNick = "";
	private List<Activity> mActivityList = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		DemoHelper.getInstance().init(this);
		// The check keeps the loader from being initialized a second time.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		}
	}

	public static YunDiApplication getInstance() {
		return mInstance;
	}

	public Map<String, EaseUser> getContactList() {
		return DemoHelper.getInstance().getContactList();
	}

	public void setContactList(Map<String, EaseUser> contactList) {
		DemoHelper.getInstance().setContactList(contactList);
	}

	public void addActivity(Activity activity) {
		mActivityList.add(activity);
	}

	public void removeActivity(Activity activity) {
		mActivityList.remove(activity);
	}

	public void finishAllActivity() {
		// Loops over a copy so removals made through removeActivity cannot disturb the loop; the
		// list is cleared afterwards in any case.
		for (Activity activity : new ArrayList<Activity>(mActivityList)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		mActivityList.clear();
	}

	/** 服务器与聊天都已登录 */
	public boolean isAllLogin(Context context) {
		// True only when a stored user profile exists and the chat client reports an earlier
		// login.
		return Utils.getUserInfo(context) != null && DemoHelper.getInstance().isLoggedIn();
	}

	/** 清除推送别名与聊天登录 */
	public void clearApp3rdData() {
		// Sets the push alias to empty text, then logs out of chat without unbinding the device
		// token.
		JPushInterface.setAlias(this, "", null);
		easeLogout(false);
	}

	public void easeLogout(boolean unbindDeviceToken) {
		DemoHelper.getInstance().logout(unbindDeviceToken, null);
	}

	/** 完全退出：推送、聊天与本地联系人 */
	public void AllLogout(Application application) {
		clearApp3rdData();
		// Empties the cache right away; DemoHelper's logout clears it again only once the chat
		// server confirms.
		getContactList().clear();
	}

	public void setUserName(String userName) {
		DemoHelper.getInstance().setCurrentUserName(userName);
	}

	public void setPassword(String password) {
		DemoHelper.getInstance().setPassword(password);
	}

	public String getUserName() {
		return DemoHelper.getInstance().getCurrentUserName();
	}

	public String getVersion() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Returns empty text if this package's info cannot be found.
			return "";
		}
	}
}
