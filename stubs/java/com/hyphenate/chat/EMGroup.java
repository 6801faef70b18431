// Stand-in for the Hyphenate chat SDK's EMGroup: a chat group held by the in-process chat server
// (EMClient).
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroup {
	private final String mGroupId, mGroupName, mOwner;
	final List<String> mMembers = new ArrayList<String>();

	EMGroup(String groupId, String groupName, String owner) {
		mGroupId = groupId;
		mGroupName = groupName;
		mOwner = owner;
	}

	public String getGroupId() {
		return mGroupId;
	}

	public String getGroupName() {
		return mGroupName;
	}

	public String getOwner() {
		return mOwner;
	}

	public List<String> getMembers() {
		return new ArrayList<String>(mMembers);
	}
}
