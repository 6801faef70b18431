// Stand-in for the Hyphenate chat SDK's EMContactListener: what other accounts do to the logged-in
// account's contacts.
package com.hyphenate;

public interface EMContactListener {
	void onContactAdded(String username);

	void onContactDeleted(String username);

	void onContactInvited(String username, String reason);

	void onContactAgreed(String username);

	void onContactRefused(String username);
}
