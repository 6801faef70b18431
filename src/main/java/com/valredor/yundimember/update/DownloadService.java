/*
 * Downloads an update APK from the URL in the APK_DOWNLOAD_URL extra into the app's files
 * directory, then opens the system installer on it. IntentService handles each request on a worker
 * thread, so the blocking network read stays off the main thread. Queued requests run one at a
 * time, and each overwrites update.apk.
 */
package com.valredor.yundimember.update;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.valredor.yundimember.common.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * 下载新版本安装包（extra apkDownloadUrl）到应用文件目录，完成后打开系统安装界面：
 * 安装包经 FileProvider 以 content URI 交给安装程序，并授予读取权限。
 */
public class DownloadService extends IntentService {

	private static final String TAG = "DownloadService";

	public DownloadService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String apkUrl = intent == null ? null : intent.getStringExtra(Constants.APK_DOWNLOAD_URL);
		// A null intent or a missing URL ends the request without touching the file.
		if (apkUrl == null) {
			return;
		}
		File apkFile = new File(getFilesDir(), "update.apk");
		try {
			InputStream in = new URL(apkUrl).openStream();
			OutputStream out = new FileOutputStream(apkFile);
			byte[] buffer = new byte[8192];
			int length;
			// Copies 8 KB at a time until read returns -1 at end of stream.
			while ((length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
			out.close();
			in.close();
		} catch (Exception e) {
			Log.e(TAG, "download failed: " + apkUrl, e);
			return;
		}
		Intent installIntent = new Intent(Intent.ACTION_VIEW);
		// The authority must match a FileProvider declared as the package name plus .fileprovider.
		// getUriForFile throws if that provider's paths do not cover the files directory.
		installIntent.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apkFile),
				"application/vnd.android.package-archive");
		// NEW_TASK is needed to start an activity from a service, and the read grant lets the
		// installer open the content URI.
		installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(installIntent);
	}
}
