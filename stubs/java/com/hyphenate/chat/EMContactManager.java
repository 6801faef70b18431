// Stand-in for the Hyphenate chat SDK's EMContactManager: contacts and friend invitations on the
// in-process chat server (EMClient), made by the acting account (EMClient.actAs, else the logged-in
// one); the contact listener hears what another account did to the logged-in one.
package com.hyphenate.chat;

import com.hyphenate.EMContactListener;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.List;

/**
 * The listener is called synchronously inside the acting call and only for the logged-in account,
 * whereas the Hyphenate SDK receives contact changes from its server and reports them
 * asynchronously.
 */
public class EMContactManager {
	private final EMClient mClient;
	private EMContactListener mListener;

	EMContactManager(EMClient client) {
		mClient = client;
	}

	public void setContactListener(EMContactListener listener) {
		mListener = listener;
	}

	public void removeContactListener(EMContactListener listener) {
		if (mListener == listener) {
			mListener = null;
		}
	}

	private boolean heard(String username) {
		return mListener != null && mClient.toLoggedIn(username);
	}

	public List<String> getAllContactsFromServer() throws HyphenateException {
		return new ArrayList<String>(mClient.contacts(mClient.requireActor()));
	}

	public void addContact(String username, String reason) throws HyphenateException {
		String me = mClient.requireActor();
		mClient.requireAccount(username);
		mClient.invitations(username).put(me, reason);
		if (heard(username)) {
			mListener.onContactInvited(me, reason);
		}
	}

	public void acceptInvitation(String username) throws HyphenateException {
		String me = answer(username);
		mClient.link(me, username);
		if (heard(username)) {
			mListener.onContactAdded(me);
			mListener.onContactAgreed(me);
		}
	}

	public void declineInvitation(String username) throws HyphenateException {
		String me = answer(username);
		if (heard(username)) {
			mListener.onContactRefused(me);
		}
	}

	private String answer(String inviter) throws HyphenateException {
		String me = mClient.requireActor();
		if (mClient.invitations(me).remove(inviter) == null) {
			throw new HyphenateException(204, "no invitation from " + inviter);
		}
		return me;
	}

	public void deleteContact(String username) throws HyphenateException {
		String me = mClient.requireActor();
		mClient.contacts(me).remove(username);
		mClient.contacts(username).remove(me);
		if (heard(username)) {
			mListener.onContactDeleted(me);
		}
	}
}
