// Replacement for the maker's SDK (server data kept on the device): the error half of an answer.
package com.valredor.sdk.constants;

public class SCError {
	private int mErrorCode;
	private String mErrorMessage;

	public SCError(int errorCode, String errorMessage) {
		mErrorCode = errorCode;
		mErrorMessage = errorMessage == null ? "" : errorMessage;
	}

	public int getErrorCode() { return mErrorCode; }
	public String getErrorMessage() { return mErrorMessage; }

	@Override
	public String toString() {
		return "SCError{code=" + mErrorCode + ", message=" + mErrorMessage + "}";
	}
}
