/*
 * Adapts chat conversations to list rows that show a display name, the last text message, its time
 * and an unread badge, and filters them by that display name. The live list is the caller's own
 * list object; a second list keeps the full set so a filter can narrow the live list and later
 * restore it. notifyDataSetChanged copies the live list into the full copy except while a
 * non-empty filter is active, and remove deletes from both lists. Names come from the group name,
 * from server profiles passed to refresh, or from EaseUI user info.
 */
package com.valredor.hyphenate.chatui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.valredor.sdk.model.SCEaseModel;
import com.valredor.yundimember.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 会话列表：名称、最后一条消息及时间、未读数；按显示的名称过滤。
 */
public class ChatAllHistoryAdapter extends ArrayAdapter<EMConversation> {

	/**
	 * The same list object the superclass displays; publishResults clears and refills it in place.
	 */
	private List<EMConversation> mConversationList;
	private List<EMConversation> mCopyConversationList = new ArrayList<EMConversation>();
	private List<SCEaseModel> mEaseModels = new ArrayList<SCEaseModel>();
	private Filter mFilter;
	/** 正在按非空文字过滤：此时显示的是过滤结果，副本保持完整列表 */
	private boolean mFiltering;
	/**
	 * Shows month, day, hours and minutes only, without the year.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());

	public ChatAllHistoryAdapter(Context context, int resource, List<EMConversation> objects) {
		super(context, resource, objects);
		mConversationList = objects;
		mCopyConversationList.addAll(objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows are recycled, so every field below is set on each call and nothing from the
			// previous conversation stays visible.
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_chat_history, parent, false);
		}
		EMConversation conversation = getItem(position);
		EMMessage lastMessage = conversation.getLastMessage();
		int unread = conversation.getUnreadMsgCount();
		((TextView) convertView.findViewById(R.id.tv_chat_history_name)).setText(getName(conversation));
		((TextView) convertView.findViewById(R.id.tv_chat_history_message)).setText(
				lastMessage != null && lastMessage.getBody() instanceof EMTextMessageBody
						? ((EMTextMessageBody) lastMessage.getBody()).getMessage() : "");
		((TextView) convertView.findViewById(R.id.tv_chat_history_time)).setText(
				lastMessage == null ? "" : mDateFormat.format(new Date(lastMessage.getMsgTime())));
		// Visibility is set both ways because a recycled row may have shown a badge; at zero
		// unread messages the badge is hidden.
		TextView unreadTv = (TextView) convertView.findViewById(R.id.tv_chat_history_unread);
		unreadTv.setText(String.valueOf(unread));
		unreadTv.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
		return convertView;
	}

	/** 群名、客服、服务器资料中的名字、联系人昵称，都没有时为会话 id */
	private String getName(EMConversation conversation) {
		String id = conversation.getUserName();
		if (conversation.isGroup()) {
			EMGroup group = EMClient.getInstance().groupManager().getGroup(id);
			return group == null ? id : group.getGroupName();
		}
		// This one fixed account id is labelled with the customer_service string, and no profile
		// is looked up for it.
		if (id.equals("kzy999999")) {
			return getContext().getString(R.string.customer_service);
		}
		// Server profile names take priority over local nicknames. A matching profile whose name
		// is empty falls through to the nickname.
		for (SCEaseModel model : mEaseModels) {
			if (id.equals(model.getEaseUser()) && !TextUtils.isEmpty(model.getName())) {
				return model.getName();
			}
		}
		String nick = EaseUserUtils.getUserInfo(id).getNick();
		return TextUtils.isEmpty(nick) ? id : nick;
	}

	/** 服务器返回的聊天资料，用于显示名称 */
	public void refresh(List<SCEaseModel> easeModels) {
		// The list is copied, so later changes to the caller's list do not change the names shown
		// here.
		mEaseModels = new ArrayList<SCEaseModel>(easeModels);
		notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// While a filter is active the live list holds only matches, so copying it here would lose
		// the full set needed to clear the filter.
		if (!mFiltering) {
			mCopyConversationList.clear();
			mCopyConversationList.addAll(mConversationList);
		}
	}

	@Override
	public void remove(EMConversation object) {
		// Also removed from the full copy; otherwise the conversation would come back when the
		// filter is cleared.
		mCopyConversationList.remove(object);
		super.remove(object);
	}

	@Override
	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence prefix) {
					List<EMConversation> values = new ArrayList<EMConversation>();
					// A null or blank prefix becomes empty text, which every name contains, so all
					// conversations match.
					String text = prefix == null ? "" : prefix.toString().trim().toLowerCase(Locale.getDefault());
					// Loops over a snapshot because Filter runs performFiltering on a worker
					// thread while the copy can change on the UI thread.
					for (EMConversation conversation : new ArrayList<EMConversation>(mCopyConversationList)) {
						if (getName(conversation).toLowerCase(Locale.getDefault()).contains(text)) {
							values.add(conversation);
						}
					}
					FilterResults results = new FilterResults();
					results.values = values;
					results.count = values.size();
					return results;
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					mConversationList.clear();
					mConversationList.addAll((List<EMConversation>) results.values);
					// The flag is set before notifying, so notifyDataSetChanged does not overwrite
					// the full copy with filtered results. An empty constraint clears the flag,
					// and the full copy is then refreshed from the restored list.
					mFiltering = constraint != null && constraint.length() > 0;
					notifyDataSetChanged();
				}
			};
		}
		return mFilter;
	}
}
