// Stand-in for the Hyphenate chat SDK's HyphenateException: a refused chat-server call with its code.
package com.hyphenate.exceptions;

public class HyphenateException extends Exception {
	private final int mErrorCode;

	public HyphenateException(int errorCode, String message) {
		super(message);
		mErrorCode = errorCode;
	}

	public int getErrorCode() {
		return mErrorCode;
	}
}
