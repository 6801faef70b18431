// Replacement for the maker's SDK (server data kept on the device): the success half of an answer.
package com.valredor.sdk.constants;

public class SCSuccess {
	public static final int SUCCESS_CODE = 3000;
	private int mSuccessCode;
	private String mSuccessMessage;

	public SCSuccess(int successCode, String successMessage) {
		mSuccessCode = successCode;
		mSuccessMessage = successMessage == null ? "" : successMessage;
	}

	public int getSuccessCode() { return mSuccessCode; }
	public String getSuccessMessage() { return mSuccessMessage; }

	@Override
	public String toString() {
		return "SCSuccess{code=" + mSuccessCode + ", message=" + mSuccessMessage + "}";
	}
}
