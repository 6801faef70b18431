/*
 * Robolectric tests of CheckUpdate against the update data the build's SDK returns, varying only
 * the installed version name. The three cases show the expected outcomes: 1.0.0 counts as the
 * latest version, 0.9.5 as an optional update and 0.8.0 as a forced one. For the optional update,
 * the test follows the whole path: update dialog, DownloadService started with the APK link, the
 * download served by a local HTTP server, and an install intent whose content URI yields the
 * served bytes.
 */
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

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.valredor.sdk.constants.SCNetUrl;
import com.valredor.yundimember.R;
import com.valredor.yundimember.activity.ExtensionActivity;
import com.valredor.yundimember.common.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class CheckUpdateTest {

	private Activity mActivity;
	private TextView mVersionTv;

	@Before
	public void setUp() {
		mActivity = Robolectric.setupActivity(ExtensionActivity.class);
		// The TextView is never attached to a layout; CheckUpdate writes the installed version
		// name or the new-version background into it, and the tests read it back.
		mVersionTv = new TextView(mActivity);
	}

	private CheckUpdate checkWithInstalledVersion(String versionName) {
		// Overwrites the versionName in the shadow package manager's record so that CheckUpdate
		// reads this value as the installed version; it must run before CheckUpdate is
		// constructed.
		shadowOf(mActivity.getPackageManager()).getInternalMutablePackageInfo(mActivity.getPackageName()).versionName = versionName;
		return new CheckUpdate(mActivity, mVersionTv);
	}

	@Test
	public void newerVersionShowsDialogAndNewIconAndConfirmDownloadsApk() throws IOException {
		checkWithInstalledVersion("0.9.5").autoCheckUpdate();
		// The check's result is delivered on the main looper, so nothing is shown until the looper
		// is drained.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_update_cancel).getVisibility());
		// When a newer version exists, the version text is cleared and a background is set in its
		// place.
		assertEquals("", mVersionTv.getText().toString());
		assertTrue(mVersionTv.getBackground() != null);

		dialog.findViewById(R.id.btn_update_confirm).performClick();
		Intent service = shadowOf(mActivity.getApplication()).getNextStartedService();
		assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
		assertTrue(service.getStringExtra(Constants.APK_DOWNLOAD_URL).endsWith(".apk"));

		final byte[] apk = "PK-new-version".getBytes("UTF-8");
		// Port 0 lets the system pick a free port, which is then read back through
		// getAddress().getPort() when the URL is rewritten.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				exchange.sendResponseHeaders(200, apk.length);
				exchange.getResponseBody().write(apk);
				exchange.close();
			}
		});
		server.start();
		// Replaces the SDK base URL with the local server, so the service downloads the fixed
		// bytes instead of a real APK.
		service.putExtra(Constants.APK_DOWNLOAD_URL, service.getStringExtra(Constants.APK_DOWNLOAD_URL)
				.replace(SCNetUrl.SCURL_BASIS, "http://127.0.0.1:" + server.getAddress().getPort()));
		try {
			// onHandleIntent is called directly, so the whole download runs synchronously on the
			// test thread before the install intent is inspected.
			Robolectric.buildIntentService(DownloadService.class, service).create().get().onHandleIntent(service);
		} finally {
			// Stops the server in finally, so the port is released even if the download throws.
			server.stop(0);
		}
		Intent install = shadowOf(mActivity.getApplication()).getNextStartedActivity();
		assertEquals("content", install.getData().getScheme());
		assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		InputStream in = mActivity.getContentResolver().openInputStream(install.getData());
		byte[] read = new byte[64];
		// A 64-byte buffer holds the 14 served bytes in one read; the content the install URI
		// points to must equal what the server sent.
		assertEquals(new String(apk, "UTF-8"), new String(read, 0, in.read(read), "UTF-8"));
		in.close();
	}

	@Test
	public void forcedUpdateHasNoCancel() {
		// Uses the manual check path; at 0.8.0 the dialog has to come up without a cancel button.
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
		// A manual check at the latest version must raise the latest-version toast.
		checkUpdate.clickCheckUpdate();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(mActivity.getString(R.string.check_update_latest_version), ShadowToast.getTextOfLatestToast());
	}
}
