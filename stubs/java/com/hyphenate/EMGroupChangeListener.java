// Stand-in for the Hyphenate chat SDK's EMGroupChangeListener: group events for the logged-in account.
package com.hyphenate;

/**
 * EMGroupManager here calls only five of these, and only for another account's actions.
 */
public interface EMGroupChangeListener {
	void onInvitationReceived(String groupId, String groupName, String inviter, String reason);

	void onApplicationReceived(String groupId, String groupName, String applyer, String reason);

	void onInvitationAccpted(String groupId, String inviter, String reason);

	void onInvitationDeclined(String groupId, String invitee, String reason);

	void onUserRemoved(String groupId, String groupName);

	void onGroupDestroy(String groupId, String groupName);

	void onAutoAcceptInvitationFromGroup(String groupId, String inviter, String inviteMessage);

	void onApplicationAccept(String groupId, String groupName, String accepter);

	void onApplicationDeclined(String groupId, String groupName, String decliner, String reason);
}
