/*
 * Exercises LoginActivity through its form: the login helper fills phone and password, clicks
 * submit and idles the main looper. The outcome is then read from the latest toast, the next
 * started activity, the chat client's current user or the form fields. Results from the register
 * and reset screens are handed back by hand to check that they refill the form.
 */
package com.valredor.yundimember.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;

import com.hyphenate.chat.EMClient;
import com.valredor.yundimember.R;
import com.valredor.yundimember.activity.myinfoguide.FirstGuideActivity;
import com.valredor.yundimember.common.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	/**
	 * JUnit builds a new test instance for each test method, so every test starts with its own
	 * set-up LoginActivity.
	 */
	private LoginActivity mActivity = Robolectric.setupActivity(LoginActivity.class);

	private void login(String phone, String password) {
		((EditText) mActivity.findViewById(R.id.clearet_login_phone)).setText(phone);
		((EditText) mActivity.findViewById(R.id.clearet_login_password)).setText(password);
		mActivity.findViewById(R.id.btn_login_submit).performClick();
		// Submission completes through posted work; idling runs it before any assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void assertToast(int stringId) {
		// Compares resolved text rather than ids; only the latest toast is kept, so each check
		// must follow its own submission.
		assertEquals(mActivity.getString(stringId), ShadowToast.getTextOfLatestToast());
	}

	private String text(Activity activity, int id) {
		return ((EditText) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void inputIsCheckedAndServerErrorsAreShown() {
		// Ordered from form checks to server answers: empty phone, a 7-digit phone, a 3-character
		// password, then a known number with another password, and a different number answered
		// with error_code_302.
		login("", "123456");
		assertToast(R.string.code_208);
		login("1380000", "123456");
		assertToast(R.string.error_code_301);
		login("13800000001", "123");
		assertToast(R.string.register_input_pwd_check);
		login("13800000001", "654321");
		assertToast(R.string.error_code_303);
		login("13900000000", "123456");
		assertToast(R.string.error_code_302);
	}

	@Test
	public void memberWithProfileOpensMainLogsInToChatAndThePhoneIsRemembered() {
		login("13800000001", "123456");
		Intent next = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra(Constants.IS_LOGIN, false));
		// The chat user name is the phone prefixed with "m".
		assertEquals("m13800000001", EMClient.getInstance().getCurrentUser());
		// The login screen finishes itself after handing off to MainActivity.
		assertTrue(mActivity.isFinishing());

		// With the chat session ended, a second login screen comes up with the last phone filled
		// in and an empty password.
		EMClient.getInstance().logout(true, null);
		LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
		assertEquals("13800000001", text(again, R.id.clearet_login_phone));
		assertEquals("", text(again, R.id.clearet_login_password));
	}

	@Test
	public void everyRefusedPermissionIsToldAndAnInterruptedRequestIsNot() {
		// Empty arrays, as an interrupted request delivers, must produce no toast.
		mActivity.onRequestPermissionsResult(123, new String[0], new int[0]);
		assertNull(ShadowToast.getTextOfLatestToast());
		// One DENIED among three results is enough for the settings notice.
		mActivity.onRequestPermissionsResult(123, new String[] { Manifest.permission.CAMERA,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE },
				new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED });
		assertEquals("请先到'系统权限管理'中设置'信任此应用'", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void firstLoginOpensTheGuide() {
		login("13800000002", "123456");
		assertEquals(FirstGuideActivity.class.getName(),
				shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loggedInMemberIsForwardedToMain() {
		login("13800000001", "123456");
		// The three permissions are granted before the second login screen is set up; that screen
		// then starts MainActivity without any form submission.
		shadowOf(mActivity.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE);
		LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
		Intent next = shadowOf(again).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void registerAndForgetPasswordReturnThePhoneToTheForm() {
		mActivity.findViewById(R.id.tv_login_register).performClick();
		Intent register = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
		// Built from the recorded intent, so the register screen sees the extras LoginActivity put
		// into it.
		RegisterActivity form = Robolectric.buildActivity(RegisterActivity.class, register).setup().get();
		((EditText) form.findViewById(R.id.clearet_register_phone)).setText("13800000009");
		((EditText) form.findViewById(R.id.clearet_register_password)).setText("abcdef");
		form.findViewById(R.id.btn_register_submit).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Robolectric does not pass results between activities; the register screen's result code
		// and intent are handed to the login screen for the recorded request.
		shadowOf(mActivity).receiveResult(register, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		assertEquals("13800000009", text(mActivity, R.id.clearet_login_phone));
		// After registration the password is filled in too, unlike the phone-only refill after a
		// logout or a reset.
		assertEquals("abcdef", text(mActivity, R.id.clearet_login_password));
		// the new member signs in, to the chat server too, and is led through the first guide
		mActivity.findViewById(R.id.btn_login_submit).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("m13800000009", EMClient.getInstance().getCurrentUser());
		assertEquals(FirstGuideActivity.class.getName(),
				shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());

		mActivity.findViewById(R.id.tv_login_forget_password).performClick();
		Intent forget = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(ForgetPasswordActivity.class.getName(), forget.getComponent().getClassName());
		// The reset screen's result carries only the phone, so the password field stays empty.
		shadowOf(mActivity).receiveResult(forget, Activity.RESULT_OK, new Intent().putExtra(Constants.BUNDLE_MOBILE_NAME, "13800000008"));
		assertEquals("13800000008", text(mActivity, R.id.clearet_login_phone));
		assertEquals("", text(mActivity, R.id.clearet_login_password));
	}
}
