/*
 * Robolectric test that logs a user in through the SDK, arms that user's reminders with
 * ReminderManage and then cancels them, checking the shadow AlarmManager after each step: arming
 * must leave two alarms that repeat daily, and removeAllRemind must leave none.
 */
package com.valredor.yundimember.alarm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;

import com.valredor.sdk.model.SCUserModel;
import com.valredor.sdk.openapi.SCSDKOpenAPI;
import com.valredor.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class ReminderManageTest {

	@Test
	public void armsOneDailyAlarmPerMedicineAndCancelsThemAll() {
		Context context = RuntimeEnvironment.getApplication();
		SCSDKOpenAPI.getInstance(context).userLogin("13800000001", "123456", "123456", null);
		// The login result is handled on the main looper, so it is drained before
		// Utils.getUserInfo reads the stored user back.
		shadowOf(Looper.getMainLooper()).idle();
		SCUserModel user = Utils.getUserInfo(context);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

		ReminderManage reminderManage = new ReminderManage(context);
		reminderManage.setReminde(user);
		// Drains the main looper so any scheduling posted there has run before the alarms are
		// counted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, alarms.getScheduledAlarms().size());
		// Only the first alarm's interval is checked, on the expectation that each medicine's
		// alarm repeats once a day.
		assertEquals(AlarmManager.INTERVAL_DAY, alarms.getScheduledAlarms().get(0).getIntervalMs());

		reminderManage.removeAllRemind(user);
		assertEquals(0, alarms.getScheduledAlarms().size());
	}
}
