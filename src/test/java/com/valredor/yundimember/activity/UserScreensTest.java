/*
 * Robolectric tests that drive the app's user screens through their views. Each test starts an
 * activity, fills EditTexts and clicks buttons, drains the main looper, then checks toasts, result
 * codes, started intents and the data saved through Utils or in the files directory. The @Before
 * login signs in one fixed account through the SDK before every test, so each screen sees that
 * user's profile. switchOrganization then changes the profile's service organization code, which
 * is how the reload paths of the home and company screens are exercised.
 */
package com.valredor.yundimember.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valredor.sdk.constants.SCError;
import com.valredor.sdk.constants.SCSuccess;
import com.valredor.sdk.model.SCCompanyModel;
import com.valredor.sdk.model.SCUserModel;
import com.valredor.sdk.openapi.SCEnum;
import com.valredor.sdk.openapi.SCResultInterface;
import com.valredor.sdk.openapi.SCSDKOpenAPI;
import com.valredor.util.Utils;
import com.valredor.yundimember.R;
import com.valredor.yundimember.activity.myhealthservice.MyHomePageFragment;
import com.valredor.yundimember.activity.myinfoguide.FirstGuideActivity;
import com.valredor.yundimember.activity.usercenter.UserCenterClauseInfoActivity;
import com.valredor.yundimember.activity.usercenter.UserCenterFamilyCareActivity;
import com.valredor.yundimember.activity.usercenter.UserCenterFeedbackActivity;
import com.valredor.yundimember.activity.usercenter.UserCenterInfoActivity;
import com.valredor.yundimember.activity.usercenter.UserCenterUseHelpInfoActivity;
import com.valredor.yundimember.common.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class UserScreensTest {

	private Application mApp;

	/**
	 * Empty callback for SDK calls whose outcome the tests ignore; assertions read the saved state
	 * afterwards instead.
	 */
	private static final SCResultInterface NONE = new SCResultInterface() {
		public <T> void onSuccess(T t, SCSuccess s, SCError e) {
		}

		public void onFailure(SCSuccess s, SCError e, Throwable x) {
		}

		public void onFinish(SCSuccess s, SCError e) {
		}

		public void onCancle(SCSuccess s, SCError e) {
		}
	};

	@Before
	public void login() {
		mApp = RuntimeEnvironment.getApplication();
		SCSDKOpenAPI.getInstance(mApp).userLogin("13800000001", "123456", "123456", NONE);
		// Drains work the login posted to the main thread, so that Utils.getUserInfo returns the
		// signed-in account in the test body.
		idle();
	}

	private static void idle() {
		// Runs every task due on the paused main looper; without it, posted handlers, toasts
		// raised from callbacks and broadcast receivers would not yet have run when an assertion
		// reads their effect.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static <T extends Activity> T start(Class<T> c) {
		// setup() runs create, start, resume and visible, so the layout is inflated and
		// findViewById works at once.
		T a = Robolectric.buildActivity(c).setup().get();
		idle();
		return a;
	}

	/**
	 * Does not idle; the click that normally follows drains the looper.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	/**
	 * Edits the cached user's service organization code and saves it with the SERVERONLY style,
	 * idling so the saved profile is in place before callers trigger a screen that reads it.
	 */
	private void switchOrganization(String comCode) {
		SCUserModel user = Utils.getUserInfo(mApp);
		user.setServiceComCode(comCode);
		SCSDKOpenAPI.getInstance(mApp).userInfoModify(user, NONE, SCEnum.STYLE_GETDATA.SERVERONLY);
		idle();
	}

	@Test
	public void registerReturnsPhoneAndPasswordAndRefusesDuplicate() {
		RegisterActivity a = start(RegisterActivity.class);
		// This is the same number login() signs in with, so registration must refuse it with a
		// toast and keep the screen open.
		type(a, R.id.clearet_register_phone, "13800000001");
		type(a, R.id.clearet_register_password, "654321");
		click(a, R.id.btn_register_submit);
		assertFalse(a.isFinishing());
		assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());

		// The password field still holds 654321 from the first attempt and only the phone changes;
		// the result intent must carry both values back.
		type(a, R.id.clearet_register_phone, "13900000009");
		click(a, R.id.btn_register_submit);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("13900000009", shadowOf(a).getResultIntent().getStringExtra(Constants.BUNDLE_MOBILE_NAME));
		assertEquals("654321", shadowOf(a).getResultIntent().getStringExtra(Constants.BUNDLE_PASSWORD_NAME));
	}

	@Test
	public void resetPasswordReturnsPhone() {
		ForgetPasswordActivity a = start(ForgetPasswordActivity.class);
		type(a, R.id.clearet_register_phone, "13800000002");
		// 12345 is refused with the register_input_pwd_check message, while abcdef below is
		// accepted and the phone is returned.
		type(a, R.id.clearet_register_password, "12345");
		click(a, R.id.btn_register_submit);
		assertEquals(a.getString(R.string.register_input_pwd_check), ShadowToast.getTextOfLatestToast());
		type(a, R.id.clearet_register_password, "abcdef");
		click(a, R.id.btn_register_submit);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("13800000002", shadowOf(a).getResultIntent().getStringExtra(Constants.BUNDLE_MOBILE_NAME));
	}

	@Test
	public void firstGuideSavesProfileAndOpensMain() {
		FirstGuideActivity a = start(FirstGuideActivity.class);
		type(a, R.id.et_usercenter_info_nick, "小张");
		type(a, R.id.et_usercenter_info_height, "175");
		click(a, R.id.btn_usercenter_info_submit);
		// The guide writes nick and height through to the stored user info, which is read back
		// here.
		assertEquals("小张", Utils.getUserInfo(mApp).getNickName());
		assertEquals("175", Utils.getUserInfo(mApp).getHeight());
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// MainActivity must be started with IS_LOGIN true, and the guide must finish itself.
		assertTrue(next.getBooleanExtra(Constants.IS_LOGIN, false));
		assertTrue(a.isFinishing());
	}

	@Test
	public void userInfoSavesNickAndReturns1015() {
		UserCenterInfoActivity a = start(UserCenterInfoActivity.class);
		type(a, R.id.et_usercenter_info_nick, "张小三");
		click(a, R.id.btn_usercenter_info_submit);
		assertEquals(Constants.ACTIVITY_RESULT_CODE_MODIFY_USERINFO, shadowOf(a).getResultCode());
		assertEquals("张小三", Utils.getUserInfo(mApp).getNickName());
	}

	@Test
	public void homeShowsOrganisationOpensItAndReloadsAfterSwitch() {
		// BaseActivity only hosts the fragment; commitNow attaches it synchronously, so its views
		// exist before they are looked up.
		BaseActivity a = start(BaseActivity.class);
		a.getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, MyHomePageFragment.newInstance("home", 0)).commitNow();
		idle();
		TextView name = a.findViewById(R.id.tv_home_company_name);
		assertEquals("云di健康管理中心", name.getText().toString());
		click(a, R.id.llyt_home_company);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(OrganizationActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(Constants.ORGANIZATION_MODE_SHOWMORE, next.getIntExtra(Constants.BUNDLE_MODE, 0));
		// The header's company is passed on as a serializable model carrying code 00010002.
		assertEquals("00010002", ((SCCompanyModel) next.getSerializableExtra(Constants.BUNDLE_COMPANYINFO)).getComCode());

		// After the switch to 00010003, the test sends BROADCAST_UPDATE_ORGANIZATION itself and
		// checks that the TextView captured earlier now shows the other organization's name.
		switchOrganization("00010003");
		a.sendBroadcast(new Intent(Constants.BROADCAST_UPDATE_ORGANIZATION));
		idle();
		assertEquals("康元社区卫生服务站", name.getText().toString());
	}

	@Test
	public void companyRowOpensOrganisationAndSwitchReturns1000() {
		CompanyListActivity a = start(CompanyListActivity.class);
		ListView list = a.findViewById(R.id.lv_list_view);
		assertEquals(3, list.getAdapter().getCount());
		// Row 1 is clicked with a null view, id 1; its model carries code 00010003.
		list.performItemClick(null, 1, 1);
		Intent next = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(OrganizationActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(Constants.ORGANIZATION_MODE_NORMAL, next.getIntExtra(Constants.BUNDLE_MODE, 0));
		assertEquals("00010003", ((SCCompanyModel) next.getSerializableExtra(Constants.BUNDLE_COMPANYINFO)).getComCode());

		// Two identical RESULT_CANCELED returns: before the switch the list stays open, after it
		// the list finishes with code 1000, so the outcome follows the stored organization and not
		// the returned result code.
		shadowOf(a).receiveResult(next, Activity.RESULT_CANCELED, null);
		assertFalse(a.isFinishing());
		switchOrganization("00010003");
		shadowOf(a).receiveResult(next, Activity.RESULT_CANCELED, null);
		assertEquals(1000, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
	}

	@Test
	public void familyCareStoresPickAndReturns1016() {
		UserCenterFamilyCareActivity a = start(UserCenterFamilyCareActivity.class);
		ListView list = a.findViewById(R.id.lv_list_view);
		// Row 0 is the user themself; row 1 is the first family member.
		assertEquals("我", list.getAdapter().getItem(0));
		list.performItemClick(null, 1, 1);
		idle();
		assertEquals(Constants.ACTIVITY_RESULT_CODE_MODIFY_CAREUSERINFO, shadowOf(a).getResultCode());
		// The pick is saved twice: as the first entry of the family-care list in shared storage,
		// and as the current care user with user id 1002.
		List<HashMap<String, Object>> care = Utils.getFamilyCareHashMapFromShared(mApp);
		assertEquals("1002", care.get(0).get("bondUserId"));
		assertEquals("李四", care.get(0).get("name"));
		assertEquals("1002", Utils.getUserCareUserInfo(mApp).getUserId());
	}

	@Test
	public void feedbackRefusesEmptyAndSendsText() throws Exception {
		UserCenterFeedbackActivity a = start(UserCenterFeedbackActivity.class);
		// Submitting empty text must raise the empty-content toast and keep the screen open.
		click(a, R.id.btn_usercenter_feedback_submit);
		assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		type(a, R.id.et_usercenter_feedback, "血压页希望显示趋势图");
		click(a, R.id.btn_usercenter_feedback_submit);
		assertTrue(a.isFinishing());
		// Feedback is appended to valredor_server.json in the app's files directory; the \A
		// delimiter makes Scanner return the whole file as one token.
		Scanner data = new Scanner(new File(mApp.getFilesDir(), "valredor_server.json"), "UTF-8").useDelimiter("\\A");
		assertTrue(data.next().contains("血压页希望显示趋势图"));
		data.close();
	}

	@Test
	public void helpAndClauseShowTheirText() {
		// Both screens use the same tv_usercenter_text view, and each must show its own string
		// resource.
		assertEquals(mApp.getString(R.string.usercenter_use_help_text), ((TextView) start(UserCenterUseHelpInfoActivity.class)
				.findViewById(R.id.tv_usercenter_text)).getText().toString());
		assertEquals(mApp.getString(R.string.usercenter_clause_text), ((TextView) start(UserCenterClauseInfoActivity.class)
				.findViewById(R.id.tv_usercenter_text)).getText().toString());
	}
}
