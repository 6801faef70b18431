// Replacement for the maker's SDK (server data kept on the device): the requests the app makes, each
// answered from the data ValredorAPIImpl keeps. The logged-in user and the users fetched since are kept
// (serialized) in the SharedPreferences "valredor_sdk_session" that com.valredor.util.Utils reads.
package com.valredor.sdk.openapi;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ImageView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.valredor.sdk.api2.ValredorAPIImpl;
import com.valredor.sdk.constants.SCNetUrl;
import com.valredor.sdk.model.SCBMIModel;
import com.valredor.sdk.model.SCBloodGlucoseModel;
import com.valredor.sdk.model.SCBloodPressureModel;
import com.valredor.sdk.model.SCBoundDeviceModel;
import com.valredor.sdk.model.SCCompanyModel;
import com.valredor.sdk.model.SCDrugModel;
import com.valredor.sdk.model.SCEaseModel;
import com.valredor.sdk.model.SCExtensionModel;
import com.valredor.sdk.model.SCStaffModel;
import com.valredor.sdk.model.SCUserModel;
import com.valredor.util.SCLog;
import com.valredor.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

public class SCSDKOpenAPI extends ValredorAPIImpl {
	// the profile fields whose filled share is the user's data integrity
	private static final String[] PROFILE_FIELDS = {"nickName", "avatar", "gender", "birth", "height"};

	private SCSDKOpenAPI(Context context) {
		super(context);
	}

	public static SCSDKOpenAPI getInstance(Context context) {
		return new SCSDKOpenAPI(context);
	}

	public void registerApp(String appId, String appPlatform) {
		if (row("apps", "appId", appId) == null) {
			table("apps").put(put(new JSONObject(), "appId", appId, "appPlatform", appPlatform));
			save();
		}
	}

	public void userLogin(String mobile, String password, String appKey, SCResultInterface r) {
		JSONObject user = row("users", "phone", mobile);
		if (user == null) {
			answer(r, null, 302, "该手机号未注册");
		} else if (!user.optString("password").equals(password)) {
			answer(r, null, 303, "密码错误");
		} else {
			session().edit().putString("userId", user.optString("userId")).commit();
			answer(r, remember(model(user, SCUserModel.class)), 0, null);
		}
	}

	public void userLogout(SCResultInterface r) {
		session().edit().clear().commit();
		answer(r, null, 0, null);
	}

	public void userRegister(String mobile, String password, SCResultInterface r) {
		if (row("users", "phone", mobile) != null) {
			answer(r, null, 304, "该手机号已注册");
			return;
		}
		int lastId = 1000;
		for (JSONObject user : rows("users", null, null)) {
			lastId = Math.max(lastId, Integer.parseInt(user.optString("userId", "0")));
		}
		JSONObject user = put(new JSONObject(), "userId", String.valueOf(lastId + 1), "phone", mobile,
				"password", password, "account", mobile, "userType", "1", "avatar", "",
				"easeUser", "m" + mobile, "easePwd", password, "firstLogin", "0", "dataIntegrity", "0.0");
		table("users").put(user);
		save();
		try {
			// the server registers the member's chat account as well
			EMClient.getInstance().createAccount("m" + mobile, password);
		} catch (HyphenateException e) {
			SCLog.sysout(e);
		}
		answer(r, model(user, SCUserModel.class), 0, null);
	}

	public void userResetPassword(String mobile, String newPassword, SCResultInterface r) {
		JSONObject user = row("users", "phone", mobile);
		if (user == null) {
			answer(r, null, 302, "该手机号未注册");
			return;
		}
		put(user, "password", newPassword);
		save();
		answer(r, mobile, 0, null);
	}

	public void getUserInfo(SCResultInterface r, String userId, SCEnum.STYLE_GETDATA style) {
		JSONObject user = row("users", "userId", userId);
		if (user == null) {
			answer(r, null, 305, "用户不存在");
		} else {
			answer(r, remember(model(user, SCUserModel.class)), 0, null);
		}
	}

	// Saves the non-null fields, follows the service organisation's code to its id, marks the profile
	// as submitted and recomputes the data integrity.
	public void userInfoModify(SCUserModel model, SCResultInterface r, SCEnum.STYLE_GETDATA style) {
		JSONObject user = model == null ? null : row("users", "userId", model.getUserId());
		if (user == null) {
			answer(r, null, 305, "用户不存在");
			return;
		}
		JSONObject changes = json(model);
		for (Iterator<String> keys = changes.keys(); keys.hasNext();) {
			String key = keys.next();
			put(user, key, changes.opt(key));
		}
		JSONObject company = row("companies", "comCode", user.optString("serviceComCode"));
		if (company != null) {
			put(user, "companyId", company.optString("companyId"));
		}
		int filled = 0;
		for (String field : PROFILE_FIELDS) {
			filled += user.optString(field).isEmpty() ? 0 : 1;
		}
		put(user, "firstLogin", "1", "dataIntegrity", String.valueOf((float) filled / PROFILE_FIELDS.length));
		save();
		answer(r, remember(model(user, SCUserModel.class)), 0, null);
	}

	// The user first, then the users linked to them.
	public void getFamilyCareList(SCResultInterface r, String userId, SCEnum.STYLE_GETDATA style) {
		JSONObject self = row("users", "userId", userId);
		if (self == null) {
			answer(r, null, 305, "用户不存在");
			return;
		}
		ArrayList<SCUserModel> users = new ArrayList<SCUserModel>();
		users.add(remember(model(self, SCUserModel.class)));
		for (JSONObject link : rows("family", "userId", userId)) {
			JSONObject cared = row("users", "userId", link.optString("bondUserId"));
			if (cared != null && cared != self) {
				users.add(remember(model(cared, SCUserModel.class)));
			}
		}
		answer(r, users, 0, null);
	}

	public void getStaffInfo(SCResultInterface r, String staffId, SCEnum.STYLE_GETDATA style) {
		JSONObject staff = row("staff", "userId", staffId);
		if (staff == null) {
			answer(r, null, 306, "服务人员不存在");
		} else {
			answer(r, model(staff, SCStaffModel.class), 0, null);
		}
	}

	// Chat profiles of the named chat accounts: members from their accounts, others from "ease".
	public void getEaseData(String easeUsers, SCResultInterface r, SCEnum.STYLE_GETDATA style) {
		ArrayList<SCEaseModel> profiles = new ArrayList<SCEaseModel>();
		for (String easeUser : String.valueOf(easeUsers).split(",")) {
			JSONObject o = row("users", "easeUser", easeUser.trim());
			o = o == null ? row("ease", "easeUser", easeUser.trim()) : o;
			if (o != null) {
				// the name of the member's service organisation goes with the profile
				JSONObject company = row("companies", "comCode", o.optString("serviceComCode"));
				put(o, "serviceComName", company == null ? "" : company.optString("comCName"));
				profiles.add(model(o, SCEaseModel.class));
			}
		}
		answer(r, profiles, 0, null);
	}

	public void searchUserByPhone(String phone, SCResultInterface r) {
		JSONObject user = row("users", "phone", phone);
		if (user == null) {
			answer(r, null, 305, "用户不存在");
		} else {
			answer(r, model(user, SCEaseModel.class), 0, null);
		}
	}

	public void getExtension(SCUserModel user, SCResultInterface r, SCEnum.STYLE_GETDATA style) {
		answer(r, models(rows("extensions", null, null), SCExtensionModel.class), 0, null);
	}

	// No drug records are kept: a known user gets an empty page.
	public void getUserDrugData(SCUserModel user, SCResultInterface r, SCEnum.STYLE_GETDATA style, int page, int pageSize) {
		if (user == null || row("users", "userId", user.getUserId()) == null) {
			answer(r, null, 305, "用户不存在");
		} else {
			answer(r, models(rows("drugs", "userId", user.getUserId()), SCDrugModel.class), 0, null);
		}
	}

	public void getCompanyList(SCResultInterface r, SCEnum.STYLE_GETDATA style) {
		ArrayList<SCCompanyModel> companies = new ArrayList<SCCompanyModel>();
		for (JSONObject o : rows("companies", null, null)) {
			companies.add(company(o));
		}
		answer(r, companies, 0, null);
	}

	public void getCompanyInfo(SCResultInterface r, String companyId, SCEnum.STYLE_GETDATA style) {
		JSONObject o = row("companies", "companyId", companyId);
		if (o == null) {
			answer(r, null, 307, "机构不存在");
		} else {
			answer(r, company(o), 0, null);
		}
	}

	private static SCCompanyModel company(JSONObject o) {
		SCCompanyModel company = model(o, SCCompanyModel.class);
		company.setWebsiteUrl(SCNetUrl.SCURL_BASIS + o.optString("websiteUrl"));
		return company;
	}

	// A user keeps one bound device per device type: binding replaces the earlier one of that type.
	public void addBoundDeviceData(SCBoundDeviceModel device, SCResultInterface r, SCEnum.STYLE_GETDATA style) {
		if (row("users", "userId", device.getUserId()) == null) {
			answer(r, null, 305, "用户不存在");
			return;
		}
		JSONArray bound = table("bound");
		for (int i = bound.length() - 1; i >= 0; i--) {
			JSONObject o = bound.optJSONObject(i);
			if (o.optString("userId").equals(device.getUserId()) && o.optString("deviceType").equals(device.getDeviceType())) {
				bound.remove(i);
			}
		}
		bound.put(json(device));
		save();
		answer(r, device, 0, null);
	}

	public void getBoundDeviceList(SCResultInterface r, String userId, SCEnum.STYLE_GETDATA style) {
		answer(r, models(rows("bound", "userId", userId), SCBoundDeviceModel.class), 0, null);
	}

	public void getBGData(SCResultInterface r, String userId, SCEnum.STYLE_GETDATA style) {
		answer(r, models(newestFirst(rows("bg", "userId", userId)), SCBloodGlucoseModel.class), 0, null);
	}

	public void getBPData(SCResultInterface r, String userId, SCEnum.STYLE_GETDATA style) {
		answer(r, models(newestFirst(rows("bp", "userId", userId)), SCBloodPressureModel.class), 0, null);
	}

	public void getBMIData(SCResultInterface r, String userId, SCEnum.STYLE_GETDATA style) {
		answer(r, models(newestFirst(rows("bmi", "userId", userId)), SCBMIModel.class), 0, null);
	}

	public void addBGData(SCBloodGlucoseModel reading, SCResultInterface r) {
		addReading("bg", reading, reading.getUserId(), r);
	}

	public void addBPData(SCBloodPressureModel reading, SCResultInterface r) {
		addReading("bp", reading, reading.getUserId(), r);
	}

	public void addBMIData(SCBMIModel reading, SCResultInterface r) {
		addReading("bmi", reading, reading.getUserId(), r);
	}

	private void addReading(String table, Object reading, String userId, SCResultInterface r) {
		if (row("users", "userId", userId) == null) {
			answer(r, null, 305, "用户不存在");
			return;
		}
		table(table).put(json(reading));
		save();
		answer(r, reading, 0, null);
	}

	public void addFeedback(String userId, String content, SCResultInterface r) {
		if (Utils.isEmpty(content)) {
			answer(r, null, 308, "反馈内容为空");
			return;
		}
		table("feedback").put(put(new JSONObject(), "userId", userId, "content", content,
				"time", String.valueOf(System.currentTimeMillis())));
		save();
		answer(r, null, 0, null);
	}

	public void imageLoader(String url, ImageView view, ImageLoadingListener listener) {
		imageLoader(url, view, null, listener);
	}

	// An empty url leaves the view's current image; the app initialises the ImageLoader at start.
	public void imageLoader(String url, ImageView view, DisplayImageOptions options, ImageLoadingListener listener) {
		if (Utils.isEmpty(url)) {
			return;
		}
		ImageLoader.getInstance().displayImage(url, view, options, listener);
	}

	private SharedPreferences session() {
		return mContext.getSharedPreferences("valredor_sdk_session", Context.MODE_PRIVATE);
	}

	// Keeps a fetched user for Utils ("user_<id>"), and as the logged-in user when it is that one.
	private SCUserModel remember(SCUserModel user) {
		Utils.save(mContext, "valredor_sdk_session", "user_" + user.getUserId(), user);
		if (user.getUserId().equals(session().getString("userId", null))) {
			Utils.save(mContext, "valredor_sdk_session", "user", user);
		}
		return user;
	}
}
