/*
 * Holds the app's chat session state in one lazily created instance. init hooks the EaseUI library
 * to an in-memory contact map; after login, getContactList fills that map from the local database
 * the first time it is needed. processContactsAndGroups fetches friend usernames from the chat
 * server, asks the app server for their profiles, saves the merged records through UserDao, adds
 * them to the same map and broadcasts a list-change intent. logout clears the map and the stored
 * credentials only after the chat client reports success. init must run first, because the
 * database load needs the application context.
 */
package com.valredor.hyphenate.chatui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.util.HanziToPinyin;
import com.valredor.hyphenate.chatui.db.UserDao;
import com.valredor.sdk.constants.SCError;
import com.valredor.sdk.constants.SCSuccess;
import com.valredor.sdk.model.SCEaseModel;
import com.valredor.sdk.openapi.SCEnum;
import com.valredor.sdk.openapi.SCResultInterface;
import com.valredor.sdk.openapi.SCSDKOpenAPI;
import com.valredor.util.SCLog;
import com.valredor.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天帮助类：初始化聊天、登录状态、同步联系人资料和退出。
 */
public class DemoHelper {

	private static final String TAG = "DemoHelper";
	/**
	 * Created on the first getInstance call; because getInstance is synchronized, concurrent first
	 * calls still share one instance.
	 */
	private static DemoHelper mInstance;
	private Context mAppContext;
	/**
	 * Username-keyed cache shared by the EaseUI profile provider, the contact sync and the contact
	 * list screen. setContactList swaps in the caller's map object itself.
	 */
	private Map<String, EaseUser> mContactList = new HashMap<String, EaseUser>();
	private String mUserName;
	private String mPassword;

	public static synchronized DemoHelper getInstance() {
		if (mInstance == null) {
			mInstance = new DemoHelper();
		}
		return mInstance;
	}

	public void init(Context context) {
		mAppContext = context.getApplicationContext();
		EaseUI.getInstance().init(mAppContext);
		// EaseUI asks this provider for each user it draws, so it reads profiles from the same
		// cache. A username missing from the cache yields null.
		EaseUI.getInstance().setUserProfileProvider(new EaseUI.EaseUserProfileProvider() {
			@Override
			public EaseUser getUser(String username) {
				return getContactList().get(username);
			}
		});
	}

	public boolean isLoggedIn() {
		return EMClient.getInstance().isLoggedInBefore();
	}

	/** 联系人：内存中没有时从本地库读取 */
	public Map<String, EaseUser> getContactList() {
		// The load happens only while the cache is empty, so once any entry exists the database is
		// not read again. Before login, or before init has run, the cache stays empty.
		if (mContactList.isEmpty() && isLoggedIn() && mAppContext != null) {
			mContactList.putAll(new UserDao(mAppContext).getContactList());
		}
		return mContactList;
	}

	public void setContactList(Map<String, EaseUser> contactList) {
		mContactList = contactList;
	}

	/**
	 * 从聊天服务取好友和群组，再从服务器取好友资料，存入本地库并通知联系人列表刷新。
	 */
	public void processContactsAndGroups(final Context context) {
		final List<String> usernames = new ArrayList<String>();
		try {
			// Both calls go to the server. Any exception ends the whole sync, so nothing is
			// written to the cache or the database.
			usernames.addAll(EMClient.getInstance().contactManager().getAllContactsFromServer());
			EMClient.getInstance().groupManager().getJoinedGroupsFromServer();
		} catch (Exception e) {
			SCLog.e(TAG, e.toString());
			return;
		}
		if (usernames.isEmpty()) {
			return;
		}
		// Utils.generateIds packs all friend usernames into the single id argument, so one profile
		// request covers every friend.
		SCSDKOpenAPI.getInstance(context).getEaseData(Utils.generateIds(usernames), new SCResultInterface() {
			@SuppressWarnings("unchecked")
			@Override
			public <T> void onSuccess(T t, SCSuccess scSuccess, SCError scError) {
				UserDao userDao = new UserDao(context);
				Map<String, EaseUser> users = new HashMap<String, EaseUser>();
				// Each friend gets a record before any profile is applied. A friend with no server
				// profile is therefore still saved, with only its username.
				for (String username : usernames) {
					EaseUser user = new EaseUser();
					user.setUsername(username);
					users.put(username, user);
				}
				for (SCEaseModel model : (List<SCEaseModel>) t) {
					// Profiles whose account is not in the friend list find no record here and are
					// skipped.
					EaseUser user = users.get(model.getEaseUser());
					if (user != null) {
						user.setNick(model.getNickName());
						user.setName(model.getName());
						user.setAvatar(model.getAvatar());
						user.setUserId(model.getUserId());
						user.setUserType(model.getUserType());
					}
				}
				for (EaseUser user : users.values()) {
					// The header is the sort letter taken from the nickname, or from the username
					// when the nickname is empty. For example, nickname "bob" gives pinyin "b" and
					// header "B", while "3x" gives '3', which is outside a to z, so the header is
					// "#".
					String headerName = TextUtils.isEmpty(user.getNick()) ? user.getUsername() : user.getNick();
					String header = HanziToPinyin.getInstance().get(headerName.substring(0, 1)).get(0).target;
					char first = header.toLowerCase().charAt(0);
					user.setHeader(first < 'a' || first > 'z' ? "#" : header.substring(0, 1).toUpperCase());
					// saveContact replaces any row with the same username, so repeated syncs
					// update contacts instead of duplicating them.
					userDao.saveContact(user);
				}
				// putAll only adds or overwrites, so cache entries for friends that are no longer
				// on the server remain.
				getContactList().putAll(users);
				// Sent through the caller's context so listeners for this action can redraw; the
				// extra names the contact-list fragment.
				Intent intent = new Intent("EaseUserListChangeReceiver");
				intent.putExtra("fragmenttype", "contactListFragment");
				context.sendBroadcast(intent);
			}

			@Override
			public void onFailure(SCSuccess scSuccess, SCError scError, Throwable throwable) {
				// A failed profile request only logs, and the cache and database keep their
				// previous contents.
				SCLog.e(TAG, scError.toString());
			}

			@Override
			public void onFinish(SCSuccess scSuccess, SCError scError) {
			}

			@Override
			public void onCancle(SCSuccess scSuccess, SCError scError) {
			}
		}, SCEnum.STYLE_GETDATA.SERVERONLY);
	}

	public void logout(boolean unbindDeviceToken, final EMCallBack callback) {
		EMClient.getInstance().logout(unbindDeviceToken, new EMCallBack() {
			@Override
			public void onSuccess() {
				// Local state is reset only on a successful logout. On error the state stays as it
				// is and the code and message are passed to the caller's callback.
				mContactList.clear();
				mUserName = null;
				mPassword = null;
				if (callback != null) {
					callback.onSuccess();
				}
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, String message) {
				if (callback != null) {
					callback.onError(code, message);
				}
			}
		});
	}

	public void setCurrentUserName(String userName) {
		mUserName = userName;
	}

	public String getCurrentUserName() {
		return mUserName;
	}

	public void setPassword(String password) {
		mPassword = password;
	}
}
