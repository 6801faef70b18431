// Stand-in for the JPush client's BasicPushNotificationBuilder: the status bar icon of push
// notifications, the app's icon until the app sets one.
package cn.jpush.android.api;

import android.content.Context;

public class BasicPushNotificationBuilder {
	public int statusBarDrawable;

	public BasicPushNotificationBuilder(Context context) {
		statusBarDrawable = context.getApplicationInfo().icon;
	}
}
