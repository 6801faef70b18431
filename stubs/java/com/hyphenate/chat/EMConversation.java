// Stand-in for the Hyphenate chat SDK's EMConversation: one account's messages with one other account
// (the id is that account) or in one group (the id is the group id), oldest first.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
	public enum EMConversationType {
		Chat, GroupChat, ChatRoom
	}

	private final String mId;
	private final EMConversationType mType;
	private final List<EMMessage> mMessages = new ArrayList<EMMessage>();

	EMConversation(String id, EMConversationType type) {
		mId = id;
		mType = type;
	}

	public String conversationId() {
		return mId;
	}

	public String getUserName() {
		return mId;
	}

	public EMConversationType getType() {
		return mType;
	}

	public boolean isGroup() {
		return mType == EMConversationType.GroupChat;
	}

	public List<EMMessage> getAllMessages() {
		return mMessages;
	}

	public EMMessage getLastMessage() {
		return mMessages.isEmpty() ? null : mMessages.get(mMessages.size() - 1);
	}

	public EMMessage getMessage(String msgId, boolean markAsRead) {
		EMMessage msg = find(msgId);
		if (msg != null && markAsRead) {
			msg.mUnread = false;
		}
		return msg;
	}

	EMMessage find(String msgId) {
		for (EMMessage msg : mMessages) {
			if (msg.getMsgId().equals(msgId)) {
				return msg;
			}
		}
		return null;
	}

	public int getUnreadMsgCount() {
		int count = 0;
		for (EMMessage msg : mMessages) {
			if (msg.mUnread) {
				count++;
			}
		}
		return count;
	}

	public void markAllMessagesAsRead() {
		for (EMMessage msg : mMessages) {
			msg.mUnread = false;
		}
	}

	public int getAllMsgCount() {
		return mMessages.size();
	}
}
