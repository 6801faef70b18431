// Stand-in for the JPush client's JPushInterface: no push server; it keeps the alias and tags the app
// sets in the "jpush" SharedPreferences, and the default notification builder. getAlias, getTags and
// getDefaultPushNotificationBuilder read them back (for tests).
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class JPushInterface {
	private static boolean sDebug;
	private static BasicPushNotificationBuilder sBuilder;

	/** Nothing to register with: there is no push server. */
	public static void init(Context context) {
	}

	public static void setDebugMode(boolean debug) {
		sDebug = debug;
	}

	/** The callback is not called (the app passes null). */
	public static void setAlias(Context context, String alias, Object callback) {
		setAliasAndTags(context, alias, null);
	}

	/** Null tags keep the tags already set. */
	public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
		SharedPreferences.Editor editor = prefs(context).edit().putString("alias", alias);
		if (tags != null) {
			editor.putStringSet("tags", new HashSet<String>(tags));
		}
		editor.apply();
		if (sDebug) {
			Log.d("JPushInterface", "alias " + alias + ", tags " + tags);
		}
	}

	public static void setDefaultPushNotificationBuilder(BasicPushNotificationBuilder builder) {
		sBuilder = builder;
	}

	public static String getAlias(Context context) {
		return prefs(context).getString("alias", null);
	}

	public static Set<String> getTags(Context context) {
		return prefs(context).getStringSet("tags", Collections.<String>emptySet());
	}

	public static BasicPushNotificationBuilder getDefaultPushNotificationBuilder() {
		return sBuilder;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
	}
}
