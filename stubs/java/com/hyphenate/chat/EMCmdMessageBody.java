// Stand-in for the Hyphenate chat SDK's EMCmdMessageBody: a command (pass-through) message's action.
package com.hyphenate.chat;

public class EMCmdMessageBody extends EMMessageBody {
	private final String mAction;

	public EMCmdMessageBody(String action) {
		mAction = action;
	}

	public String action() {
		return mAction;
	}
}
