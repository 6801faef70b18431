// Replacement for the maker's SDK (server data kept on the device): the server's data lives in a JSON
// file in the app's files dir, seeded at first use from valredor_seed.json on the class path. This class
// holds that data and the helpers the answers are computed with; SCSDKOpenAPI extends it.
package com.valredor.sdk.api2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.valredor.sdk.constants.SCError;
import com.valredor.sdk.constants.SCNetUrl;
import com.valredor.sdk.constants.SCSuccess;
import com.valredor.sdk.model.SCDeviceModel;
import com.valredor.sdk.model.SCUpdateModel;
import com.valredor.sdk.openapi.SCEnum;
import com.valredor.sdk.openapi.SCResultInterface;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;

public class ValredorAPIImpl {
	private static final String DATA_FILE = "valredor_server.json";
	private static Context sContext;
	private static JSONObject sData;
	protected final Context mContext;

	protected ValredorAPIImpl(Context context) {
		mContext = context.getApplicationContext();
		// a new application (a new process, or a new test) reads its own files dir
		if (sContext != mContext) {
			sContext = mContext;
			sData = load();
		}
	}

	public static ValredorAPIImpl getInstance(Context context) {
		return new ValredorAPIImpl(context);
	}

	public void getSupportDeviceList(SCResultInterface r, SCEnum.STYLE_GETDATA style) {
		answer(r, models(rows("devices", null, null), SCDeviceModel.class), 0, null);
	}

	// "update" is "1" when the installed version is older than the latest, "forceUpdate" is "1" when it
	// is older than the oldest version still allowed to run.
	public void getUpdateInfo(SCUpdateModel request, SCResultInterface r, SCEnum.STYLE_GETDATA style) {
		JSONObject latest = sData.optJSONObject("update");
		String installed;
		try {
			installed = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			installed = request.getVersionName();
		}
		SCUpdateModel info = model(latest, SCUpdateModel.class);
		info.setUpdate(compareVersions(installed, info.getVersionName()) < 0 ? "1" : "0");
		info.setForceUpdate(compareVersions(installed, latest.optString("minVersionName")) < 0 ? "1" : "0");
		info.setAppUrl(SCNetUrl.SCURL_BASIS + info.getAppUrl());
		answer(r, info, 0, null);
	}

	private static int compareVersions(String a, String b) {
		String[] x = String.valueOf(a).split("\\."), y = String.valueOf(b).split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = versionPart(x, i) - versionPart(y, i);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static int versionPart(String[] parts, int i) {
		String s = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
		return s.isEmpty() ? 0 : Integer.parseInt(s);
	}

	private JSONObject load() {
		try {
			File file = new File(mContext.getFilesDir(), DATA_FILE);
			InputStream in = file.exists() ? new FileInputStream(file)
					: ValredorAPIImpl.class.getClassLoader().getResourceAsStream("valredor_seed.json");
			Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
			JSONObject data = new JSONObject(scanner.next());
			scanner.close();
			return data;
		} catch (Exception e) {
			throw new IllegalStateException("SDK data unreadable", e);
		}
	}

	protected void save() {
		try {
			FileOutputStream out = new FileOutputStream(new File(mContext.getFilesDir(), DATA_FILE));
			out.write(sData.toString().getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			throw new IllegalStateException("SDK data unwritable", e);
		}
	}

	// Posts the answer to the main thread: onSuccess (code 0) or onFailure (an error code), then onFinish.
	protected static void answer(final SCResultInterface r, final Object payload, final int code, final String message) {
		if (r == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				SCSuccess success = new SCSuccess(code == 0 ? SCSuccess.SUCCESS_CODE : 0, code == 0 ? "成功" : "");
				SCError error = new SCError(code, message);
				if (code == 0) {
					r.onSuccess(payload, success, error);
				} else {
					r.onFailure(success, error, new Exception(error.toString()));
				}
				r.onFinish(success, error);
			}
		});
	}

	// The rows of a table whose key equals value (all rows when key is null).
	protected static ArrayList<JSONObject> rows(String table, String key, String value) {
		ArrayList<JSONObject> list = list(sData.optJSONArray(table));
		for (Iterator<JSONObject> i = list.iterator(); key != null && i.hasNext();) {
			if (!i.next().optString(key).equals(value)) {
				i.remove();
			}
		}
		return list;
	}

	protected static JSONObject row(String table, String key, String value) {
		ArrayList<JSONObject> list = rows(table, key, value);
		return list.isEmpty() ? null : list.get(0);
	}

	protected static JSONArray table(String table) {
		if (sData.optJSONArray(table) == null) {
			put(sData, table, new JSONArray());
		}
		return sData.optJSONArray(table);
	}

	protected static ArrayList<JSONObject> newestFirst(ArrayList<JSONObject> list) {
		Collections.sort(list, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return b.optString("measureTime").compareTo(a.optString("measureTime"));
			}
		});
		return list;
	}

	private static ArrayList<JSONObject> list(JSONArray array) {
		ArrayList<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(array.optJSONObject(i));
		}
		return list;
	}

	protected static JSONObject put(JSONObject o, Object... keysAndValues) {
		try {
			for (int i = 0; i < keysAndValues.length; i += 2) {
				o.put((String) keysAndValues[i], keysAndValues[i + 1]);
			}
			return o;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// A model from a row: each String field takes the same-named value, a List field the nested rows.
	protected static <T> T model(JSONObject o, Class<T> c) {
		try {
			T m = c.newInstance();
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) || !o.has(f.getName())) {
					continue;
				}
				f.setAccessible(true);
				if (f.getType() == String.class) {
					f.set(m, o.getString(f.getName()));
				} else {
					Class<?> item = (Class<?>) ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0];
					f.set(m, models(list(o.getJSONArray(f.getName())), item));
				}
			}
			return m;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	protected static <T> ArrayList<T> models(List<JSONObject> rows, Class<T> c) {
		ArrayList<T> list = new ArrayList<T>();
		for (JSONObject o : rows) {
			list.add(model(o, c));
		}
		return list;
	}

	// A row from a model's non-null String fields.
	protected static JSONObject json(Object m) {
		JSONObject o = new JSONObject();
		try {
			for (Field f : m.getClass().getDeclaredFields()) {
				f.setAccessible(true);
				if (!Modifier.isStatic(f.getModifiers()) && f.get(m) != null) {
					put(o, f.getName(), f.get(m));
				}
			}
			return o;
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
