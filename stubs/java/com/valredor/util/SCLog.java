// Replacement for the maker's SDK (server data kept on the device): its log helper.
package com.valredor.util;

import android.util.Log;

public class SCLog {
	public static void e(String tag, String message) {
		Log.e(tag, message == null ? "" : message);
	}

	public static void sysout(Object o) {
		System.out.println(o);
	}
}
