// Stand-in for the Hyphenate chat SDK's EMGroupManager: groups on the in-process chat server
// (EMClient). Changes are made by the acting account (EMClient.actAs, else the logged-in one); the
// group change listeners hear what another account did that concerns the logged-in one.
package com.hyphenate.chat;

import com.hyphenate.EMGroupChangeListener;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EMGroupManager {
	private final EMClient mClient;
	private final List<EMGroupChangeListener> mListeners = new ArrayList<EMGroupChangeListener>();

	EMGroupManager(EMClient client) {
		mClient = client;
	}

	public void addGroupChangeListener(EMGroupChangeListener listener) {
		mListeners.add(listener);
	}

	public void removeGroupChangeListener(EMGroupChangeListener listener) {
		mListeners.remove(listener);
	}

	/** Groups live in memory on the stand-in server: nothing to load. */
	public void loadAllGroups() {
	}

	/** The groups the logged-in account is a member of. */
	public List<EMGroup> getAllGroups() {
		List<EMGroup> groups = new ArrayList<EMGroup>();
		for (EMGroup group : mClient.mGroups.values()) {
			if (group.mMembers.contains(mClient.mUser)) {
				groups.add(group);
			}
		}
		return groups;
	}

	public List<EMGroup> getJoinedGroupsFromServer() throws HyphenateException {
		mClient.requireActor();
		return getAllGroups();
	}

	public EMGroup getGroup(String groupId) {
		return mClient.mGroups.get(groupId);
	}

	/** A member adds others to the group; each invitee hears onInvitationReceived. */
	public void inviteUser(String groupId, String[] usernames, String reason) throws HyphenateException {
		EMGroup group = group(groupId, false);
		for (String user : usernames) {
			mClient.requireAccount(user);
			if (!group.mMembers.contains(user)) {
				group.mMembers.add(user);
			}
			for (EMGroupChangeListener listener : heard(user)) {
				listener.onInvitationReceived(groupId, group.getGroupName(), mClient.actor(), reason);
			}
		}
	}

	/** The acting account asks to join; the owner hears onApplicationReceived. */
	public void applyJoinToGroup(String groupId, String reason) throws HyphenateException {
		String me = mClient.requireActor();
		EMGroup group = getGroup(groupId);
		if (group == null) {
			throw new HyphenateException(600, "no group " + groupId);
		}
		for (EMGroupChangeListener listener : heard(group.getOwner())) {
			listener.onApplicationReceived(groupId, group.getGroupName(), me, reason);
		}
	}

	/** The owner lets the applicant in; the applicant hears onApplicationAccept. */
	public void acceptApplication(String username, String groupId) throws HyphenateException {
		EMGroup group = group(groupId, true);
		if (!group.mMembers.contains(username)) {
			group.mMembers.add(username);
		}
		for (EMGroupChangeListener listener : heard(username)) {
			listener.onApplicationAccept(groupId, group.getGroupName(), mClient.actor());
		}
	}

	public void removeUserFromGroup(String groupId, String username) throws HyphenateException {
		EMGroup group = group(groupId, true);
		group.mMembers.remove(username);
		for (EMGroupChangeListener listener : heard(username)) {
			listener.onUserRemoved(groupId, group.getGroupName());
		}
	}

	public void destroyGroup(String groupId) throws HyphenateException {
		EMGroup group = group(groupId, true);
		mClient.mGroups.remove(groupId);
		for (String user : group.mMembers) {
			for (EMGroupChangeListener listener : heard(user)) {
				listener.onGroupDestroy(groupId, group.getGroupName());
			}
		}
	}

	/** The group, when the acting account is its owner (or, for ownerOnly false, a member). */
	private EMGroup group(String groupId, boolean ownerOnly) throws HyphenateException {
		String me = mClient.requireActor();
		EMGroup group = getGroup(groupId);
		if (group == null || !(ownerOnly ? me.equals(group.getOwner()) : group.mMembers.contains(me))) {
			throw new HyphenateException(603, "not allowed in group " + groupId);
		}
		return group;
	}

	private List<EMGroupChangeListener> heard(String username) {
		return mClient.toLoggedIn(username) ? new ArrayList<EMGroupChangeListener>(mListeners)
				: Collections.<EMGroupChangeListener>emptyList();
	}
}
