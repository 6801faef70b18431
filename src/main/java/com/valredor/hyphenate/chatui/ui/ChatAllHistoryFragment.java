/*
 * Shows the signed-in user's chat conversations, newest first, and opens a chat screen for the
 * tapped row. onActivityCreated reads the stored chat credentials, stops early if either is
 * missing, then wires the list, the search box and the context menu.
 * loadConversationsWithRecentChat builds the sorted list that is held in conversationList, which
 * the adapter shares. It also asks the server for the profiles of single-chat partners, and
 * easeDataResultInterface stores those profiles in mList, the app contact list and the local
 * database. refresh repeats the load on resume, on being unhidden and from lazyLoad.
 */
package com.valredor.hyphenate.chatui.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.exceptions.HyphenateException;
import com.litesuits.android.async.AsyncTask;
import com.valredor.hyphenate.chatui.adapter.ChatAllHistoryAdapter;
import com.valredor.hyphenate.chatui.db.InviteMessgeDao;
import com.valredor.hyphenate.chatui.db.UserDao;
import com.valredor.sdk.constants.SCError;
import com.valredor.sdk.constants.SCSuccess;
import com.valredor.sdk.model.SCEaseModel;
import com.valredor.sdk.model.SCUserModel;
import com.valredor.sdk.openapi.SCEnum;
import com.valredor.sdk.openapi.SCResultInterface;
import com.valredor.sdk.openapi.SCSDKOpenAPI;
import com.valredor.util.SCLog;
import com.valredor.util.Utils;
import com.valredor.yundimember.R;
import com.valredor.yundimember.YunDiApplication;
import com.valredor.yundimember.activity.BaseActivity;
import com.valredor.yundimember.activity.BaseFragment;
import com.valredor.yundimember.activity.MainActivity;
import com.valredor.yundimember.common.Constants;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class ChatAllHistoryFragment extends BaseFragment {

	protected static final String TAG = "ChatAllHistoryFragment";
	private InputMethodManager inputMethodManager;
	private ChatAllHistoryAdapter adapter;
	private ListView listView;
	private EditText query;
	private ImageButton clearSearch;
	private boolean hidden;
	/**
	 * The adapter is given this same list instance, so refresh clears and refills it in place
	 * rather than replacing it.
	 */
	private   List<EMConversation> conversationList = new ArrayList<EMConversation>();
	public RelativeLayout errorItem;
	private RelativeLayout mChatAllHisotryEmpty;
	public TextView errorText;
	/**
	 * Server profiles for the listed chat partners. Each load clears it, the profile callback
	 * appends to it, and item clicks search it for a chat title.
	 */
	private List<SCEaseModel> mList = new ArrayList<SCEaseModel>();
	private String mEaseUser;
	/**
	 * Set in onCreate once the layout is inflated. lazyLoad does nothing until then.
	 */
	private boolean mIsPrepared;
	/**
	 * Loading indicator, found in onCreate. It is hidden when the profile request succeeds or
	 * fails, and when the handler gets message 1.
	 */
	private LinearLayout mLinearLayout;
	private Intent mIntent = new Intent();
	private int mChatHistorySize = 0;

	private String mEasePwd;


	private  EaseUser mUser;
	private SCUserModel scUserModel ;
	private String chatTitle;
	private String username;
	/**
	 * Rebuilt on each load with the single-chat user names that are sent to the server.
	 */
	private List<String> userNameList = new ArrayList<String>();


	/**
	 * The tag and index are ignored. Each call returns a new fragment with no arguments.
	 */
	public static ChatAllHistoryFragment newInstance(String tag, int index) {
		ChatAllHistoryFragment fragment = new ChatAllHistoryFragment();
		return fragment;
	}



	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// 账号冲突后不再初始化
		if (savedInstanceState != null && savedInstanceState.getBoolean("isConflict", false))
			return;


		// If reading fails or returns null, both credentials keep their earlier values, which are
		// null on first creation. The check below then returns before any view is wired.
		try {
			scUserModel = Utils.getUserInfo(getActivity());
			if (null != scUserModel) {
				mEaseUser = scUserModel.getEaseUser() == null ? "" : scUserModel.getEaseUser();
				mEasePwd = scUserModel.getEasePwd() == null ? "" : scUserModel.getEasePwd();
			}
		} catch (Exception e) {
			SCLog.e(TAG, e != null ? e.toString() : "");
		}


		// Returning here leaves adapter, query and inputMethodManager null, so later refresh calls
		// reload the list without notifying anything.
		if (mEaseUser == null || mEasePwd == null || Utils.isEmpty(mEaseUser) || Utils.isEmpty(mEasePwd)) {
			return;
		}



		inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);



		errorItem = (RelativeLayout) getView().findViewById(R.id.rl_error_item);
		errorText = (TextView) errorItem.findViewById(R.id.tv_connect_errormsg);
		listView = (ListView) getView().findViewById(com.easemob.redpacketui.R.id.list);
		// This first load runs while adapter and mChatAllHisotryEmpty are still null, so its
		// notify and hide-empty-view steps are skipped.
		conversationList.addAll(loadConversationsWithRecentChat());

		mChatAllHisotryEmpty = (RelativeLayout) getView().findViewById(R.id.chat_allhistory_fragment_empty_view);

		adapter = new ChatAllHistoryAdapter(getActivity(),
				1, conversationList);





		listView.setAdapter(adapter);

		// Read once here and captured by the click listener.
		final String cantChatMsg = getResources().getString(com.hyphenate.easeui.R.string.Cant_chat_with_yourself);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped row is read first; then any search text is cleared, which fires the
				// text watcher that resets the adapter filter.
				EMConversation conversation = adapter
						.getItem(position);
				if (query != null && query.getText() != null
						&& query.getText().length() > 0) {
					query.getText().clear();

					hideSoftKeyboard();
				}
				username = conversation.getUserName();
				chatTitle = null;

				// Finds the server profile whose chat user name matches the clicked conversation.
				// If none matches, chatTitle stays null and the chat is titled by its user name.
				if (mList != null && mList.size() > 0) {
					for (SCEaseModel sc : mList) {

						if (sc.getEaseUser().equals(username)) {

							chatTitle = sc.getName();
							// Nulls in the matched profile become "". Both nick and name come from
							// the profile name, and username comes from the chat user name.
							mUser = new EaseUser();

							String account = sc.getAccount() == null ? "" : sc.getAccount();
							String userId = sc.getUserId() == null ? "" : sc.getUserId();
							String avatar = sc.getAvatar() == null ? "" : sc.getAvatar();
							String userType = sc.getUserType() == null ? "" : sc.getUserType();
							String easeUser = sc.getEaseUser() == null ? "" : sc.getEaseUser();
							String name = sc.getName() == null ? "" : sc.getName();
							String gender = sc.getGender() == null ? "" : sc.getGender();
							String ecgDiseaseType = sc.getEcgDiseaseType() == null ? "" : sc.getEcgDiseaseType();
							String pressureDiseaseType = sc.getPressureDiseaseType() == null ? "" : sc.getPressureDiseaseType();
							String glucoseDiseaseType = sc.getGlucoseDiseaseType() == null ? "" : sc.getGlucoseDiseaseType();

							String birth = sc.getBirth() == null ? "" : sc.getBirth();
							String nick = sc.getName() == null ? "" : sc.getName();

							mUser.setAccount(account);
							mUser.setUserId(userId);
							mUser.setAvatar(avatar);
							mUser.setUserType(userType);
							mUser.setEaseUser(easeUser);
							mUser.setName(name);
							mUser.setGender(gender);
							mUser.setEcgDiseaseType(ecgDiseaseType);
							mUser.setPressureDiseaseType(pressureDiseaseType);
							mUser.setGlucoseDiseaseType(glucoseDiseaseType);
							mUser.setBirth(birth);
							mUser.setNick(nick);
							mUser.setUsername(easeUser);


							break;

						}
					}


				}
				// Tapping your own conversation only shows a toast. The check compares against the
				// application's user name.
				if((username != null) && (username.equals(YunDiApplication.getInstance().getUserName()))){
					Toast.makeText(getActivity(), cantChatMsg, Toast.LENGTH_SHORT).show();
				} else {
					// 进入聊天页面
					Intent intent = new Intent(getActivity(), ChatActivity.class);
					Bundle bundle = new Bundle();

					// Group chats pass chatType 2 plus the sender's identity. Single chats pass no
					// chatType but add a title, phone and name. For example, a single chat with
					// "kzy999999" is titled with the customer_service string, and any other user
					// gets chatTitle, which is null when no profile matched.
					if(conversation.isGroup()){
						bundle.putInt("chatType", 2);
						bundle.putString("userId", username);
						// scUserModel cannot be null here: a null model leaves mEaseUser null, and
						// onActivityCreated would have returned before this listener was set.
						bundle.putString("fromId",scUserModel.getEaseUser() == null ? "" : scUserModel.getEaseUser());
						bundle.putString("usernick",scUserModel.getNickName() == null ? "" : scUserModel.getNickName());
						bundle.putString("useravatar", scUserModel.getAvatar() == null ? "" : scUserModel.getAvatar());

					}else {
						bundle.putString("userId", username);
						if (username.equals("kzy999999")) {
							bundle.putString("username", getActivity().getResources().getString(R.string.customer_service));
						} else {
							bundle.putString("username", chatTitle);

						}
						bundle.putString("fromId",scUserModel.getEaseUser() == null ? "" : scUserModel.getEaseUser());
						bundle.putString("usernick",scUserModel.getNickName() == null ? "" : scUserModel.getNickName());
						bundle.putString("useravatar", scUserModel.getAvatar() == null ? "" : scUserModel.getAvatar());
						bundle.putString("phone",scUserModel.getPhone() == null ? "" : scUserModel.getPhone());
						bundle.putString("name",scUserModel.getName() == null ? "" : scUserModel.getName());
					}
					intent.putExtras(bundle);
					startActivity(intent);
				}

			}
		});
		// Long-pressing a row now calls onCreateContextMenu.
		registerForContextMenu(listView);
		// Returning false lets the list still scroll and receive clicks after the keyboard is
		// hidden.
		listView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideSoftKeyboard();
				return false;
			}
		});

		// Assigned after the click listener is created, but that listener only reads query when a
		// row is tapped later, and it still checks for null.
		query = (EditText) getView().findViewById(com.easemob.redpacketui.R.id.query);

		String strSearch = getResources().getString(com.hyphenate.easeui.R.string.search);
		query.setHint(strSearch);

		clearSearch = (ImageButton) getView().findViewById(com.easemob.redpacketui.R.id.search_clear);
		query.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// Each keystroke filters the adapter. INVISIBLE keeps the clear button's layout
				// space while the text is empty.
				adapter.getFilter().filter(s);
				if (s.length() > 0) {
					clearSearch.setVisibility(View.VISIBLE);
				} else {
					clearSearch.setVisibility(View.INVISIBLE);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			public void afterTextChanged(Editable s) {

			}
		});
		clearSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clearing fires onTextChanged with empty text, which resets the filter and hides
				// this button.
				query.getText().clear();

				hideSoftKeyboard();
			}
		});

	}

	/**
	 * Hides the keyboard only when the window's soft input mode is not SOFT_INPUT_STATE_HIDDEN and
	 * a view has focus. inputMethodManager is set only after the credential check in
	 * onActivityCreated.
	 */
	void hideSoftKeyboard() {
		if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getActivity().getCurrentFocus() != null)
				inputMethodManager.hideSoftInputFromWindow(getActivity()
						.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
									ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The same delete_message menu is inflated for every long-pressed row.
		getActivity().getMenuInflater().inflate(R.menu.delete_message, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.delete_message) {

			// The menu position indexes the adapter's current items, which may be filtered by the
			// search text.
			EMConversation tobeDeleteCons = adapter.getItem(((AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo()).position);



			//删除此会话
			EMClient.getInstance().chatManager().deleteConversation(tobeDeleteCons.getUserName(), tobeDeleteCons.isGroup());
			// After the chat manager deletes the conversation, invite messages stored under the
			// same user name are also removed. The row is then dropped from the adapter.
			InviteMessgeDao inviteMessgeDao = new InviteMessgeDao(getActivity());
			inviteMessgeDao.deleteMessage(tobeDeleteCons.getUserName());
			adapter.remove(tobeDeleteCons);
			adapter.notifyDataSetChanged();

			return true;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * 刷新页面
	 */
	public void refresh() {
		// 可以在这里做ui刷新
		conversationList.clear();
		// Each refresh also sends a fresh profile request whenever single-chat conversations
		// exist.
		conversationList.addAll(loadConversationsWithRecentChat());
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	/**
	 * 获取所有会话
	 */
	private List<EMConversation> loadConversationsWithRecentChat() {
		// 获取所有会话，包括陌生人
		if (mList != null && mList.size() >= 0) {
			// Profiles from a previous request are dropped, so until the new callback arrives,
			// clicks find no chat title.
			mList.clear();
		}


		// The map is locked while it is read, so the snapshot below sees it in one consistent
		// state.
		Hashtable<String, EMConversation> conversations = (Hashtable<String, EMConversation>) EMClient.getInstance().chatManager().getAllConversations();
		// 过滤掉messages size为0的conversation
		/**
		 * 如果在排序过程中有新消息收到，lastMsgTime会发生变化 影响排序过程，Collection.sort会产生异常
		 * 保证Conversation在Sort过程中最后一条消息的时间不变 避免并发问题
		 */
		List<Pair<Long, EMConversation>> sortList = new ArrayList<Pair<Long, EMConversation>>();
		synchronized (conversations) {
			for (EMConversation conversation : conversations.values()) {
				// Only conversations with at least one message are kept. Each one's sort key is
				// the time of its last message, read once.
				if (conversation.getAllMessages().size() != 0) {
					sortList.add(new Pair<Long, EMConversation>(conversation.getLastMessage().getMsgTime(), conversation));
				}
			}
		}
		// 向服务器拉取单聊联系人资料（群聊和客服除外）
		if (sortList != null && sortList.size() > 0) {

			if (userNameList != null) {
				userNameList.clear();
			}
			// Groups and the literal "kzy999999" account never reach userNameList. For them the
			// list is notified and the empty view hidden, when those exist.
			for (Pair<Long, EMConversation> pair : sortList) {
				// Set to the same value, the number of non-empty conversations, on every pass.
				mChatHistorySize = sortList.size();
				if (pair.second.isGroup()) {
					if(adapter != null){
						adapter.notifyDataSetChanged();
					}
					if (mChatAllHisotryEmpty != null) {
						mChatAllHisotryEmpty.setVisibility(View.GONE);
					}
					continue;

				} else {


					if(pair.second.getUserName().equals("kzy999999")){

						if(adapter != null){
							adapter.notifyDataSetChanged();
						}
						if (mChatAllHisotryEmpty != null) {
							mChatAllHisotryEmpty.setVisibility(View.GONE);
						}

						continue;
					}else{
						userNameList.add(pair.second.getUserName());
					}


				}

			}



			// Only single-chat user names reach this request, because groups and the literal
			// "kzy999999" account were skipped above. Profiles arrive in the easeDataResultInterface
			// callback, which fills mList. With no non-empty conversations no request is sent, and
			// mList stays cleared.
			SCSDKOpenAPI.getInstance(getActivity()).getEaseData(Utils.generateIds(userNameList), easeDataResultInterface(), SCEnum.STYLE_GETDATA.SERVERONLY);


		}
		// If sorting throws, the error is printed and the list is returned in snapshot order.
		try {
			// 按照最后一条消息的时间排序
			sortConversationByLastChatTime(sortList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The pairs are unwrapped into plain conversations, keeping the sorted order.
		List<EMConversation> list = new ArrayList<EMConversation>();
		for (Pair<Long, EMConversation> sortItem : sortList) {
			list.add(sortItem.second);
		}
		return list;
	}

	/**
	 * 根据最后一条消息的时间排序
	 */
	private void sortConversationByLastChatTime(List<Pair<Long, EMConversation>> conversationList) {
		// Descending by time. For times 100 and 300, compare(100, 300) returns 1, so 300 comes
		// first. Equal times return 0, and Collections.sort keeps such pairs in snapshot order.
		Collections.sort(conversationList, new Comparator<Pair<Long, EMConversation>>() {
			@Override
			public int compare(final Pair<Long, EMConversation> con1, final Pair<Long, EMConversation> con2) {

				if (con1.first.equals(con2.first)) {
					return 0;
				} else if (con2.first > con1.first) {
					return 1;
				} else {
					return -1;
				}
			}
		});
	}

	/**
	 * Every load creates a new callback instance. Each one appends to the shared mList.
	 */
	private SCResultInterface easeDataResultInterface() {
		return new SCResultInterface() {

			@Override
			public <T> void onSuccess(T t, SCSuccess scInformation, SCError scError) {

				// A null result is ignored entirely, and the loading indicator stays as it was.
				if (t != null) {

					List<SCEaseModel> datas = (List<SCEaseModel>) t;


					Map<String, EaseUser> userlist = new HashMap<String, EaseUser>();


					// For each profile: hide the empty view, append the profile to mList and build
					// an EaseUser with nulls replaced by "". The service company name and isCSE
					// are copied as they are.
					for (int i = 0; i < datas.size(); i++) {
						if (mChatAllHisotryEmpty != null) {
							mChatAllHisotryEmpty.setVisibility(View.GONE);
						}
						mList.add(datas.get(i));

						EaseUser user =  new EaseUser();
						if (null != datas && datas.size() > 0) {
							String account = datas.get(i).getAccount() == null ? "" : datas.get(i).getAccount();
							user.setAccount(account);

							String userId = datas.get(i).getUserId() == null ? "" : datas.get(i).getUserId();
							user.setUserId(userId);

							String avatar = datas.get(i).getAvatar() == null ? "" : datas.get(i).getAvatar();
							user.setAvatar(avatar);

							String userType = datas.get(i).getUserType() == null ? "" : datas.get(i).getUserType();
							user.setUserType(userType);

							String easeUser = datas.get(i).getEaseUser() == null ? "" : datas.get(i).getEaseUser();
							user.setEaseUser(easeUser);

							String name = datas.get(i).getName() == null ? "" : datas.get(i).getName();
							user.setName(name);

							String gender = datas.get(i).getGender() == null ? "" : datas.get(i).getGender();
							user.setGender(gender);

							String ecgDiseaseType = datas.get(i).getEcgDiseaseType() == null ? "" : datas.get(i).getEcgDiseaseType();
							user.setEcgDiseaseType(ecgDiseaseType);

							String pressureDiseaseType = datas.get(i).getPressureDiseaseType() == null ? "" : datas.get(i).getPressureDiseaseType();
							user.setPressureDiseaseType(pressureDiseaseType);

							String glucoseDiseaseType = datas.get(i).getGlucoseDiseaseType() == null ? "" : datas.get(i).getGlucoseDiseaseType();
							user.setGlucoseDiseaseType(glucoseDiseaseType);
							String birth = datas.get(i).getBirth() == null ? "" : datas.get(i).getBirth();
							user.setBirth(birth);
							String nick = datas.get(i).getName() == null ? "" : datas.get(i).getName();
							user.setNick(nick);
							user.setUsername(easeUser);

							user.setChainComCodeName(datas.get(i).getServiceComName());
							user.setIsCSE(datas.get(i).getIsCSE());


						}

						// userlist is re-read from the application each pass. Only user names
						// already in the contact map get their entry replaced; new names are not
						// added.
						userlist = YunDiApplication.getInstance().getContactList();


						if (userlist.containsKey(datas.get(i).getEaseUser())) {
							userlist.put(datas.get(i).getEaseUser(), user);

						}

						// Every profile is saved through UserDao, whether or not it was in the
						// contact map.
						UserDao dao = new UserDao(getContext());
						dao.saveContact(user);

					}

					// With an empty result, userlist is still the new empty HashMap and nothing is
					// written back.
					if ((userlist != null) && (userlist.size() > 0)) {
						YunDiApplication.getInstance().setContactList(userlist);
					}


					if (adapter != null) {
						// The adapter receives all the profiles gathered in mList.
						adapter.refresh(mList);
					}// 请求到连接后取消加载进度
					if (mLinearLayout.getVisibility() == View.VISIBLE) {
						mLinearLayout.setVisibility(View.GONE);
					}

				}

			}

			@Override
			public void onFailure(SCSuccess scInformation, SCError scError, Throwable throwable) {

				// If the fragment is detached, the failure is dropped. Otherwise it is logged and
				// the loading indicator is hidden on the UI thread.
				if (getActivity() == null) {
					return;
				} else {
					SCLog.e(TAG, "拉取示例服务器出错！");
					SCLog.e(TAG, scError == null ? "" : scError.toString());

					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mLinearLayout.setVisibility(View.GONE);
						}
					});
				}

			}

			@Override
			public void onCancle(SCSuccess scInformation, SCError scError) {
				// Cancellation is only logged. onFinish does nothing.
				SCLog.sysout(scError);
			}

			@Override
			public void onFinish(SCSuccess scInformation, SCError scError) {

			}



		};
	}



	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Kept so that onResume skips the refresh while the fragment is hidden.
		this.hidden = hidden;
		// On becoming visible, any search text is cleared, which resets the filter, and the list
		// is reloaded.
		if (!hidden) {
			if (query != null && query.getText() != null
					&& query.getText().length() > 0) {
				query.getText().clear();

				hideSoftKeyboard();
			}
			refresh();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		//fragment统计
		MobclickAgent.onPageStart("GroupFragment");

		// Skipped while hidden or while the host reports a conflict. The cast assumes the host is
		// MainActivity.
		if (!hidden && !((MainActivity) getActivity()).isConflict) {
			if (query != null && query.getText() != null
					&& query.getText().length() > 0) {
				query.getText().clear();

				hideSoftKeyboard();

			}

			refresh();
		}
	}

	/**
	 * Created with no Looper argument, so it runs on the thread that constructs the fragment.
	 * Message 1 hides the loading view and shows the connection error bar.
	 */
	final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:


				String strNologin = getResources().getString(R.string.Less_than_chat_server_connection);
				mLinearLayout.setVisibility(View.GONE);
				errorItem.setVisibility(View.VISIBLE);
				errorText.setText(strNologin);
				break;

			}

			super.handleMessage(msg);
		}
	};


	/**
	 * Fetches the joined groups from the server off the UI thread. A HyphenateException is printed
	 * and nothing is returned.
	 */
	private void fetchJoinedGroupsAsync(){
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>(){
			@Override
			protected Void doInBackground(Void... params) {
				try {
					EMClient.getInstance().groupManager().getJoinedGroupsFromServer();
				} catch (HyphenateException e) {
					e.printStackTrace();
				}

				return null;
			}
		};
		task.execute();
	}
	// 定时器
	public  class MyThread implements Runnable {

		@Override
		public void run() {

			// Posts message 1 to handler about once a second, without end. Any exception,
			// including an interrupt, is swallowed and the loop goes on.
			while (true) {

				try {

					Thread.sleep(1000);
					Message mMsg = new Message();
					mMsg.what = 1;

					handler.sendMessage(mMsg);

				} catch (Exception e) {
				}
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves isConflict, or failing that the account-removed flag. onActivityCreated checks
		// only isConflict.
		if (((MainActivity) getActivity()).isConflict) {
			outState.putBoolean("isConflict", true);
		} else if (((MainActivity) getActivity()).getCurrentAccountRemoved()) {
			outState.putBoolean(Constants.ACCOUNT_REMOVED, true);
		}
	}

	@Override
	protected void lazyLoad() {

		// Runs only after onCreate has set mIsPrepared and the base class reports the fragment
		// visible.
		if (!mIsPrepared || !mIsVisible) {

			return;
		}


		try {
			// Unlike onActivityCreated, sc is not null-checked. A null result throws, the
			// exception is logged, and the earlier credentials remain.
			SCUserModel sc = Utils.getUserInfo(getActivity());
			mEaseUser = sc.getEaseUser() == null ? "" : sc.getEaseUser();
			mEasePwd = sc.getEasePwd() == null ? "" : sc.getEasePwd();

		} catch (Exception e) {

			SCLog.e(TAG, e.toString() == null ? "" : e.toString());

		}

		// Both credentials must be non-empty before the list is reloaded.
		if ((mEasePwd == null) || (mEaseUser == null) || (mEaseUser.length() <= 0) || (mEasePwd.length() <= 0)) {

			return;

		}

		refresh();


	}

	@Override
	public void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd("GroupFragment");
	}

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		if (this.getView() != null) {
			// The whole view is shown or removed from layout to match the menu visibility.
			this.getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	protected View onCreate(BaseActivity activity, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflating marks the fragment prepared for lazyLoad and finds the loading view that the
		// callbacks and handler later hide.
		View view = inflater.inflate(R.layout.fragment_conversation_history, container, false);

		mIsPrepared = true;

		mLinearLayout = (LinearLayout) view.findViewById(com.hyphenate.easeui.R.id.ll_loading);

		return view;
	}

}
