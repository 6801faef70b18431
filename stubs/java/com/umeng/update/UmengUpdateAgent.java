// Stand-in for Umeng's UmengUpdateAgent: isIgnore tells whether the user set this version aside, as
// kept under "ignore" in the "umeng_update" SharedPreferences.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
	public static boolean isIgnore(Context context, UpdateResponse response) {
		return response != null && response.version != null && response.version.equals(
				context.getSharedPreferences("umeng_update", Context.MODE_PRIVATE).getString("ignore", null));
	}
}
