package com.valredor.yundimember.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.valredor.yundimember.R;
import com.valredor.yundimember.activity.ExtensionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CheckUpdateTest {

	private Activity mActivity;
	private TextView mVersionTv;

	@Before
	public void setUp() {
		mActivity = Robolectric.setupActivity(ExtensionActivity.class);
		mVersionTv = new TextView(mActivity);
	}

	private CheckUpdate checkWithInstalledVersion(String versionName) {
		shadowOf(mActivity.getPackageManager()).getInternalMutablePackageInfo(mActivity.getPackageName()).versionName = versionName;
		return new CheckUpdate(mActivity, mVersionTv);
	}

	@Test
	public void newerVersionShowsDialogAndNewIconAndConfirmDownloadsApk() {
		checkWithInstalledVersion("0.9.5").autoCheckUpdate();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_update_cancel).getVisibility());
		assertEquals("", mVersionTv.getText().toString());
		assertTrue(mVersionTv.getBackground() != null);

		dialog.findViewById(R.id.btn_update_confirm).performClick();
		Intent service = shadowOf(mActivity.getApplication()).getNextStartedService();
		assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
		assertTrue(service.getStringExtra("apkDownloadUrl").endsWith(".apk"));
	}

	@Test
	public void forcedUpdateHasNoCancel() {
		checkWithInstalledVersion("0.8.0").clickCheckUpdate();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.btn_update_cancel).getVisibility());
	}

	@Test
	public void sameVersionShowsVersionNameAndClickSaysLatest() {
		CheckUpdate checkUpdate = checkWithInstalledVersion("1.0.0");
		checkUpdate.autoCheckUpdate();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1.0.0", mVersionTv.getText().toString());
		checkUpdate.clickCheckUpdate();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(mActivity.getString(R.string.check_update_latest_version), ShadowToast.getTextOfLatestToast());
	}
}
