/*
 * Tests MainActivity with a member already signed in to both the SDK and the chat client. setUp
 * logs in, idles, builds the activity with login hand-off extras and idles again. Each test then
 * triggers chat events, clicks, results or disconnect codes and checks tab icons, toasts, dialogs,
 * broadcasts, started intents, push settings or alarms. Events from other members are produced
 * with actAs, which is reset to null right after. endPromotionThreads ends the delayed promotion
 * of every MainActivity built in a test.
 */
package com.valredor.yundimember.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.RadioButton;
import android.widget.TextView;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.valredor.sdk.model.SCUserModel;
import com.valredor.sdk.openapi.SCEnum;
import com.valredor.sdk.openapi.SCSDKOpenAPI;
import com.valredor.sdk.api2.ValredorAPIImpl;
import com.valredor.util.Utils;
import com.valredor.yundimember.YunDiApplication;
import com.valredor.yundimember.R;
import com.valredor.yundimember.activity.myhealth.bloodpressure.MyUserBPFragmentWithNewBT;
import com.valredor.yundimember.activity.usercenter.UserCenterInfoActivity;
import com.valredor.yundimember.activity.usercenter.mydevice.MyDeviceActivity;
import com.valredor.yundimember.common.Constants;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private ActivityController<MainActivity> mController;
	private MainActivity mActivity;

	@Before
	public void setUp() {
		Context context = RuntimeEnvironment.getApplication();
		SCSDKOpenAPI.getInstance(context).userLogin("13800000001", "123456", "123456", null);
		// Success and failure are both ignored; the idle that follows lets the login finish before
		// the screen is built.
		EMClient.getInstance().login("m13800000001", "123456", new EMCallBack() {
			public void onSuccess() {
			}

			public void onProgress(int progress, String status) {
			}

			public void onError(int code, String message) {
			}
		});
		idle();
		// These extras mark the start as coming from the login screen, as LoginActivity's own
		// hand-off does with IS_LOGIN true.
		mController = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra(Constants.IS_LOGIN, true).putExtra(Constants.BUNDLE_ACTIVITY_NAME, Constants.BUNDLE_ACTIVITY_LOGIN)).setup();
		mActivity = mController.get();
		idle();
	}

	/**
	 * MainActivity waits 2 s on a thread of its own before it shows the promotion; a sleeping thread
	 * left from a test is interrupted (it then sends nothing), so that no dialog comes up in a later test.
	 */
	@After
	public void endPromotionThreads() {
		endPromotionThreadsOfMain();
	}

	/**
	 * Static, so it can run without a test instance. It scans every live thread's stack and
	 * interrupts any thread running code of a nested or anonymous MainActivity class (a name after
	 * "$", such as MainActivity$1). A thread with several matching frames is interrupted once per
	 * frame, which has the same effect as once.
	 */
	public static void endPromotionThreadsOfMain() {
		for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement frame : entry.getValue()) {
				if (frame.getClassName().startsWith(MainActivity.class.getName() + "$")) {
					entry.getKey().interrupt();
				}
			}
		}
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String startedClass() {
		return shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName();
	}

	private String text(int id) {
		return ((TextView) mActivity.findViewById(id)).getText().toString();
	}

	private int groupTabIcon() {
		RadioButton groupTab = mActivity.findViewById(R.id.home_page_rbtn_main_group_tab);
		// getCompoundDrawables returns left, top, right and bottom, so index 1 is the icon above
		// the label; the shadow reports the resource it came from.
		return shadowOf(groupTab.getCompoundDrawables()[1]).getCreatedFromResId();
	}

	/** the shown alert dialog with this message (the promotion dialog may come up meanwhile) */
	private AlertDialog dialogWithMessage(int messageId) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && mActivity.getString(messageId)
					.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
				return (AlertDialog) dialog;
			}
		}
		// Null when no shown alert carries the message; callers use the result directly, so a
		// missing dialog fails the test with a NullPointerException.
		return null;
	}

	@Test
	public void healthTabFollowsTheLastMeasure() {
		// commit writes synchronously, so the value is stored before the tab click reads it.
		mActivity.getSharedPreferences(Constants.SHAREDPREFERENCE_ACCOUNT_NAME, Context.MODE_PRIVATE).edit()
				.putInt(Constants.SHAREDPREFERENCE_USER_LAST_MEASURE, Constants.MEASURE_PRESSURE).commit();
		mActivity.findViewById(R.id.home_page_rbtn_main_health_survey_tab).performClick();
		idle();
		// The fragment is looked up under its class name used as tag, and it must be the one
		// showing.
		Fragment bp = mActivity.getSupportFragmentManager().findFragmentByTag(MyUserBPFragmentWithNewBT.class.getName());
		assertTrue(bp.isVisible());
	}

	@Test
	public void incomingMessageOnTheHealthTabLightsTheGroupBadge() throws Exception {
		mActivity.findViewById(R.id.home_page_rbtn_main_health_survey_tab).performClick();
		idle();
		// The plain icon is checked first, so the later change is shown to come from the message.
		assertEquals(R.drawable.tab_group_bg, groupTabIcon());
		EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		message.setFrom("s2001");
		message.setTo("m13800000001");
		message.addBody(new EMTextMessageBody("您好"));
		EMClient.getInstance().chatManager().receiveMessage(message);
		idle();
		assertEquals(R.drawable.tab_group_red_porint_bg, groupTabIcon());
	}

	private static void inviteFromLiSi() throws Exception {
		// The invitation is sent while acting as m13800000002; resetting to null returns to the
		// signed-in member before idling delivers it.
		EMClient.getInstance().actAs("m13800000002");
		EMClient.getInstance().contactManager().addContact("m13800000001", "加个好友");
		EMClient.getInstance().actAs(null);
		idle();
	}

	@Test
	public void invitationLightsTheGroupBadge() throws Exception {
		inviteFromLiSi();
		// One pending invitation counts as one unread contact entry.
		assertEquals(1, mActivity.getUnreadAddressCountTotal());
		assertEquals(R.drawable.tab_group_red_porint_bg, groupTabIcon());
	}

	@Test
	public void commandsRemovalsAndLostConnectionsReachTheScreen() throws Exception {
		EMMessage command = EMMessage.createReceiveMessage(EMMessage.Type.CMD);
		command.setFrom("s2001");
		command.setTo("m13800000001");
		command.addBody(new EMCmdMessageBody("refresh"));
		EMClient.getInstance().chatManager().receiveMessage(command);
		idle();
		// The toast is the receive_the_passthrough text followed by the command's action,
		// "refresh".
		assertEquals(mActivity.getString(R.string.receive_the_passthrough) + "refresh", ShadowToast.getTextOfLatestToast());

		// The group tab is opened first, and the removal toast is checked with that tab showing.
		mActivity.findViewById(R.id.home_page_rbtn_main_group_tab).performClick();
		idle();
		EMClient.getInstance().actAs("s2001");
		EMClient.getInstance().contactManager().deleteContact("m13800000001");
		EMClient.getInstance().actAs(null);
		idle();
		assertEquals(mActivity.getString(R.string.have_you_removed), ShadowToast.getTextOfLatestToast());

		EMClient.getInstance().notifyDisconnected(2);
		idle();
		List<Intent> broadcasts = shadowOf(mActivity.getApplication()).getBroadcastIntents();
		// Read from the last broadcast, since the screen sends others as well.
		assertEquals("error1", broadcasts.get(broadcasts.size() - 1).getStringExtra("fragmenterrortype"));
	}

	@Test
	public void backTwiceExits() {
		// The first back press only shows a toast; the second one finishes the screen.
		mActivity.onBackPressed();
		assertEquals(mActivity.getString(R.string.main_activity_back_exit_text), ShadowToast.getTextOfLatestToast());
		assertFalse(mActivity.isFinishing());
		mActivity.onBackPressed();
		assertTrue(mActivity.isFinishing());
	}

	@Test
	public void promotionDialogOpensTheActivityPage() throws Exception {
		// Sleeps past the promotion thread's 2 s wait, then idles so what it posted brings up the
		// dialog.
		Thread.sleep(2500);
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent intent = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(ExtensionActivity.class.getName(), intent.getComponent().getClassName());
		// Only the end of the page path is checked, not the part before it.
		assertTrue(intent.getStringExtra(Constants.BUNDLE_ARTICLEINF).endsWith("/pages/extension/1.html"));
		// the screen's own broadcasts still name no component, so that their receivers get them
		inviteFromLiSi();
		// Each recorded broadcast, including those sent before the dialog, must be implicit.
		for (Intent broadcast : shadowOf(mActivity.getApplication()).getBroadcastIntents()) {
			assertNull(broadcast.getComponent());
		}
	}

	/**
	 * Counts the alarms the AlarmManager shadow holds: setUp's start arms two, and logout leaves
	 * none.
	 */
	private int scheduledAlarms() {
		return shadowOf((AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size();
	}

	@Test
	public void startSetsPushAliasAndTagsAndArmsReminders() {
		// The alias is "1001". The tags hold the code at each 4-digit depth, from 0001 to
		// 000100020003, plus the member tag "会员".
		assertEquals("1001", JPushInterface.getAlias(mActivity));
		assertTrue(JPushInterface.getTags(mActivity).containsAll(Arrays.asList("0001", "00010002", "000100020003", "会员")));
		assertEquals(2, scheduledAlarms());

		// Another MainActivity is set up after the device model is changed; on this model the
		// default push notification builder uses jpush_notif_icon.
		ShadowBuild.setModel("ZTE Blade");
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(R.drawable.jpush_notif_icon, JPushInterface.getDefaultPushNotificationBuilder().statusBarDrawable);
	}

	@Test
	public void drawerOpensScreensAndResultsRefreshTheHeader() {
		mActivity.findViewById(R.id.btn_usecenter_device_info).performClick();
		assertEquals(MyDeviceActivity.class.getName(), startedClass());

		SCUserModel user = Utils.getUserInfo(mActivity);
		user.setNickName("小张");
		// The nickname is changed through the SDK with SERVERONLY; the header shows it after the
		// profile result below.
		SCSDKOpenAPI.getInstance(mActivity).userInfoModify(user, null, SCEnum.STYLE_GETDATA.SERVERONLY);
		mActivity.findViewById(R.id.btn_usecenter_user_info).performClick();
		Intent info = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(UserCenterInfoActivity.class.getName(), info.getComponent().getClassName());
		// A null data intent: only the result code tells the screen that the profile was modified.
		shadowOf(mActivity).receiveResult(info, Constants.ACTIVITY_RESULT_CODE_MODIFY_USERINFO, null);
		idle();
		assertEquals("小张", text(R.id.tv_name));

		HashMap<String, Object> care = new HashMap<String, Object>();
		care.put("userId", "1001");
		care.put("bondUserId", "1002");
		care.put("name", "李四");
		List<HashMap<String, Object>> cares = new ArrayList<HashMap<String, Object>>();
		cares.add(care);
		// One stored care relation, whose name the header shows after the care result code comes
		// back.
		Utils.saveFamilyCareHashMapToShared(mActivity, cares);
		mActivity.findViewById(R.id.rlly_user_familycare_info).performClick();
		shadowOf(mActivity).receiveResult(shadowOf(mActivity).getNextStartedActivity(), Constants.ACTIVITY_RESULT_CODE_MODIFY_CAREUSERINFO, null);
		assertEquals("李四", text(R.id.btn_usecenter_familycare_name_info));
	}

	@Test
	public void logoutReturnsToLoginWithThePhone() {
		mActivity.findViewById(R.id.btn_login_out).performClick();
		idle();
		Intent intent = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("13800000001", intent.getStringExtra(Constants.BUNDLE_USERINFO_NAME));
		// Logout clears the stored user, the chat session, the push alias and both alarms; only
		// the phone goes on, as an extra to the login screen.
		assertEquals(null, Utils.getUserInfo(mActivity));
		assertFalse(EMClient.getInstance().isLoggedInBefore());
		assertEquals("", JPushInterface.getAlias(mActivity));
		assertEquals(0, scheduledAlarms());
	}

	@Test
	public void signedInElsewhereShowsConflictThenLogin() {
		// This disconnect code brings up the conflict dialog, and its positive button leads to the
		// login screen.
		EMClient.getInstance().notifyDisconnected(206);
		idle();
		dialogWithMessage(R.string.connect_conflict).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(LoginActivity.class.getName(), startedClass());
	}

	@Test
	public void conflictDeliveredToTheRunningScreenShowsItsNotice() {
		// newIntent hands the conflict flag to the activity already running instead of building a
		// new one.
		mController.newIntent(new Intent().putExtra("conflict", true));
		idle();
		assertTrue(dialogWithMessage(R.string.connect_conflict).isShowing());
	}

	@Test
	public void aMainScreenCreatedAgainHandlesEachGroupInvitationOnce() throws Exception {
		// The first screen is destroyed before a second one is created; one message in the group
		// conversation shows the invitation was handled once, not once per screen ever created.
		mController.destroy();
		Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		EMClient.getInstance().actAs("s2001");
		EMClient.getInstance().groupManager().inviteUser("g1001", new String[] { "m13800000001" }, "");
		EMClient.getInstance().actAs(null);
		idle();
		assertEquals(1, EMClient.getInstance().chatManager().getConversation("g1001").getAllMessages().size());
	}

	@Test
	public void groupTabWithoutAStoredAccountTriesNoChatLogin() {
		// Both the chat session and the SDK's stored session are cleared before the group tab is
		// opened, and no chat login may follow.
		EMClient.getInstance().logout(true, null);
		mActivity.getSharedPreferences("valredor_sdk_session", Context.MODE_PRIVATE).edit().clear().commit();
		mActivity.findViewById(R.id.home_page_rbtn_main_group_tab).performClick();
		idle();
		assertFalse(EMClient.getInstance().isLoggedInBefore());
	}

	/** the data the SDK replacement keeps for its server */
	private static JSONObject serverData() throws Exception {
		// sData is static, hence get(null); setAccessible opens the private field, and edits to
		// the returned object change what later SDK calls return.
		Field data = ValredorAPIImpl.class.getDeclaredField("sData");
		data.setAccessible(true);
		return (JSONObject) data.get(null);
	}

	@Test
	public void staffChatProfileWithoutNicknameIsFiledUnderItsIdAndAMissingOneIsSkipped() throws Exception {
		// With an empty nickname the contact is filed under the first letter of its id: "s" for
		// s2001.
		serverData().getJSONArray("ease").getJSONObject(0).put("nickName", "");
		Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		assertEquals("s", YunDiApplication.getInstance().getContactList().get("s2001").getHeader());

		// The first staff entry now names s2999; the contact count must not change, so that entry
		// is skipped rather than added.
		serverData().getJSONArray("staff").getJSONObject(0).put("easeUser", "s2999");
		int contacts = YunDiApplication.getInstance().getContactList().size();
		Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		assertEquals(contacts, YunDiApplication.getInstance().getContactList().size());
	}

	@Test
	public void removedAccountShowsItsDialog() {
		// A different disconnect code from the conflict case brings up the em_user_remove dialog
		// instead.
		EMClient.getInstance().notifyDisconnected(207);
		idle();
		assertTrue(dialogWithMessage(R.string.em_user_remove).isShowing());
	}
}
