/*
 * Maps a server error to display text. A string resource named error_code_ plus the error code
 * wins; otherwise the server message is used, and an empty string if that is null. For example,
 * code 301 looks up error_code_301. A null error yields an empty string.
 */
package com.valredor.yundimember.common;

import android.content.Context;

import com.valredor.sdk.constants.SCError;
import com.valredor.yundimember.YunDiApplication;

/**
 * 服务器错误码对应的提示文字：取字符串资源 error_code_错误码，没有时用服务器的消息。
 */
public class ErrorOperation {

	public static String getResponseMessage(SCError scError, int type) {
		if (scError == null) {
			return "";
		}
		Context context = YunDiApplication.getInstance();
		int id = context.getResources().getIdentifier("error_code_" + scError.getErrorCode(), "string",
				context.getPackageName());
		if (id != 0) {
			return context.getString(id);
		}
		return scError.getErrorMessage() == null ? "" : scError.getErrorMessage();
	}
}
