/*
 * Shows one single or group conversation as plain text lines and sends text messages to it.
 * setContentView reads the target id and chat type from the intent, loads the messages and
 * registers a receiver for the new-message ordered broadcast; onDestroy unregisters it. The title
 * falls back to the target id when no name is known. A static field points to the open screen
 * until it is destroyed.
 */
package com.valredor.hyphenate.chatui.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.valredor.yundimember.R;
import com.valredor.yundimember.activity.TitleActivity;
import com.valredor.yundimember.common.Constants;

/**
 * 聊天界面：extra "userId" 为对方账号或群 id，"chatType" 为 2 时是群聊。
 */
public class ChatActivity extends TitleActivity {

	/**
	 * Holds the live screen from setContentView until onDestroy; null at all other times.
	 */
	public static ChatActivity activityInstance;
	private String mToChatUsername;
	private boolean mIsGroup;
	private ArrayAdapter<String> mAdapter;
	private EditText mInputEt;

	/** 本会话的新消息在这里显示并截断广播，其它会话的留给主界面通知 */
	private BroadcastReceiver mNewMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			EMMessage message = EMClient.getInstance().chatManager().getMessage(intent.getStringExtra("msgid"));
			// In a group the message's recipient is the group id, so the match uses the recipient;
			// in a single chat it uses the sender. Messages for other conversations are left for
			// lower-priority receivers.
			if (message != null && mToChatUsername.equals(mIsGroup ? message.getTo() : message.getFrom())) {
				abortBroadcast();
				refreshMessages();
			}
		}
	};

	public String getToChatUsername() {
		return mToChatUsername;
	}

	@Override
	protected void setContentView() throws Exception {
		activityInstance = this;
		setContentView(R.layout.activity_chat);
		mToChatUsername = getIntent().getStringExtra("userId");
		// Any value other than 2 means a single chat, including a missing extra, which defaults to
		// 1.
		mIsGroup = getIntent().getIntExtra("chatType", 1) == 2;
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		((ListView) findViewById(R.id.lv_chat_messages)).setAdapter(mAdapter);
		mInputEt = (EditText) findViewById(R.id.et_chat_input);
		findViewById(R.id.btn_chat_send).setOnClickListener(this);
		refreshMessages();
		IntentFilter filter = new IntentFilter(EMClient.getInstance().chatManager().getNewMessageBroadcastAction());
		// Priority 5 runs this receiver before lower-priority receivers of the ordered broadcast,
		// which is what lets it abort the broadcast.
		filter.setPriority(5);
		registerReceiver(mNewMessageReceiver, filter);
	}

	@Override
	protected void setChangeTitleText() throws Exception {
		displayTitleLayout(Constants.SHOW_TITLE_BACKTEXTVIEW);
		String title = getIntent().getStringExtra("username");
		// For groups the group's own name replaces the username extra. If the group is unknown,
		// the title becomes the id.
		if (mIsGroup) {
			EMGroup group = EMClient.getInstance().groupManager().getGroup(mToChatUsername);
			title = group == null ? null : group.getGroupName();
		}
		mTopTitleTextView.setText(TextUtils.isEmpty(title) ? mToChatUsername : title);
	}

	/** 显示会话中的全部消息并标为已读 */
	private void refreshMessages() {
		// Cleared first so each refresh rebuilds the whole list instead of adding duplicate lines.
		mAdapter.clear();
		EMConversation conversation = EMClient.getInstance().chatManager().getConversation(mToChatUsername);
		if (conversation == null) {
			return;
		}
		// Showing the conversation marks it read, which sets the unread badge in the history list
		// to zero.
		conversation.markAllMessagesAsRead();
		String me = EMClient.getInstance().getCurrentUser();
		for (EMMessage message : conversation.getAllMessages()) {
			String from = message.getFrom();
			// Your own messages are labelled with the chat_me string, others with the sender's
			// EaseUI nickname; every body is read as a text message.
			mAdapter.add((from.equals(me) ? getString(R.string.chat_me) : EaseUserUtils.getUserInfo(from).getNick())
					+ "：" + ((EMTextMessageBody) message.getBody()).getMessage());
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		String content = mInputEt.getText().toString().trim();
		// Empty or whitespace-only input sends nothing.
		if (v.getId() == R.id.btn_chat_send && content.length() > 0) {
			EMMessage message = EMMessage.createTxtSendMessage(content, mToChatUsername);
			if (mIsGroup) {
				// New messages default to single chat, so a group target needs the chat type set.
				message.setChatType(EMMessage.ChatType.GroupChat);
			}
			EMClient.getInstance().chatManager().sendMessage(message);
			mInputEt.setText("");
			// Reloaded at once so the sent message appears without waiting for a broadcast.
			refreshMessages();
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistered before the screen goes away so no new-message callback runs on a destroyed
		// activity.
		unregisterReceiver(mNewMessageReceiver);
		activityInstance = null;
		super.onDestroy();
	}
}
