/*
 * Schedules a daily repeating alarm for each drug in a user's medication plan, and cancels them
 * later. setReminde fetches the plan from the server, sets one alarm per drug and stores the drug
 * ids in shared preferences under the user id. removeAllRemind reads that set back, cancels the
 * matching PendingIntents and deletes the record. The drug id doubles as the PendingIntent request
 * code and as the notification id in AlarmReceiver.
 */
package com.valredor.yundimember.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.valredor.sdk.constants.SCError;
import com.valredor.sdk.constants.SCSuccess;
import com.valredor.sdk.model.SCDrugModel;
import com.valredor.sdk.model.SCUserModel;
import com.valredor.sdk.openapi.SCEnum;
import com.valredor.sdk.openapi.SCResultInterface;
import com.valredor.sdk.openapi.SCSDKOpenAPI;
import com.valredor.util.SCLog;
import com.valredor.yundimember.common.Constants;

import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 本地用药提醒：按用户的用药时间每天提醒一次；退出时全部取消。
 */
public class ReminderManage {

	private static final String TAG = "ReminderManage";
	private static final String PREFERENCE_NAME = "alarm_remind";
	private Context mContext;

	public ReminderManage(Context context) {
		// The application context is kept, so no Activity is held by this object or by its
		// callbacks.
		mContext = context.getApplicationContext();
	}

	/** 取用户的用药计划，为每个用药时间设置每天的闹钟 */
	public void setReminde(final SCUserModel user) {
		SCSDKOpenAPI.getInstance(mContext).getUserDrugData(user, new SCResultInterface() {
			@SuppressWarnings("unchecked")
			@Override
			public <T> void onSuccess(T t, SCSuccess scSuccess, SCError scError) {
				Set<String> ids = new HashSet<String>();
				for (SCDrugModel drug : (List<SCDrugModel>) t) {
					// The remind time must be in the form HH:mm. For example, 08:30 sets hour 8
					// and minute 30; a value without a colon throws.
					String[] time = drug.getRemindTime().split(":");
					Calendar calendar = Calendar.getInstance();
					calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
					calendar.set(Calendar.MINUTE, Integer.parseInt(time[1]));
					calendar.set(Calendar.SECOND, 0);
					// A time already past today moves to tomorrow. At 09:00, a reminder for 08:30
					// first fires at 08:30 the next day.
					if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
						calendar.add(Calendar.DAY_OF_MONTH, 1);
					}
					Intent intent = new Intent(mContext, AlarmReceiver.class);
					intent.putExtra(Constants.ALARMREMINDID, drug.getDrugId());
					intent.putExtra(Constants.ALARMTIME, drug.getRemindTime());
					intent.putExtra(Constants.ALARMINTERVAL, AlarmManager.INTERVAL_DAY);
					intent.putExtra(Constants.ALARMTYPE, drug.getDrugName());
					// RTC_WAKEUP wakes the device at the wall-clock time, and INTERVAL_DAY repeats
					// the alarm every 24 hours.
					getAlarmManager().setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
							AlarmManager.INTERVAL_DAY, pendingIntent(drug.getDrugId(), intent));
					ids.add(drug.getDrugId());
				}
				// Replaces the user's stored id set with the ids from this fetch only.
				getPreferences().edit().putStringSet(user.getUserId(), ids).commit();
			}

			@Override
			public void onFailure(SCSuccess scSuccess, SCError scError, Throwable throwable) {
				SCLog.e(TAG, scError.toString());
			}

			@Override
			public void onFinish(SCSuccess scSuccess, SCError scError) {
			}

			@Override
			public void onCancle(SCSuccess scSuccess, SCError scError) {
			}
		}, SCEnum.STYLE_GETDATA.SERVERONLY, 1, 99999);
	}

	/** 取消用户的全部提醒并清除记录 */
	public void removeAllRemind(SCUserModel user) {
		// A user with no record gets an empty default set, so nothing is cancelled.
		for (String id : getPreferences().getStringSet(user.getUserId(), new HashSet<String>())) {
			// AlarmManager matches by request code and by an Intent that is equal under
			// filterEquals, which ignores extras. A bare Intent to the same receiver is therefore
			// enough to cancel.
			getAlarmManager().cancel(pendingIntent(id, new Intent(mContext, AlarmReceiver.class)));
		}
		getPreferences().edit().remove(user.getUserId()).commit();
	}

	private PendingIntent pendingIntent(String id, Intent intent) {
		// The id must parse as an int. FLAG_UPDATE_CURRENT reuses the existing PendingIntent for
		// the same id, and setRepeating with it replaces the earlier alarm instead of adding a
		// second one.
		return PendingIntent.getBroadcast(mContext, Integer.parseInt(id), intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	private AlarmManager getAlarmManager() {
		return (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
	}

	private SharedPreferences getPreferences() {
		return mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}
}
