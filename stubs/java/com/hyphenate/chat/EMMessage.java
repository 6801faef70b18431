// Stand-in for the Hyphenate chat SDK's EMMessage: a text or command message, Parcelable so the cmd
// broadcast can carry it. Only TXT and CMD are modelled.
package com.hyphenate.chat;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Holds one message's fields and passes them through a Parcel in the order writeToParcel writes
 * them; the body crosses the parcel only as its text or command action and is rebuilt by the
 * message type.
 */
public class EMMessage implements Parcelable {
	public enum ChatType {
		Chat, GroupChat, ChatRoom
	}

	public enum Type {
		TXT, CMD
	}

	final Type mType;
	ChatType mChatType = ChatType.Chat;
	String mFrom, mTo;
	String mMsgId = UUID.randomUUID().toString();
	long mTime = System.currentTimeMillis();
	EMMessageBody mBody;
	boolean mUnread, mAcked;
	final Map<String, String> mAttributes = new HashMap<String, String>();

	EMMessage(Type type) {
		mType = type;
	}

	public static EMMessage createReceiveMessage(Type type) {
		EMMessage msg = new EMMessage(type);
		msg.mUnread = true;
		return msg;
	}

	/** From the account that acts now (EMClient.actAs, else the logged-in one). */
	public static EMMessage createTxtSendMessage(String content, String to) {
		EMMessage msg = new EMMessage(Type.TXT);
		msg.mFrom = EMClient.getInstance().actor();
		msg.mTo = to;
		msg.mBody = new EMTextMessageBody(content);
		return msg;
	}

	/** The copy that the server hands to a recipient: unread when delivered live. */
	EMMessage copy(boolean unread) {
		EMMessage msg = new EMMessage(mType);
		msg.mChatType = mChatType;
		msg.mFrom = mFrom;
		msg.mTo = mTo;
		msg.mMsgId = mMsgId;
		msg.mTime = mTime;
		msg.mBody = mBody;
		msg.mUnread = unread;
		msg.mAttributes.putAll(mAttributes);
		return msg;
	}

	public Type getType() {
		return mType;
	}

	public ChatType getChatType() {
		return mChatType;
	}

	public void setChatType(ChatType chatType) {
		mChatType = chatType;
	}

	public String getFrom() {
		return mFrom;
	}

	public void setFrom(String from) {
		mFrom = from;
	}

	public String getTo() {
		return mTo;
	}

	public void setTo(String to) {
		mTo = to;
	}

	public String getMsgId() {
		return mMsgId;
	}

	public void setMsgId(String msgId) {
		mMsgId = msgId;
	}

	/**
	 * Attribute values are Strings only here, unlike the Hyphenate SDK's EMMessage, whose
	 * setAttribute also takes int, long, boolean and JSON values.
	 */
	public void setAttribute(String key, String value) {
		mAttributes.put(key, value);
	}

	public String getStringAttribute(String key, String defaultValue) {
		String value = mAttributes.get(key);
		return value == null ? defaultValue : value;
	}

	public void addBody(EMMessageBody body) {
		mBody = body;
	}

	public EMMessageBody getBody() {
		return mBody;
	}

	public long getMsgTime() {
		return mTime;
	}

	public boolean isAcked() {
		return mAcked;
	}

	public boolean isUnread() {
		return mUnread;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(mType.ordinal());
		out.writeInt(mChatType.ordinal());
		out.writeString(mFrom);
		out.writeString(mTo);
		out.writeString(mMsgId);
		out.writeLong(mTime);
		out.writeInt((mUnread ? 1 : 0) | (mAcked ? 2 : 0));
		out.writeString(mBody instanceof EMCmdMessageBody ? ((EMCmdMessageBody) mBody).action()
				: mBody instanceof EMTextMessageBody ? ((EMTextMessageBody) mBody).getMessage() : null);
		out.writeMap(mAttributes);
	}

	public static final Creator<EMMessage> CREATOR = new Creator<EMMessage>() {
		@SuppressWarnings("unchecked")
		@Override
		public EMMessage createFromParcel(Parcel in) {
			EMMessage msg = new EMMessage(Type.values()[in.readInt()]);
			msg.mChatType = ChatType.values()[in.readInt()];
			msg.mFrom = in.readString();
			msg.mTo = in.readString();
			msg.mMsgId = in.readString();
			msg.mTime = in.readLong();
			int flags = in.readInt();
			msg.mUnread = (flags & 1) != 0;
			msg.mAcked = (flags & 2) != 0;
			String body = in.readString();
			if (body != null) {
				msg.mBody = msg.mType == Type.CMD ? new EMCmdMessageBody(body) : new EMTextMessageBody(body);
			}
			in.readMap(msg.mAttributes, EMMessage.class.getClassLoader());
			return msg;
		}

		@Override
		public EMMessage[] newArray(int size) {
			return new EMMessage[size];
		}
	};
}
