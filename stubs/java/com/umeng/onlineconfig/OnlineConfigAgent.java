// Stand-in for Umeng's OnlineConfigAgent: there is no online parameter server, so updating leaves the
// app's local parameters as they are (logged in debug mode).
package com.umeng.onlineconfig;

import android.content.Context;
import android.util.Log;

public class OnlineConfigAgent {
	private static final OnlineConfigAgent sInstance = new OnlineConfigAgent();
	private boolean mDebug;

	public static OnlineConfigAgent getInstance() {
		return sInstance;
	}

	public void setDebugMode(boolean debug) {
		mDebug = debug;
	}

	public void updateOnlineConfig(Context context) {
		if (mDebug) {
			Log.d("OnlineConfigAgent", "no online config server; " + context.getPackageName() + " keeps its parameters");
		}
	}
}
