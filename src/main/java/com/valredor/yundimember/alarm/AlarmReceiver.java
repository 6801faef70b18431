/*
 * Posts a reminder notification when an alarm set by ReminderManage fires. The text is the time
 * extra and the type extra joined by a space. The reminder-id extra, parsed as an int, becomes the
 * notification id, so a repeat of the same reminder replaces its earlier notification.
 */
package com.valredor.yundimember.alarm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.valredor.yundimember.R;
import com.valredor.yundimember.common.Constants;

/**
 * 提醒时间到：在通知栏显示用药提醒。
 */
public class AlarmReceiver extends BroadcastReceiver {

	private static final String CHANNEL_ID = "remind";

	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(context);
		// From API 26 a notification needs a channel. Creating one with an existing id updates it
		// rather than adding a duplicate, so doing this on every alarm does not stack channels.
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.remind_title), NotificationManager.IMPORTANCE_DEFAULT));
			// The builder is replaced so that the notification is tied to the channel just
			// created.
			builder = new Notification.Builder(context, CHANNEL_ID);
		}
		builder.setSmallIcon(R.drawable.jpush_notif_icon)
				.setContentTitle(context.getString(R.string.remind_title))
				.setContentText(intent.getStringExtra(Constants.ALARMTIME) + " " + intent.getStringExtra(Constants.ALARMTYPE))
				.setAutoCancel(true);
		// Integer.parseInt throws NumberFormatException when the id extra is non-numeric or
		// missing, and then no notification is posted.
		manager.notify(Integer.parseInt(intent.getStringExtra(Constants.ALARMREMINDID)), builder.build());
	}
}
