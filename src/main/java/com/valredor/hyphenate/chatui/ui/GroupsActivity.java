/*
 * Lists the names of the groups known to the chat client and opens a group chat when one is
 * tapped. The list and its backing groups are rebuilt in onResume, so coming back to the screen
 * picks up changes.
 */
package com.valredor.hyphenate.chatui.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.valredor.yundimember.R;
import com.valredor.yundimember.activity.TitleActivity;
import com.valredor.yundimember.common.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * 已加入的群：点击进入群聊。
 */
public class GroupsActivity extends TitleActivity {

	public static GroupsActivity instance;
	/**
	 * Row positions match this list, because the adapter is filled from it in the same order.
	 */
	private List<EMGroup> mGroups = new ArrayList<EMGroup>();
	private ArrayAdapter<String> mAdapter;

	@Override
	protected void setContentView() throws Exception {
		instance = this;
		setContentView(R.layout.layout_chat_list);
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView listView = (ListView) findViewById(R.id.lv_chat_list);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(GroupsActivity.this, ChatActivity.class);
				// chatType 2 makes ChatActivity treat userId as a group id.
				intent.putExtra("chatType", 2);
				intent.putExtra("userId", mGroups.get(position).getGroupId());
				startActivity(intent);
			}
		});
	}

	@Override
	protected void setChangeTitleText() throws Exception {
		displayTitleLayout(Constants.SHOW_TITLE_BACKTEXTVIEW);
		mTopTitleTextView.setText(R.string.chat_groups);
	}

	/** 群组有变化时主界面也会直接调用，刷新列表 */
	@Override
	public void onResume() {
		super.onResume();
		// Replaced before the adapter is refilled, so click positions index the new group list.
		mGroups = EMClient.getInstance().groupManager().getAllGroups();
		mAdapter.clear();
		for (EMGroup group : mGroups) {
			mAdapter.add(group.getGroupName());
		}
	}
}
