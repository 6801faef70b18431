// Replacement for the maker's SDK (server data kept on the device): its helpers. The logged-in user and
// the users fetched since are the ones SCSDKOpenAPI keeps in "valredor_sdk_session"; the family-care
// choice (maps with userId, bondUserId, name) is kept in "valredor_family_care".
package com.valredor.util;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Base64;

import com.valredor.sdk.model.SCUserModel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class Utils {
	private static final String SESSION = "valredor_sdk_session";
	private static final String FAMILY_CARE = "valredor_family_care";

	public static SCUserModel getUserInfo(Context context) {
		return (SCUserModel) load(context, SESSION, "user");
	}

	// The user the logged-in user has chosen to care for (once fetched through the SDK), else the user.
	public static SCUserModel getUserCareUserInfo(Context context) {
		SCUserModel user = getUserInfo(context);
		for (HashMap<String, Object> care : getFamilyCareHashMapFromShared(context)) {
			if (user != null && user.getUserId().equals(care.get("userId")) && care.get("bondUserId") != null) {
				SCUserModel cared = (SCUserModel) load(context, SESSION, "user_" + care.get("bondUserId"));
				return cared == null ? user : cared;
			}
		}
		return user;
	}

	@SuppressWarnings("unchecked")
	public static List<HashMap<String, Object>> getFamilyCareHashMapFromShared(Context context) {
		Object list = load(context, FAMILY_CARE, "family_care");
		return list == null ? new ArrayList<HashMap<String, Object>>() : (List<HashMap<String, Object>>) list;
	}

	public static void saveFamilyCareHashMapToShared(Context context, List<HashMap<String, Object>> list) {
		save(context, FAMILY_CARE, "family_care", new ArrayList<HashMap<String, Object>>(list));
	}

	/** Keeps a value (serialized, Base64) under key in the SharedPreferences file; load reads it back. */
	public static void save(Context context, String file, String key, Serializable value) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(value);
			out.close();
			context.getSharedPreferences(file, Context.MODE_PRIVATE).edit()
					.putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).commit();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static Object load(Context context, String file, String key) {
		String value = context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null);
		if (value == null) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(value, Base64.NO_WRAP)));
			Object o = in.readObject();
			in.close();
			return o;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static boolean isHaveEase(Context context) {
		SCUserModel user = getUserInfo(context);
		return user != null && !isEmpty(user.getEaseUser()) && !isEmpty(user.getEasePwd());
	}

	public static boolean isNetWorkConnected(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isMobilePhoneNumberLoose(String phone) {
		return phone != null && phone.matches("1\\d{10}");
	}

	public static String getLimitSubstring(String s, int length) {
		return s == null ? "" : s.substring(0, Math.min(length, s.length()));
	}

	// Rewrites a date string from one pattern to another; a string that does not fit comes back as it is.
	public static String StringPattern(String date, String fromPattern, String toPattern) {
		try {
			return new SimpleDateFormat(toPattern, Locale.getDefault())
					.format(new SimpleDateFormat(fromPattern, Locale.getDefault()).parse(date));
		} catch (Exception e) {
			return date == null ? "" : date;
		}
	}

	public static String generateIds(List<String> ids) {
		return TextUtils.join(",", ids);
	}

	// The class name of the top activity of this app's task ("" when the system tells none).
	@SuppressWarnings("deprecation")
	public static String getTopActivity(Context context) {
		List<ActivityManager.RunningTaskInfo> tasks = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
		return tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null ? "" : tasks.get(0).topActivity.getClassName();
	}

	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
