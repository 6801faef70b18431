/*
 * Builds one mixed list: a new-friends marker, the current user's unanswered friend invitations
 * with agree and refuse buttons, a group marker, then contacts sorted by header letter. Items are
 * plain Objects; bindItem and onItemClick tell them apart by comparing with the two marker
 * constants or by checking the type. Answering an invitation calls the chat server, records the
 * new status through InviteMessgeDao, resyncs contacts after an agree and rebuilds the list.
 * refresh does nothing until the adapter exists and the fragment is attached.
 */
package com.valredor.hyphenate.chatui.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.domain.EaseUser;
import com.valredor.hyphenate.chatui.DemoHelper;
import com.valredor.hyphenate.chatui.db.InviteMessgeDao;
import com.valredor.hyphenate.chatui.domain.InviteMessage;
import com.valredor.hyphenate.chatui.domain.InviteMessage.InviteMesageStatus;
import com.valredor.sdk.model.SCUserModel;
import com.valredor.util.SCLog;
import com.valredor.util.Utils;
import com.valredor.yundimember.R;
import com.valredor.yundimember.activity.BaseActivity;
import com.valredor.yundimember.activity.BaseFragment;
import com.valredor.yundimember.common.Constants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 联系人：顶部“新的朋友”（待处理的好友邀请，可同意或拒绝）和“群聊”，下面是按首字母排序的好友。
 */
public class ContactlistFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	/**
	 * The adapter's backing list, holding marker strings, InviteMessage and EaseUser objects in
	 * display order.
	 */
	private List<Object> mItems = new ArrayList<Object>();
	private ArrayAdapter<Object> mAdapter;
	private InviteMessgeDao mInviteMessgeDao;

	public static ContactlistFragment newInstance(String tag, int index) {
		return new ContactlistFragment();
	}

	@Override
	protected View onCreate(BaseActivity activity, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = (ListView) inflater.inflate(R.layout.layout_chat_list, container, false);
		mInviteMessgeDao = new InviteMessgeDao(activity);
		// Resource id 0 is never used, because getView inflates item_contact itself.
		mAdapter = new ArrayAdapter<Object>(activity, 0, mItems) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_contact, parent, false);
				}
				bindItem(convertView, getItem(position));
				return convertView;
			}
		};
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		return listView;
	}

	private void bindItem(View view, Object item) {
		TextView nameTv = (TextView) view.findViewById(R.id.tv_contact_name);
		View agreeBtn = view.findViewById(R.id.btn_contact_agree);
		View refuseBtn = view.findViewById(R.id.btn_contact_refuse);
		// Buttons are shown or hidden on every bind, because one row can be reused for an
		// invitation and then for a marker or contact.
		boolean invite = item instanceof InviteMessage;
		agreeBtn.setVisibility(invite ? View.VISIBLE : View.GONE);
		refuseBtn.setVisibility(invite ? View.VISIBLE : View.GONE);
		// Markers are checked first, so a marker string never reaches the EaseUser cast below.
		if (Constants.NEW_FRIENDS_USERNAME.equals(item)) {
			nameTv.setText(R.string.chat_new_friends);
		} else if (Constants.GROUP_USERNAME.equals(item)) {
			nameTv.setText(R.string.chat_groups);
		} else if (invite) {
			final InviteMessage msg = (InviteMessage) item;
			// When the reason is empty, the default chat_invite_reason text is shown after the
			// sender.
			nameTv.setText(msg.getFrom() + "：" + (TextUtils.isEmpty(msg.getReason())
					? getString(R.string.chat_invite_reason) : msg.getReason()));
			// Listeners are set on every bind and capture this row's message, replacing those left
			// by the row's previous item.
			agreeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					answerInvitation(msg, true);
				}
			});
			refuseBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					answerInvitation(msg, false);
				}
			});
		} else {
			EaseUser user = (EaseUser) item;
			nameTv.setText(TextUtils.isEmpty(user.getNick()) ? user.getUsername() : user.getNick());
		}
	}

	/** 同意或拒绝好友邀请，保存处理结果；同意后重新同步好友 */
	private void answerInvitation(InviteMessage msg, boolean agree) {
		try {
			if (agree) {
				// If the server call throws, the status is not saved; any exception, from the
				// server or the database, shows chat_operation_failed.
				EMClient.getInstance().contactManager().acceptInvitation(msg.getFrom());
			} else {
				EMClient.getInstance().contactManager().declineInvitation(msg.getFrom());
			}
			mInviteMessgeDao.updateStatus(msg.getId(), agree ? InviteMesageStatus.AGREED : InviteMesageStatus.REFUSED);
			if (agree) {
				// An agree runs the full contact sync, so the new friend appears once the profile
				// request returns and the list-change broadcast is sent.
				DemoHelper.getInstance().processContactsAndGroups(getActivity());
			}
		} catch (Exception e) {
			SCLog.e("ContactlistFragment", e.toString());
			Toast.makeText(getActivity(), R.string.chat_operation_failed, Toast.LENGTH_SHORT).show();
		}
		// Runs even after a failure, so the list matches whatever status is stored.
		refresh();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = mItems.get(position);
		// Only the group marker and contact rows react; the new-friends marker and invitation rows
		// open nothing.
		if (Constants.GROUP_USERNAME.equals(item)) {
			startActivity(new Intent(getActivity(), GroupsActivity.class));
		} else if (item instanceof EaseUser) {
			EaseUser user = (EaseUser) item;
			Intent intent = new Intent(getActivity(), ChatActivity.class);
			intent.putExtra("userId", user.getUsername());
			// chatType 1 tells ChatActivity this is a single chat.
			intent.putExtra("chatType", 1);
			intent.putExtra("username", user.getNick());
			startActivity(intent);
		}
	}

	@Override
	protected void lazyLoad() {
		refresh();
	}

	public void refresh() {
		// Returns early for calls made before onCreate built the adapter or after the fragment has
		// left its activity.
		if (mAdapter == null || !isAdded()) {
			return;
		}
		mItems.clear();
		mItems.add(Constants.NEW_FRIENDS_USERNAME);
		SCUserModel scUserModel = Utils.getUserInfo(getActivity());
		// Without a stored user no invitations are listed, but the markers and contacts still are.
		if (scUserModel != null) {
			for (InviteMessage msg : mInviteMessgeDao.getMessagesList(scUserModel.getEaseUser())) {
				// Only invitations still waiting for an answer are listed; agreed or refused ones
				// drop out on the next refresh.
				if (msg.getStatus() == InviteMesageStatus.BEINVITEED) {
					mItems.add(msg);
				}
			}
		}
		mItems.add(Constants.GROUP_USERNAME);
		List<EaseUser> contacts = new ArrayList<EaseUser>(DemoHelper.getInstance().getContactList().values());
		Collections.sort(contacts, new Comparator<EaseUser>() {
			@Override
			public int compare(EaseUser lhs, EaseUser rhs) {
				// String.valueOf turns a missing header into "null". Because "#" is below 'A' and
				// 'n' is above 'Z', "#" contacts come first and contacts without a header come
				// after every lettered one.
				return String.valueOf(lhs.getHeader()).compareTo(String.valueOf(rhs.getHeader()));
			}
		});
		mItems.addAll(contacts);
		mAdapter.notifyDataSetChanged();
	}
}
