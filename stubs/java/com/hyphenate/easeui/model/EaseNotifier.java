// Stand-in for Hyphenate EaseUI's EaseNotifier: posts a framework Notification for a new chat message,
// one per conversation, titled with the sender's nick from EaseUserUtils.
package com.hyphenate.easeui.model;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.utils.EaseUserUtils;

/**
 * Posts a notification for every message passed in, with no sound or vibration, and checks neither
 * notification settings nor whether the app is in the foreground, both of which EaseUI's
 * EaseNotifier does.
 */
public class EaseNotifier {
	private static final String CHANNEL = "chat";
	private final Context mContext;

	public EaseNotifier(Context context) {
		mContext = context;
	}

	@SuppressWarnings("deprecation")
	public void onNewMsg(EMMessage msg) {
		NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL,
					mContext.getApplicationInfo().loadLabel(mContext.getPackageManager()),
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(mContext, CHANNEL);
		} else {
			builder = new Notification.Builder(mContext);
		}
		int icon = mContext.getApplicationInfo().icon;
		builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
				.setContentTitle(EaseUserUtils.getUserInfo(msg.getFrom()).getNick())
				.setContentText(msg.getBody() instanceof EMTextMessageBody
						? ((EMTextMessageBody) msg.getBody()).getMessage() : null)
				.setWhen(msg.getMsgTime()).setAutoCancel(true);
		String conversation = msg.getChatType() == EMMessage.ChatType.Chat ? msg.getFrom() : msg.getTo();
		manager.notify(conversation.hashCode(), builder.build());
	}
}
