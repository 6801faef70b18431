// Stand-in for the Hyphenate chat SDK's EMChatManager: the logged-in account's conversations on the
// in-process chat server (EMClient). Test hook: receiveMessage(msg) delivers a message that another
// account sent.
package com.hyphenate.chat;

import android.content.Intent;

import com.hyphenate.exceptions.HyphenateException;

import java.util.Map;

public class EMChatManager {
	private final EMClient mClient;

	EMChatManager(EMClient client) {
		mClient = client;
	}

	/** The logged-in account's conversation with this id, or null. */
	public EMConversation getConversation(String id) {
		return mClient.conversations(mClient.mUser).get(id);
	}

	public EMConversation getConversation(String id, EMConversation.EMConversationType type,
			boolean createIfNotExists) {
		EMConversation conversation = getConversation(id);
		if (conversation == null && createIfNotExists && mClient.mUser != null) {
			conversation = new EMConversation(id, type);
			mClient.conversations(mClient.mUser).put(id, conversation);
		}
		return conversation;
	}

	/** A Hashtable keyed by conversation id. */
	public Map<String, EMConversation> getAllConversations() {
		return mClient.conversations(mClient.mUser);
	}

	/** Conversations live in memory on the stand-in server: nothing to load. */
	public void loadAllConversations() {
	}

	public boolean deleteConversation(String id, boolean deleteMessages) {
		return mClient.conversations(mClient.mUser).remove(id) != null;
	}

	/** Stores the message in the logged-in account's conversation without sending it. */
	public void saveMessage(EMMessage msg) {
		if (mClient.mUser != null) {
			mClient.conversation(mClient.mUser, msg).getAllMessages().add(msg);
		}
	}

	public void sendMessage(EMMessage msg) {
		mClient.route(msg, true);
	}

	/**
	 * Test hook: the server delivers a message that another account sent (its from is that account,
	 * its to the logged-in account or a group). It is stored, arrives unread and is broadcast with
	 * getNewMessageBroadcastAction ("msgid", "from") or, for CMD, getCmdMessageBroadcastAction
	 * ("msgid", "message").
	 */
	public void receiveMessage(EMMessage msg) {
		mClient.route(msg, true);
	}

	/**
	 * The acting account tells `to` that it has read to's message: the message is marked acked and,
	 * when `to` is the logged-in account, the ack broadcast ("msgid", "from") goes out.
	 */
	public void ackMessageRead(String to, String msgId) throws HyphenateException {
		String me = mClient.requireActor();
		EMConversation conversation = mClient.conversations(to).get(me);
		EMMessage msg = conversation == null ? null : conversation.find(msgId);
		if (msg != null) {
			msg.mAcked = true;
			if (mClient.toLoggedIn(to)) {
				Intent intent = new Intent(getAckMessageBroadcastAction());
				intent.putExtra("msgid", msgId);
				intent.putExtra("from", me);
				mClient.send(intent);
			}
		}
	}

	public EMMessage getMessage(String msgId) {
		for (EMConversation conversation : getAllConversations().values()) {
			EMMessage msg = conversation.find(msgId);
			if (msg != null) {
				return msg;
			}
		}
		return null;
	}

	public int getUnreadMsgsCount() {
		int count = 0;
		for (EMConversation conversation : getAllConversations().values()) {
			count += conversation.getUnreadMsgCount();
		}
		return count;
	}

	public void markAllConversationsAsRead() {
		for (EMConversation conversation : getAllConversations().values()) {
			conversation.markAllMessagesAsRead();
		}
	}

	public String getNewMessageBroadcastAction() {
		return mClient.action("newmsg");
	}

	public String getAckMessageBroadcastAction() {
		return mClient.action("ackmsg");
	}

	public String getCmdMessageBroadcastAction() {
		return mClient.action("cmdmsg");
	}
}
