/*
 * Robolectric tests for the chat screens. They cover the conversation list with search, delete and
 * error banner, the group tab's popup and friend requests, adding a friend by phone, the groups
 * list and the chat screen. Before each test the app logs in to the member SDK and to the chat
 * client as ZHANG_SAN and drains the main looper. Tests then drive views directly and call idle()
 * after each action whose result is posted to the main thread. Messages from the other party are
 * created while the chat client acts as LI_SI.
 */
package com.valredor.hyphenate.chatui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.valredor.hyphenate.chatui.db.InviteMessgeDao;
import com.valredor.hyphenate.chatui.domain.InviteMessage;
import com.valredor.hyphenate.chatui.ui.ChatActivity;
import com.valredor.hyphenate.chatui.ui.ChatAllHistoryFragment;
import com.valredor.hyphenate.chatui.ui.GroupsActivity;
import com.valredor.sdk.constants.SCError;
import com.valredor.sdk.constants.SCSuccess;
import com.valredor.sdk.openapi.SCResultInterface;
import com.valredor.sdk.openapi.SCSDKOpenAPI;
import com.valredor.yundimember.R;
import com.valredor.yundimember.YunDiApplication;
import com.valredor.yundimember.activity.MainActivity;
import com.valredor.yundimember.activity.MainActivityTest;
import com.valredor.yundimember.activity.group.ChoseGroupFriendSearchTypeActivity;
import com.valredor.yundimember.activity.group.GroupFragment;
import com.valredor.yundimember.common.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest {
	/**
	 * Chat ids for the logged-in user and for the other party, who sends the messages, invitations
	 * and friend requests.
	 */
	private static final String ZHANG_SAN = "m13800000001", LI_SI = "m13800000002";

	@After
	public void endPromotionThreads() {
		MainActivityTest.endPromotionThreadsOfMain();
	}

	@Before
	public void login() {
		// The callbacks are empty, so a failed member-SDK login does not stop the test on its own.
		SCSDKOpenAPI.getInstance(RuntimeEnvironment.getApplication()).userLogin("13800000001", "123456", "", new SCResultInterface() {
			public <T> void onSuccess(T t, SCSuccess s, SCError e) {
			}

			public void onFailure(SCSuccess s, SCError e, Throwable x) {
			}

			public void onFinish(SCSuccess s, SCError e) {
			}

			public void onCancle(SCSuccess s, SCError e) {
			}
		});
		EMClient.getInstance().login(ZHANG_SAN, "123456", new EMCallBack() {
			public void onSuccess() {
			}

			public void onProgress(int p, String s) {
			}

			public void onError(int c, String m) {
				// Throwing here turns a chat login failure into a test failure.
				throw new AssertionError(m);
			}
		});
		// Runs the posted login work so that each test starts logged in.
		idle();
	}

	private static void idle() {
		// Runs every task queued on the main looper; with a paused looper, Robolectric leaves them
		// pending until this is called.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** LI_SI sends ZHANG_SAN a text message through the chat server */
	private static void fromLiSi(String to, String text) {
		EMClient.getInstance().actAs(LI_SI);
		EMMessage msg = EMMessage.createTxtSendMessage(text, to);
		EMClient.getInstance().actAs(null);
		EMClient.getInstance().chatManager().receiveMessage(msg);
	}

	/**
	 * Builds an incoming text message from the given sender to ZHANG_SAN without delivering it.
	 * Callers store it with saveMessage, so it shows only after a refresh.
	 */
	private static EMMessage received(String from, String text) {
		EMMessage msg = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		msg.setFrom(from);
		msg.setTo(ZHANG_SAN);
		msg.addBody(new EMTextMessageBody(text));
		return msg;
	}

	/** Starts the main screen, shows its group tab and returns that tab's conversation list. */
	private static ChatAllHistoryFragment openChatHistory() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		main.findViewById(R.id.home_page_rbtn_main_group_tab).performClick();
		idle();
		GroupFragment group = (GroupFragment) main.getSupportFragmentManager().findFragmentByTag(GroupFragment.class.getName());
		// Relies on the chat history being the first child fragment of the group tab.
		return (ChatAllHistoryFragment) group.getChildFragmentManager().getFragments().get(0);
	}

	private static String row(ListView list, int position, int id) {
		// Builds a fresh row view from the adapter, so the text can be read whether or not the row
		// is on screen.
		View view = list.getAdapter().getView(position, null, list);
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** the filter works on its own thread: wait for its result */
	private static void search(Fragment history, ListView list, String text, int count) throws InterruptedException {
		((EditText) history.getView().findViewById(R.id.query)).setText(text);
		// Polls up to 100 times at 10 ms, about one second. On timeout it returns quietly, and the
		// caller's assertions report the mismatch.
		for (int i = 0; i < 100 && list.getCount() != count; i++) {
			Thread.sleep(10);
			idle();
		}
	}

	@Test
	public void conversationListSearchDeleteAndGroupTab() throws Exception {
		fromLiSi(ZHANG_SAN, "你好张三");
		// Creates an empty conversation alongside the one that holds a message.
		EMClient.getInstance().chatManager().getConversation("kzy999999", EMConversation.EMConversationType.Chat, true);
		InviteMessage invite = new InviteMessage();
		invite.setFrom(LI_SI);
		invite.setTo(ZHANG_SAN);
		invite.setStatus(InviteMessage.InviteMesageStatus.BEINVITEED);
		InviteMessgeDao dao = new InviteMessgeDao(RuntimeEnvironment.getApplication());
		// Stores an invitation from LI_SI, so the test can later check that deleting the LI_SI
		// conversation also clears it.
		dao.saveMessage(invite);
		ChatAllHistoryFragment history = openChatHistory();
		Activity main = history.getActivity();
		Fragment group = history.getParentFragment();
		ListView list = history.getView().findViewById(R.id.list);
		// Two rows: first the LI_SI conversation with one unread message, then the conversation
		// with user s2001.
		assertEquals(2, list.getCount());
		assertEquals("李四", row(list, 0, R.id.tv_chat_history_name));
		assertEquals("你好张三", row(list, 0, R.id.tv_chat_history_message));
		assertEquals("1", row(list, 0, R.id.tv_chat_history_unread));
		assertEquals("王医生", row(list, 1, R.id.tv_chat_history_name));

		// A one-character query narrows the list to the single matching name.
		search(history, list, "王", 1);
		assertEquals("王医生", row(list, 0, R.id.tv_chat_history_name));
		// The click starts ChatActivity with that conversation's user id in the userId extra.
		shadowOf(list).performItemClick(0);
		Intent chat = shadowOf(main).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("s2001", chat.getStringExtra("userId"));
		// The empty query brings both rows back before the delete.
		search(history, list, "", 2);

		// The menu item carries menu info for position 0, the LI_SI conversation, which is the row
		// the handler deletes.
		history.onContextItemSelected(new RoboMenuItem(R.id.delete_message) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, 0, 0);
			}
		});
		assertEquals(1, list.getCount());
		// The delete removes the conversation from the chat client and the stored invitations for
		// ZHANG_SAN.
		assertEquals(null, EMClient.getInstance().chatManager().getConversation(LI_SI));
		assertEquals(0, dao.getMessagesList(ZHANG_SAN).size());

		// Each error type is broadcast in turn: error2 hides the banner and the other two show it.
		// After the last one, the banner shows the no-data text.
		for (String error : new String[] { "error1", "error2", "error" }) {
			main.sendBroadcast(new Intent("EaseUserListChangeReceiver").putExtra("fragmenterrortype", error));
			idle();
			assertEquals(error.equals("error2") ? View.GONE : View.VISIBLE, history.errorItem.getVisibility());
		}
		assertEquals(main.getString(R.string.no_data), history.errorText.getText().toString());

		// The top menu opens a popup whose first row starts the friend-search screen.
		group.getView().findViewById(R.id.top_menu).performClick();
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((ViewGroup) menu).getChildAt(0).performClick();
		assertEquals(ChoseGroupFriendSearchTypeActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		EMClient.getInstance().actAs(LI_SI);
		// A friend request from LI_SI to ZHANG_SAN, sent while acting as LI_SI.
		EMClient.getInstance().contactManager().addContact(ZHANG_SAN, "加个好友");
		EMClient.getInstance().actAs(null);
		group.getView().findViewById(R.id.top_contact_list_radiobtn).performClick();
		idle();
		// The contact list is the second child fragment, and its root view is the ListView itself.
		ListView contacts = (ListView) group.getChildFragmentManager().getFragments().get(1).getView();
		// Row 1 shows the requester and the request text joined by a full-width colon.
		assertEquals(LI_SI + "：加个好友", row(contacts, 1, R.id.tv_contact_name));
		contacts.getAdapter().getView(1, null, contacts).findViewById(R.id.btn_contact_agree).performClick();
		idle();
		// Agreeing updates the stored invitation. Index 0 is this request because the earlier
		// invitation was deleted above.
		assertEquals(InviteMessage.InviteMesageStatus.AGREED, dao.getMessagesList(ZHANG_SAN).get(0).getStatus());
		// After agreeing, position 1 holds the group entry, and clicking it opens GroupsActivity.
		assertEquals(Constants.GROUP_USERNAME, contacts.getItemAtPosition(1));
		shadowOf(contacts).performItemClick(1);
		assertEquals(GroupsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void eachConversationKeepsItsOwnProfile() throws Exception {
		ChatAllHistoryFragment history = openChatHistory();
		Activity main = history.getActivity();
		// a second refresh, with one more conversation, asks for the profiles before the first answer is back
		history.refresh();
		EMClient.getInstance().chatManager().saveMessage(received(LI_SI, "你好张三"));
		history.refresh();
		idle();
		// After both refreshes, the contact list still holds the nickname for s2001.
		assertEquals("王医生", YunDiApplication.getInstance().getContactList().get("s2001").getNick());

		// a chat whose user has no profile on the server is titled by its id, not by an earlier tap
		EMClient.getInstance().chatManager().saveMessage(received("u3001", "在吗"));
		history.refresh();
		idle();
		ListView list = history.getView().findViewById(R.id.list);
		// Position 2 is the s2001 conversation, and its click passes the nickname as username.
		shadowOf(list).performItemClick(2);
		assertEquals("王医生", shadowOf(main).getNextStartedActivity().getStringExtra("username"));
		// Position 0 is the u3001 conversation. It has no profile, so only userId is set and
		// username stays null.
		shadowOf(list).performItemClick(0);
		Intent chat = shadowOf(main).getNextStartedActivity();
		assertEquals("u3001", chat.getStringExtra("userId"));
		assertNull(chat.getStringExtra("username"));
	}

	@Test
	public void addFriendSearchesByPhone() {
		ChoseGroupFriendSearchTypeActivity add = Robolectric.buildActivity(ChoseGroupFriendSearchTypeActivity.class).setup().get();
		EditText phone = add.findViewById(R.id.et_add_friend_phone);
		phone.setText("1380000");
		add.findViewById(R.id.btn_add_friend_search).performClick();
		// A seven-digit number yields the error_code_301 text without any idle(), so the toast
		// must come from the click itself.
		assertEquals(add.getString(R.string.error_code_301), ShadowToast.getTextOfLatestToast());
		phone.setText("13800000002");
		add.findViewById(R.id.btn_add_friend_search).performClick();
		idle();
		// After idle() the lookup has answered, and the found user's name fills the result view.
		assertEquals("李四", ((TextView) add.findViewById(R.id.tv_add_friend_name)).getText().toString());
		add.findViewById(R.id.btn_add_friend_add).performClick();
		assertEquals(add.getString(R.string.chat_request_sent), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void groupsOpenGroupChat() {
		GroupsActivity groups = Robolectric.buildActivity(GroupsActivity.class).setup().get();
		ListView list = groups.findViewById(R.id.lv_chat_list);
		assertEquals("健康交流群", list.getItemAtPosition(0));
		shadowOf(list).performItemClick(0);
		Intent intent = shadowOf(groups).getNextStartedActivity();
		assertEquals("g1001", intent.getStringExtra("userId"));
		// chatType 2 marks a group chat. A missing extra would give the default 0 and fail the
		// check.
		assertEquals(2, intent.getIntExtra("chatType", 0));
	}

	@Test
	public void chatSendsAndShowsIncoming() {
		// Opens a one-to-one chat (chatType 1) with LI_SI directly through intent extras.
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
				new Intent().putExtra("userId", LI_SI).putExtra("chatType", 1)).setup().get();
		ListView list = chat.findViewById(R.id.lv_chat_messages);
		((EditText) chat.findViewById(R.id.et_chat_input)).setText("晚上好");
		chat.findViewById(R.id.btn_chat_send).performClick();
		EMConversation conversation = EMClient.getInstance().chatManager().getConversation(LI_SI);
		// Sending stores the text as the conversation's last message and adds one row.
		assertEquals("晚上好", ((EMTextMessageBody) conversation.getLastMessage().getBody()).getMessage());
		assertEquals(1, list.getCount());
		fromLiSi(ZHANG_SAN, "收到");
		idle();
		// The incoming reply is appended after idle(). Because the chat screen is open, no message
		// stays unread.
		assertEquals(2, list.getCount());
		assertTrue(list.getItemAtPosition(1).toString().endsWith("收到"));
		assertEquals(0, conversation.getUnreadMsgCount());
	}
}
