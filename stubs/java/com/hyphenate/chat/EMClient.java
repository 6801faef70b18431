// Stand-in for the Hyphenate chat SDK's EMClient: a plain in-process stand-in for the chat server and
// its client. It holds accounts with passwords, each account's contacts, pending invitations,
// conversations and messages, and groups, seeded from chat_seed.json on the class path (reloaded when
// init gets a new application context). Every listener and EMCallBack is called synchronously on the
// caller's thread before the call returns. New, ack and cmd messages for the logged-in account go out
// as ordered broadcasts through the context given to init.
// Test hooks (a test plays the other party): actAs(account), notifyDisconnected(code), and
// chatManager().receiveMessage(msg).
package com.hyphenate.chat;

import android.content.Context;
import android.content.Intent;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.exceptions.HyphenateException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

public class EMClient {
	private static EMClient sInstance;
	Context mContext;
	String mUser, mActor;
	final Map<String, String> mPasswords = new HashMap<String, String>();
	final Map<String, String> mNicks = new HashMap<String, String>();
	final Map<String, Set<String>> mContacts = new HashMap<String, Set<String>>();
	/** invitee -> (inviter -> reason) */
	final Map<String, Map<String, String>> mInvitations = new HashMap<String, Map<String, String>>();
	final Map<String, EMGroup> mGroups = new LinkedHashMap<String, EMGroup>();
	final Map<String, Hashtable<String, EMConversation>> mConversations = new HashMap<String, Hashtable<String, EMConversation>>();
	private final List<EMConnectionListener> mConnectionListeners = new ArrayList<EMConnectionListener>();
	private EMChatManager mChatManager;
	private EMContactManager mContactManager;
	private EMGroupManager mGroupManager;

	private EMClient() {
		load();
	}

	public static synchronized EMClient getInstance() {
		if (sInstance == null) {
			sInstance = new EMClient();
		}
		return sInstance;
	}

	/** A new application context (a new process or test) starts the server again from its seed. */
	public synchronized void init(Context context) {
		Context app = context.getApplicationContext();
		if (app != mContext) {
			mContext = app;
			load();
		}
	}

	private void load() {
		mUser = null;
		mActor = null;
		mPasswords.clear();
		mNicks.clear();
		mContacts.clear();
		mInvitations.clear();
		mGroups.clear();
		mConversations.clear();
		mConnectionListeners.clear();
		mChatManager = new EMChatManager(this);
		mContactManager = new EMContactManager(this);
		mGroupManager = new EMGroupManager(this);
		try {
			JSONObject seed = new JSONObject(new Scanner(EMClient.class.getResourceAsStream("/chat_seed.json"),
					"UTF-8").useDelimiter("\\A").next());
			JSONObject accounts = seed.getJSONObject("accounts");
			for (Iterator<String> it = accounts.keys(); it.hasNext();) {
				String user = it.next();
				mPasswords.put(user, accounts.getString(user));
			}
			JSONObject contacts = seed.getJSONObject("contacts");
			for (Iterator<String> it = contacts.keys(); it.hasNext();) {
				String user = it.next();
				JSONArray list = contacts.getJSONArray(user);
				for (int i = 0; i < list.length(); i++) {
					link(user, list.getString(i));
				}
			}
			JSONArray groups = seed.getJSONArray("groups");
			for (int i = 0; i < groups.length(); i++) {
				JSONObject item = groups.getJSONObject(i);
				EMGroup group = new EMGroup(item.getString("id"), item.getString("name"), item.getString("owner"));
				JSONArray members = item.getJSONArray("members");
				for (int j = 0; j < members.length(); j++) {
					group.mMembers.add(members.getString(j));
				}
				mGroups.put(group.getGroupId(), group);
			}
			JSONArray messages = seed.getJSONArray("messages");
			for (int i = 0; i < messages.length(); i++) {
				JSONObject item = messages.getJSONObject(i);
				EMMessage msg = new EMMessage(EMMessage.Type.TXT);
				msg.mFrom = item.getString("from");
				msg.mTo = item.getString("to");
				msg.mTime = item.getLong("time");
				msg.mBody = new EMTextMessageBody(item.getString("text"));
				route(msg, false);
			}
		} catch (Exception e) {
			throw new IllegalStateException("chat_seed.json", e);
		}
	}

	public void login(String username, String password, EMCallBack callback) {
		if (mUser != null && !mUser.equals(username)) {
			callback.onError(200, "already logged in as " + mUser);
		} else if (!mPasswords.containsKey(username)) {
			callback.onError(204, "user not found: " + username);
		} else if (!mPasswords.get(username).equals(password)) {
			callback.onError(202, "wrong password for " + username);
		} else {
			mUser = username;
			for (EMConnectionListener listener : new ArrayList<EMConnectionListener>(mConnectionListeners)) {
				listener.onConnected();
			}
			callback.onSuccess();
		}
	}

	/** The server side of registration: a new account with its password (203 when it exists). */
	public void createAccount(String username, String password) throws HyphenateException {
		if (mPasswords.containsKey(username)) {
			throw new HyphenateException(203, "user already exists: " + username);
		}
		mPasswords.put(username, password);
	}

	public void logout(boolean unbindToken, EMCallBack callback) {
		mUser = null;
		mActor = null;
		if (callback != null) {
			callback.onSuccess();
		}
	}

	public boolean isLoggedInBefore() {
		return mUser != null;
	}

	public String getCurrentUser() {
		return mUser;
	}

	public boolean updateCurrentUserNick(String nick) {
		if (mUser == null) {
			return false;
		}
		mNicks.put(mUser, nick);
		return true;
	}

	public void addConnectionListener(EMConnectionListener listener) {
		mConnectionListeners.add(listener);
	}

	public void removeConnectionListener(EMConnectionListener listener) {
		mConnectionListeners.remove(listener);
	}

	public EMChatManager chatManager() {
		return mChatManager;
	}

	public EMContactManager contactManager() {
		return mContactManager;
	}

	public EMGroupManager groupManager() {
		return mGroupManager;
	}

	/**
	 * Test hook: the server drops the connection with this code. 206 (signed in elsewhere) and 207
	 * (account removed) also end the session.
	 */
	public void notifyDisconnected(int code) {
		if (code == 206 || code == 207) {
			mUser = null;
			mActor = null;
		}
		for (EMConnectionListener listener : new ArrayList<EMConnectionListener>(mConnectionListeners)) {
			listener.onDisconnected(code);
		}
	}

	/**
	 * Test hook: the contact, group and message calls that follow are made by this account (the other
	 * party) while the logged-in account stays signed in and gets the events; null acts as the
	 * logged-in account again.
	 */
	public void actAs(String account) {
		mActor = account;
	}

	String actor() {
		return mActor != null ? mActor : mUser;
	}

	String requireActor() throws HyphenateException {
		String me = actor();
		if (me == null) {
			throw new HyphenateException(201, "not logged in");
		}
		return me;
	}

	void requireAccount(String username) throws HyphenateException {
		if (!mPasswords.containsKey(username)) {
			throw new HyphenateException(204, "user not found: " + username);
		}
	}

	/** Events go to the logged-in account only, and only for what another account did. */
	boolean toLoggedIn(String username) {
		return username != null && username.equals(mUser) && !username.equals(actor());
	}

	static <V> V getOrPut(Map<String, V> map, String key, V initial) {
		V value = map.get(key);
		if (value == null) {
			map.put(key, value = initial);
		}
		return value;
	}

	Set<String> contacts(String username) {
		return getOrPut(mContacts, username, new LinkedHashSet<String>());
	}

	Map<String, String> invitations(String username) {
		return getOrPut(mInvitations, username, new LinkedHashMap<String, String>());
	}

	void link(String a, String b) {
		contacts(a).add(b);
		contacts(b).add(a);
	}

	Hashtable<String, EMConversation> conversations(String owner) {
		return owner == null ? new Hashtable<String, EMConversation>()
				: getOrPut(mConversations, owner, new Hashtable<String, EMConversation>());
	}

	/** The owner's conversation that holds this message, made when missing. */
	EMConversation conversation(String owner, EMMessage msg) {
		String id = msg.mChatType == EMMessage.ChatType.Chat && owner.equals(msg.mTo) ? msg.mFrom : msg.mTo;
		return getOrPut(conversations(owner), id, new EMConversation(id,
				EMConversation.EMConversationType.values()[msg.mChatType.ordinal()]));
	}

	/**
	 * The server stores a message with its sender and hands a copy to each recipient (the other
	 * account, or the group's other members); cmd messages are not stored. Live messages arrive
	 * unread, and the logged-in recipient gets the new-message (or cmd) broadcast.
	 */
	void route(EMMessage msg, boolean live) {
		boolean cmd = msg.mType == EMMessage.Type.CMD;
		msg.mUnread = false;
		if (!cmd) {
			conversation(msg.mFrom, msg).getAllMessages().add(msg);
		}
		List<String> recipients = new ArrayList<String>();
		EMGroup group = mGroups.get(msg.mTo);
		if (msg.mChatType == EMMessage.ChatType.Chat) {
			recipients.add(msg.mTo);
		} else if (group != null) {
			recipients.addAll(group.mMembers);
		}
		recipients.remove(msg.mFrom);
		for (String user : recipients) {
			EMMessage copy = msg.copy(live);
			if (!cmd) {
				conversation(user, copy).getAllMessages().add(copy);
			}
			if (live && user.equals(mUser)) {
				Intent intent = new Intent(cmd ? mChatManager.getCmdMessageBroadcastAction()
						: mChatManager.getNewMessageBroadcastAction());
				intent.putExtra("msgid", copy.mMsgId);
				if (cmd) {
					intent.putExtra("message", copy);
				} else {
					intent.putExtra("from", copy.mFrom);
				}
				send(intent);
			}
		}
	}

	String action(String kind) {
		return "hyphenate." + kind + (mContext == null ? "" : "." + mContext.getPackageName());
	}

	void send(Intent intent) {
		if (mContext != null) {
			intent.setPackage(mContext.getPackageName());
			mContext.sendOrderedBroadcast(intent, null);
		}
	}
}
