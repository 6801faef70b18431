/*
 * The member app's home screen. It hosts five fragments behind a bottom radio group (home, group
 * chat, and a glucose, pressure or BMI measurement page) and a navigation drawer showing the
 * user's avatar, nick name, data-integrity percentage and account links. onCreate does one of two
 * things. If the intent carries a conflict or account-removed extra, it only shows that dialog.
 * Otherwise it registers chat-SDK listeners and broadcast receivers, builds the fragments and the
 * drawer, and starts asynchronous server fetches, reminders and push tags. Most chat events end in
 * a broadcast of the shared mIntent with a fragmenttype or fragmenterrortype extra that the group
 * screen reacts to. Logout runs in three steps, server logout, then push-alias reset and chat
 * logout, and then it opens LoginActivity.
 */
package com.valredor.yundimember.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMContactListener;
import com.hyphenate.EMGroupChangeListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.hyphenate.util.EMLog;
import com.hyphenate.util.HanziToPinyin;
import com.valredor.hyphenate.chatui.DemoHelper;
import com.valredor.hyphenate.chatui.db.InviteMessgeDao;
import com.valredor.hyphenate.chatui.db.UserDao;
import com.valredor.hyphenate.chatui.domain.InviteMessage;
import com.valredor.hyphenate.chatui.ui.ChatActivity;
import com.valredor.hyphenate.chatui.ui.GroupsActivity;
import com.valredor.sdk.constants.SCError;
import com.valredor.sdk.constants.SCNetUrl;
import com.valredor.sdk.constants.SCSuccess;
import com.valredor.sdk.model.SCEaseModel;
import com.valredor.sdk.model.SCExtensionModel;
import com.valredor.sdk.model.SCStaffModel;
import com.valredor.sdk.model.SCUserModel;
import com.valredor.sdk.openapi.SCEnum;
import com.valredor.sdk.openapi.SCResultInterface;
import com.valredor.sdk.openapi.SCSDKOpenAPI;
import com.valredor.util.SCLog;
import com.valredor.util.Utils;
import com.valredor.yundimember.R;
import com.valredor.yundimember.YunDiApplication;
import com.valredor.yundimember.activity.group.GroupFragment;
import com.valredor.yundimember.activity.myhealth.bloodglucose.MyUserBGFragmentWithNewBT;
import com.valredor.yundimember.activity.myhealth.bloodpressure.MyUserBPFragmentWithNewBT;
import com.valredor.yundimember.activity.myhealth.bmi.MyUserBmiWithQNApiFragment;
import com.valredor.yundimember.activity.myhealthservice.MyHomePageFragment;
import com.valredor.yundimember.activity.usercenter.UserCenterClauseInfoActivity;
import com.valredor.yundimember.activity.usercenter.UserCenterFamilyCareActivity;
import com.valredor.yundimember.activity.usercenter.UserCenterFeedbackActivity;
import com.valredor.yundimember.activity.usercenter.UserCenterInfoActivity;
import com.valredor.yundimember.activity.usercenter.UserCenterUseHelpInfoActivity;
import com.valredor.yundimember.activity.usercenter.mydevice.MyDeviceActivity;
import com.valredor.yundimember.activity.widget.CircleImageView;
import com.valredor.yundimember.alarm.ReminderManage;
import com.valredor.yundimember.common.Constants;
import com.valredor.yundimember.update.CheckUpdate;
import com.umeng.analytics.MobclickAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Implements the three listener interfaces so that the bottom radio group, the drawer buttons and
 * the NavigationView items all route into methods of this activity.
 */
public class MainActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener, View.OnClickListener,
		NavigationView.OnNavigationItemSelectedListener {
	private static final String TAG = MainActivity.class.getSimpleName();
	/**
	 * The fragment now shown in the content container. It starts as an empty placeholder Fragment,
	 * so the first hide or remove in addFragmentStack or replaceFragmentStack has a non-null
	 * target.
	 */
	private Fragment mContent;
	/**
	 * Its order defines the indices passed to addFragmentStack and replaceFragmentStack: 0 home, 1
	 * group, 2 glucose, 3 pressure, 4 BMI.
	 */
	private List<Fragment> mFragmentLists;
	private MyHomePageFragment mMyHomePageFragment;
	private GroupFragment mGroupFragment;
	private MyUserBGFragmentWithNewBT mMyUserBGFragment;
	private MyUserBPFragmentWithNewBT mMyUserBPFragment;
	private MyUserBmiWithQNApiFragment mMyUserBmiFragment;
	private FragmentManager mFragmentManager;
	private RadioGroup mMainBottomRadioGroup;
	private RadioButton mMainMyHomeRadioBtn, mMainHealthRadioBtn,
			mMainGroupRadioBtn;
	/**
	 * Schedules measurement reminders in onCreate, and is rebuilt on drawer logout to remove them
	 * all.
	 */
	private ReminderManage mReminderManage;
	private View mParentView;
	private View mMainFragmentContentLayout;
	private DrawerLayout mDrawerLayout;
	private CircleImageView mCrIvAvatar;
	private ProgressBar mDataIntegrityProgressBar;
	private TextView mDataIntegrityTv;
	private String mDataIntegrity;
	private TextView mTvName;
	private TextView mTvVersion;
	private LinearLayout userInfoLayout;
	private LinearLayout familyCareLayout;
	private LinearLayout versionLayout;
	private RelativeLayout mFamilyCareRlly;
	private Button mUserInfoItem;
	private Button mDevice, mService, mFeedback, mUseHelp, mVerion, mLogout;
	private TextView mBtnFamilyCareNameInfo;
	/**
	 * Family-care entries read back from shared preferences by familyCareUserName. Each map is
	 * looked up by the keys "userId", "name" and "bondUserId".
	 */
	private List<HashMap<String, Object>> mFamilyCareDataMapList = new ArrayList<HashMap<String, Object>>();
	private Map<String, Object> mCareUserMap;
	private String mUserId;
	private String mBondUserId;
	private String mFamilyCareName;
	/**
	 * Toggles the drawer when the RECEIVER_SHOW_NAVIGATION_MENU broadcast arrives. It is
	 * registered only on the full setup path of onCreate.
	 */
	private ShowNavigationMenuReceiver mShowNavigationMenuReceiver = new ShowNavigationMenuReceiver();
	/**
	 * Set once the conflict dialog has been shown. onSaveInstanceState stores it, so that a
	 * recreated activity goes straight to login instead of rebuilding the home screen.
	 */
	public boolean isConflict = false;
	/**
	 * Registered for the "HXMessageReceriver" action, which this class itself sends after new
	 * messages and friend invites, so that the unread badge is recomputed.
	 */
	HXMessageReceriver mHXMessageReceriver = new HXMessageReceriver();
	/**
	 * Back-press window in milliseconds; a second back press within it closes every activity.
	 */
	private long mWaitTime = 2000;
	/**
	 * Time of the last back press that showed the exit toast. It starts at 0, so the first press
	 * always shows the toast.
	 */
	private long mTouchTime = 0;
	/**
	 * A single Intent reused for every broadcast this class sends. Extras persist between sends,
	 * so a later broadcast still carries keys that an earlier one set, unless they are
	 * overwritten.
	 */
	private Intent mIntent = new Intent();
	private boolean mIsLogin = false;
	/**
	 * mScUserModel is re-read from Utils in several listener callbacks before use.
	 * mLocalScUserModel is read once in onCreate and feeds the reminders and the push setup.
	 */
	private SCUserModel mScUserModel, mLocalScUserModel;
	private String mUserName;
	private List<SCExtensionModel> scExtensionModels = new ArrayList<SCExtensionModel>();
	private SCExtensionModel mCurrentExtensionModel;
	private NavigationView navigationView;
	private NewMessageBroadcastReceiver msgReceiver;
	private CheckUpdate mCheckUpdate;
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";

	private String mEasePwd, mEaseUser;
	private SCEaseModel mScEaseModel;
	private List<SCEaseModel> mScEaseModels1;
	protected List<SCEaseModel> mScEaseModels;
	private AlertDialog.Builder conflictBuilder;
	private AlertDialog conflictDialog;
	private AlertDialog.Builder accountRemovedBuilder;
	/**
	 * Volatile because it is checked both on the main thread and before the conflict dialog is
	 * posted from the connection listener, so that repeated conflict events do not stack dialogs.
	 */
	private volatile boolean isConflictDialogShow;
	private boolean isAccountRemovedDialogShow;

	private List<String> mScEaseModels2 = new ArrayList<String>();
	private Bundle bundle1 = new Bundle();
	/**
	 * Becomes true once the account-removed dialog is shown. onSaveInstanceState stores it under
	 * ACCOUNT_REMOVED for the restore check in onCreate.
	 */
	private boolean isCurrentAccountRemoved = false;

	/**
	 * Exposes whether the account-removed dialog has been shown in this instance.
	 */
	public boolean getCurrentAccountRemoved() {
		return isCurrentAccountRemoved;
	}

	private Map<String, EaseUser> userlist = new HashMap<String, EaseUser>();
	private IntentFilter mFilter;


	/**
	 * Index of the last fragment passed to addFragmentStack or replaceFragmentStack.
	 * NewMessageBroadcastReceiver reads it to decide whether to send a chat-history refresh.
	 */
	private int mPreCheckPosition;


	/**
	 * First step of a two-request chain. It receives the staff model of the user's service person,
	 * then requests that staff member's chat profile from the server. mGetEaseInfoResultInterface
	 * handles that profile.
	 */
	private SCResultInterface scGetStaffResultInterface = new SCResultInterface() {
		@Override
		public <T> void onSuccess(T t, SCSuccess scsuccess, SCError scerror) {
			// A payload of any other type leaves this freshly built empty model in place, and the
			// follow-up getEaseData request still runs with whatever getEaseUser returns for it.
			SCStaffModel scStaffModel = new SCStaffModel();
			if ((t != null) && t.getClass().equals(SCStaffModel.class)) {
				scStaffModel = (SCStaffModel) t;
			}
			if (null != scStaffModel) {
				Log.e(TAG,
						"get current staff model successfully!"
								+ scStaffModel.toString());
				SCSDKOpenAPI.getInstance(MainActivity.this).getEaseData(scStaffModel.getEaseUser(),
						mGetEaseInfoResultInterface, SCEnum.STYLE_GETDATA.SERVERONLY);
			}

		}

		@Override
		public void onFinish(SCSuccess scsuccess, SCError scerror) {
		}

		@Override
		public void onFailure(SCSuccess scsuccess, SCError scerror,
				Throwable throwable) {

		}

		@Override
		public void onCancle(SCSuccess scsuccess, SCError scerror) {
		}
	};

	/**
	 * Turns the staff member's chat profile into an EaseUser. It saves the user to the local
	 * contact database when the user is not yet known, merges the user into the application's
	 * contact map and asks the contact list to refresh.
	 */
	private SCResultInterface mGetEaseInfoResultInterface = new SCResultInterface() {
		@SuppressWarnings("unchecked")
		@Override
		public <T> void onSuccess(T t, SCSuccess scsuccess, SCError scerror) {
			// Only a success code of 3000 with a non-empty ArrayList payload is handled. Only the
			// first model is used, and each null field is stored as "" so later string use cannot
			// hit null.
			if (Constants.SUCCESS == scsuccess.getSuccessCode() && (t != null)
					&& t.getClass().equals(ArrayList.class) && !((List<?>) t).isEmpty()) {
				mScEaseModels = (List<SCEaseModel>) t;
				// The application's contact map, keyed by chat user name. It is used both to test
				// for an existing contact and as the target of putAll below.
				Map<String, EaseUser> localUsers = YunDiApplication.getInstance().getContactList();
				Map<String, EaseUser> toAddUsers = new HashMap<String, EaseUser>();
				String easeuser = "";
				EaseUser user = new EaseUser();
				if (mScEaseModels != null && mScEaseModels.size() >= 0) {
					mScEaseModel = mScEaseModels.get(0);
					String account = (mScEaseModel.getAccount() == null) ? ""
							: mScEaseModel.getAccount();
					user.setAccount(account);
					String userid = (mScEaseModel.getUserId() == null) ? ""
							: mScEaseModel.getUserId();
					user.setUserId(userid);
					String avatar = (mScEaseModel.getAvatar() == null) ? ""
							: mScEaseModel.getAvatar();
					user.setAvatar(avatar);
					String usertype = (mScEaseModel.getUserType() == null) ? ""
							: mScEaseModel.getUserType();
					user.setUserType(usertype);
					easeuser = (mScEaseModel.getEaseUser() == null) ? ""
							: mScEaseModel.getEaseUser();
					user.setEaseUser(easeuser);
					String name = (mScEaseModel.getName() == null) ? ""
							: mScEaseModel.getName();
					user.setName(name);
					String gender = (mScEaseModel.getGender() == null) ? ""
							: mScEaseModel.getGender();
					user.setGender(gender);
					String ecgDiseaseType = (mScEaseModel.getEcgDiseaseType() == null) ? ""
							: mScEaseModel.getEcgDiseaseType();
					user.setEcgDiseaseType(ecgDiseaseType);
					String pressureDiseaseType = (mScEaseModel.getPressureDiseaseType() == null) ? ""
							: mScEaseModel.getPressureDiseaseType();
					user.setPressureDiseaseType(pressureDiseaseType);
					String glucoseDiseaseType = (mScEaseModel.getGlucoseDiseaseType() == null) ? ""
							: mScEaseModel.getGlucoseDiseaseType();
					user.setGlucoseDiseaseType(glucoseDiseaseType);
					String birth = (mScEaseModel.getBirth() == null) ? ""
							: mScEaseModel.getBirth();
					user.setBirth(birth);
					user.setNick(mScEaseModel.getNickName() == null ? ""
							: mScEaseModel.getNickName());
					user.setUsername(easeuser);
					// Sets the sort header letter from the profile name, falling back to the nick
					// or user name rules in setUserHearder.
					setUserHearder(name, user);
				}
				// Only a previously unknown user is written to the database. The in-memory map is
				// updated either way, and an existing entry under the same key is replaced.
				if (!localUsers.containsKey(easeuser)) {
					userDao.saveContact(user);
				}
				toAddUsers.put(easeuser, user);
				localUsers.putAll(toAddUsers);
				// Every contact-list refresh broadcast in this class is guarded the same way: the
				// group fragment must exist and Utils.isHaveEase must report chat as available.
				if ((mGroupFragment != null)
						&& Utils.isHaveEase(getApplicationContext())) {
					mIntent.setAction("EaseUserListChangeReceiver");
					mIntent.putExtra("fragmenttype", "contactListFragment");
					sendBroadcast(mIntent);
				}
			}
		}

		@Override
		public void onFinish(SCSuccess scsuccess, SCError scerror) {
		}

		@Override
		public void onFailure(SCSuccess scsuccess, SCError scerror,
				Throwable throwable) {
			SCLog.e(TAG, scerror == null ? "" : scerror.toString());
		}

		@Override
		public void onCancle(SCSuccess scsuccess, SCError scerror) {
		}
	};

	/**
	 * Reads the service person id from the care-user info stored by Utils and starts the
	 * staff-to-chat-profile chain, always from the server.
	 */
	private void getCurrentUserBelongStaffInfo() {
		SCSDKOpenAPI
				.getInstance(this)
				.getStaffInfo(
						scGetStaffResultInterface,
						Utils.getUserCareUserInfo(MainActivity.this)
								.getServicePersonId(),
						SCEnum.STYLE_GETDATA.SERVERONLY);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_page);
		OnlineConfigAgent.getInstance().setDebugMode(true);
		OnlineConfigAgent.getInstance()
				.updateOnlineConfig(this);
		// A conflict or account-removed extra skips all setup below, so no view, DAO, fragment or
		// receiver field is initialised on that path. onDestroy copes with this through null
		// checks and per-receiver try blocks.
		if (getIntent().getBooleanExtra("conflict", false)
				&& !isConflictDialogShow) {
			Log.e(TAG, "onCreate->showConflictDialog");
			runOnUiThread(new Runnable() {
				public void run() {
					showConflictDialog();
				}
			});
		} else if (getIntent().getBooleanExtra(Constants.ACCOUNT_REMOVED, false)
				&& !isAccountRemovedDialogShow) {
			runOnUiThread(new Runnable() {
				public void run() {
					showAccountRemovedDialog();
				}
			});
		} else {
			// Registers the app with the SDK before any SCSDKOpenAPI request on this path.
			SCSDKOpenAPI.getInstance(this).registerApp("yundiapp", "1");

			mLocalScUserModel = Utils.getUserInfo(getApplicationContext());
			// Handles state restored by onSaveInstanceState. A removed account is fully logged out
			// before login opens. A conflict only closes the activities and opens login, because
			// the conflict dialog already cleared third-party data.
			if (savedInstanceState != null
					&& savedInstanceState.getBoolean(Constants.ACCOUNT_REMOVED, false)) {
				YunDiApplication.getInstance().AllLogout(getApplication());
				YunDiApplication.getInstance().finishAllActivity();
				startActivity(new Intent(this, LoginActivity.class));
			} else if (savedInstanceState != null
					&& savedInstanceState.getBoolean("isConflict", false)) {
				YunDiApplication.getInstance().finishAllActivity();
				startActivity(new Intent(this, LoginActivity.class));
			} else {
				// The DAOs must exist before the contact and group listeners are registered,
				// because those callbacks read and write through them.
				inviteMessgeDao = new InviteMessgeDao(this);
				userDao = new UserDao(this);

				// Each receiver registered here is unregistered in its own try block in onDestroy.
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction("HXMessageReceriver");
				registerReceiver(mHXMessageReceriver, intentFilter);
				msgReceiver = new NewMessageBroadcastReceiver();
				registerReceiver(msgReceiver, new IntentFilter(EMClient.getInstance().chatManager().getNewMessageBroadcastAction()));
				registerReceiver(ackMessageReceiver, new IntentFilter(EMClient.getInstance().chatManager().getAckMessageBroadcastAction()));
				registerReceiver(cmdMessageReceiver, new IntentFilter(EMClient.getInstance().chatManager().getCmdMessageBroadcastAction()));

				mMyContactListener = new MyContactListener();
				mMyGroupChangeListener = new MyGroupChangeListener();
				// The contact, connection and group listeners must be registered before the
				// fragments load. onDestroy removes them.
				EMClient.getInstance().contactManager()
						.setContactListener(mMyContactListener);
				EMClient.getInstance().addConnectionListener(
						mConnectionListener);
				EMClient.getInstance().groupManager()
						.addGroupChangeListener(mMyGroupChangeListener);

				if (mBundle != null) {
					mBundle = getIntent().getExtras();
					if (mBundle != null) {
						mIsLogin = mBundle.getBoolean(Constants.IS_LOGIN);
					}
				}

				// Each fragment is created once with a tag and an index, and it keeps its state
				// because tab switches normally hide and show fragments rather than recreate them.
				mFragmentLists = new ArrayList<Fragment>();
				mContent = new Fragment();
				mMyHomePageFragment = MyHomePageFragment.newInstance("home", 0);
				mGroupFragment = GroupFragment.newInstance("group", 1);
				mMyUserBGFragment = MyUserBGFragmentWithNewBT.newInstance("bg", 2);
				mMyUserBPFragment = MyUserBPFragmentWithNewBT.newInstance("bp", 3);
				mMyUserBmiFragment = MyUserBmiWithQNApiFragment.newInstance("bmi", 4);
				mFragmentManager = getSupportFragmentManager();
				mMainBottomRadioGroup = (RadioGroup) findViewById(R.id.radio_group_main_bottom);
				mMainMyHomeRadioBtn = (RadioButton) findViewById(R.id.home_page_rbtn_main_myhome_tab);
				mMainHealthRadioBtn = (RadioButton) findViewById(R.id.home_page_rbtn_main_health_survey_tab);
				mMainGroupRadioBtn = (RadioButton) findViewById(R.id.home_page_rbtn_main_group_tab);

				mFragmentLists.add(mMyHomePageFragment);
				mFragmentLists.add(mGroupFragment);
				mFragmentLists.add(mMyUserBGFragment);
				mFragmentLists.add(mMyUserBPFragment);
				mFragmentLists.add(mMyUserBmiFragment);

				mParentView = findViewById(R.id.rlyt_main_parent);
				mMainFragmentContentLayout = findViewById(R.id.llyt_main_fragment_content);
				mMainBottomRadioGroup.setOnCheckedChangeListener(this);
				// Checking the home button fires onCheckedChanged, which adds the home fragment
				// through addFragmentStack(0). This is why the listener is set on the line above
				// first.
				mMainMyHomeRadioBtn.setChecked(true);

				mScUserModel = Utils.getUserInfo(MainActivity.this);
				mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
				mCrIvAvatar = (CircleImageView) mDrawerLayout
						.findViewById(R.id.criv_user_avatar);
				mTvName = (TextView) mDrawerLayout.findViewById(R.id.tv_name);
				mDataIntegrityProgressBar = (ProgressBar) mDrawerLayout
						.findViewById(R.id.user_center_data_integrity_progressbar);
				mDataIntegrityTv = (TextView) mDrawerLayout
						.findViewById(R.id.user_center_data_integrity_tv);
				mBtnFamilyCareNameInfo = (TextView) mDrawerLayout
						.findViewById(R.id.btn_usecenter_familycare_name_info);
				mTvVersion = (TextView) mDrawerLayout
						.findViewById(R.id.tv_version);
				userInfoLayout = (LinearLayout) mDrawerLayout
						.findViewById(R.id.user_info_layout);
				mFamilyCareRlly = (RelativeLayout) mDrawerLayout
						.findViewById(R.id.rlly_user_familycare_info);
				mDevice = (Button) mDrawerLayout
						.findViewById(R.id.btn_usecenter_device_info);
				mUseHelp = (Button) mDrawerLayout
						.findViewById(R.id.btn_usecenter_use_info);
				mService = (Button) mDrawerLayout
						.findViewById(R.id.btn_usecenter_service_info);
				mFeedback = (Button) mDrawerLayout
						.findViewById(R.id.btn_usecenter_feedback_info);
				mVerion = (Button) mDrawerLayout
						.findViewById(R.id.btn_usecenter_version_info);
				mUserInfoItem = (Button) mDrawerLayout
						.findViewById(R.id.btn_usecenter_user_info);
				mLogout = (Button) mDrawerLayout.findViewById(R.id.btn_login_out);
				mFamilyCareRlly.setOnClickListener(this);
				mDevice.setOnClickListener(this);
				mUseHelp.setOnClickListener(this);
				mService.setOnClickListener(this);
				mFeedback.setOnClickListener(this);
				mVerion.setOnClickListener(this);
				mUserInfoItem.setOnClickListener(this);
				mLogout.setOnClickListener(this);
				// familyCareUserName also refreshes the family-care fields, and may start a
				// user-info request for the bound user.
				if (mScUserModel != null) {
					mBtnFamilyCareNameInfo.setText(familyCareUserName());
				}
				// Shows the default avatar first, so it stays in place when the user has no avatar
				// or the image fails to load.
				mCrIvAvatar.setImageResource(R.drawable.default_avatar);
				if ((mScUserModel != null) && (null != mScUserModel.getAvatar())) {
					SCSDKOpenAPI.getInstance(this).imageLoader(
							mScUserModel.getAvatar(), mCrIvAvatar, null);
				}
				userInfoLayout.setOnClickListener(btnUserInfoOnClick());

				// Data integrity is a fraction string scaled to a percentage and truncated by the
				// int cast. For example, "0.857" becomes 85.7f, so the progress is 85 and the text
				// ends in "85%". A missing or empty value shows 0.
				if ((mScUserModel != null)
						&& !Utils.isEmpty(mScUserModel.getDataIntegrity())) {
					Float dataFloat = Float.parseFloat(mScUserModel
							.getDataIntegrity()) * 100;
					mDataIntegrity = String.valueOf((int) (dataFloat / 1));
					mDataIntegrityProgressBar.setProgress((int) (dataFloat / 1));
				} else {
					mDataIntegrityProgressBar.setProgress(0);
					mDataIntegrity = "0";

				}
				mDataIntegrityTv.setText(getResources().getString(
						R.string.user_center_data_integrity) + mDataIntegrity
						+ "%");
				mUserName = (mScUserModel != null)
						&& (mScUserModel.getNickName()) != null ? mScUserModel
						.getNickName() : "";
				mTvName.setText(mUserName);
				mFilter = new IntentFilter();
				mFilter.addAction(Constants.RECEIVER_SHOW_NAVIGATION_MENU);
				registerReceiver(mShowNavigationMenuReceiver, mFilter);

				// Reminders are scheduled from the locally stored user model that was read at the
				// start of this branch.
				mReminderManage = new ReminderManage(this);
				mReminderManage.setReminde(mLocalScUserModel);
				// Starts the staff chain, the drug-data request, the promotion request, the unread
				// badge and the push registration. The first three complete asynchronously through
				// their result interfaces.
				getCurrentUserBelongStaffInfo();

				getDrugData();
				getData();
				updateUnreadLabel();
				jpushInit(mLocalScUserModel);

				// CheckUpdate writes into mTvVersion. Because it is created only here, the update
				// checks in onResume and the version button do nothing on the dialog-only path.
				mCheckUpdate = new CheckUpdate(this, mTvVersion);

			}
		}

	}

	/**
	 * Shows the fragment at the given index by hiding the current one, so fragments stay added and
	 * keep their state across tab switches. A fragment not yet added is added with its class name
	 * as tag. Selecting the shown fragment commits an empty transaction. An index outside 0 to 4
	 * throws from List.get.
	 */
	public void addFragmentStack(int aFragmentIndex) {
		mPreCheckPosition = aFragmentIndex;
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		Fragment lFragment = mFragmentLists.get(aFragmentIndex);

		if (mContent != lFragment) {
			if (!lFragment.isAdded()) {
				transaction.hide(mContent).add(R.id.llyt_main_fragment_content,
						lFragment, lFragment.getClass().getName());
			} else {
				transaction.hide(mContent).show(lFragment);
			}
			mContent = lFragment;
		}
		transaction.commit();
	}

	/**
	 * Like addFragmentStack, but it removes the current fragment instead of hiding it. A removed
	 * fragment is no longer added, so selecting it later takes the add branch again and gives it a
	 * fresh view.
	 */
	public void replaceFragmentStack(int aFragmentIndex) {
		mPreCheckPosition = aFragmentIndex;
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		Fragment lFragment = mFragmentLists.get(aFragmentIndex);

		if (mContent != lFragment) {

			if (!lFragment.isAdded()) {
				transaction.remove(mContent).add(R.id.llyt_main_fragment_content,
						lFragment, lFragment.getClass().getName());
			} else {
				transaction.remove(mContent).show(lFragment);
			}
			mContent = lFragment;
		}
		transaction.commit();
	}

	/**
	 * The health tab opens the page for the last measurement type saved in shared preferences,
	 * defaulting to glucose. A stored value matching none of the three types leaves the current
	 * fragment shown.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.home_page_rbtn_main_myhome_tab:
			addFragmentStack(0);
			break;
		case R.id.home_page_rbtn_main_health_survey_tab:
			SharedPreferences sharedPreferences = getSharedPreferences(
					Constants.SHAREDPREFERENCE_ACCOUNT_NAME, MODE_PRIVATE);
			int measure = sharedPreferences.getInt(
					Constants.SHAREDPREFERENCE_USER_LAST_MEASURE, Constants.MEASURE_GLUCOSE);
			if (measure == Constants.MEASURE_GLUCOSE) {
				addFragmentStack(2);
			} else if (measure == Constants.MEASURE_PRESSURE) {
				addFragmentStack(3);
			} else if (measure == Constants.MEASURE_BMI) {
				addFragmentStack(4);
			}

			break;
		case R.id.home_page_rbtn_main_group_tab:
			addFragmentStack(1);
			// Opening the group tab also asks the group screen to reload its chat history.
			if ((mGroupFragment != null) && Utils.isHaveEase(getApplicationContext()) ) {
				mIntent.setAction("EaseUserListChangeReceiver");
				mIntent.putExtra("fragmenttype", "chatHistoryFragment");
				sendBroadcast(mIntent);
			}
			break;
		}
	}

	/**
	 * Double-press to exit. A press at t=10000 shows the toast and stores 10000. A press at 11500
	 * is 1500 ms later, below 2000, so every activity closes. A press at 12500 instead would show
	 * the toast again.
	 */
	@Override
	public void onBackPressed() {
		long lCurrentTime = System.currentTimeMillis();
		if (lCurrentTime - mTouchTime >= mWaitTime) {
			Toast.makeText(
					MainActivity.this,
					this.getString(R.string.main_activity_back_exit_text),
					Toast.LENGTH_SHORT).show();
			mTouchTime = lCurrentTime;
		} else {
			YunDiApplication.getInstance().finishAllActivity();
		}
	}


	/**
	 * Sets the index letter used to sort contacts. The new-friends entry gets an empty header. A
	 * name starting with a digit gets "#", as does a name whose pinyin initial, once lower-cased,
	 * falls outside a to z. Otherwise the first letter of the pinyin of the first character is
	 * stored. The nick, or the user name when the nick is empty, must be non-empty. For example,
	 * "3abc" gives "#".
	 */
	protected void setUserHearder(String username, EaseUser user) {
		String headerName = null;
		if (!TextUtils.isEmpty(user.getNick())) {
			headerName = user.getNick();
		} else {
			headerName = user.getUsername();
		}
		if (username != null && username.equals(Constants.NEW_FRIENDS_USERNAME)) {
			user.setHeader("");
		} else if (Character.isDigit(headerName.charAt(0))) {
			user.setHeader("#");
		} else {
			user.setHeader(HanziToPinyin.getInstance().get(headerName.substring(0, 1)).get(0).target.substring(0, 1));
			char header = user.getHeader().toLowerCase().charAt(0);
			if (header < 'a' || header > 'z') {
				user.setHeader("#");
			}
		}
	}

	/**
	 * Persists the invite, then asks the contact list to refresh so the new invite is shown.
	 */
	private void notifyNewIviteMessage(InviteMessage msg) {
		saveInviteMsg(msg);
		if (mGroupFragment != null && Utils.isHaveEase(getApplicationContext())) {
			mIntent.setAction("EaseUserListChangeReceiver");
			mIntent.putExtra("fragmenttype", "contactListFragment");
			sendBroadcast(mIntent);
		}
	}

	private void saveInviteMsg(InviteMessage msg) {
		inviteMessgeDao.saveMessage(msg);
	}

	/**
	 * Builds a new EaseUser with only the user name set, using the same header rules as
	 * setUserHearder. Because the nick is always empty here, the header comes from the user name,
	 * which must be non-null and non-empty.
	 */
	EaseUser setUserHead(String username) {
		EaseUser user = new EaseUser();
		user.setUsername(username);

		String headerName = null;
		if (!TextUtils.isEmpty(user.getNick())) {
			headerName = user.getNick();
		} else {
			headerName = user.getUsername();
		}
		if (username.equals(Constants.NEW_FRIENDS_USERNAME)) {
			user.setHeader("");
		} else if (Character.isDigit(headerName.charAt(0))) {
			user.setHeader("#");
		} else {
			user.setHeader(HanziToPinyin.getInstance().get(headerName.substring(0, 1)).get(0).target.substring(0, 1));
			char header = user.getHeader().toLowerCase().charAt(0);
			if (header < 'a' || header > 'z') {
				user.setHeader("#");
			}
		}
		return user;
	}



	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";

	/**
	 * Static flag toggled in onPause and onResume. It records whether this activity is in the
	 * foreground.
	 */
	public static boolean isForeground = false;
	/**
	 * Stops the ordered ack broadcast from reaching lower-priority receivers. It returns early for
	 * a single-chat ack whose sender is the conversation open in ChatActivity.
	 */
	private BroadcastReceiver ackMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			abortBroadcast();
			String msgid = intent.getStringExtra("msgid");
			String from = intent.getStringExtra("from");

			EMConversation conversation = EMClient.getInstance().chatManager()
					.getConversation(from);
			if (conversation != null) {
				EMMessage msg = conversation.getMessage(msgid, true);

				if (msg != null) {

					if (ChatActivity.activityInstance == null) {
					} else {
						if (msg.getChatType() == EMMessage.ChatType.Chat) {
							if (from.equals(ChatActivity.activityInstance
									.getToChatUsername()))
								return;
						}
					}
					msg.isAcked();
				}
			}
		}
	};


	/**
	 * Takes the command-message broadcast for itself and shows a toast with the command's action
	 * string.
	 */
	private BroadcastReceiver cmdMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			abortBroadcast();

			EMLog.d(TAG, "收到透传消息");
			String msgid = intent.getStringExtra("msgid");
			EMMessage message = intent.getParcelableExtra("message");

			EMCmdMessageBody cmdMsgBody = (EMCmdMessageBody) message.getBody();
			String action = cmdMsgBody.action();


			EMLog.d(TAG, String.format("透传消息：action:%s,message:%s", action, message.toString()));
			String passthrough = getResources().getString(R.string.receive_the_passthrough);
			Toast.makeText(MainActivity.this, passthrough + action, Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Registers push with the user id as alias and a tag set. A chain code of length 4, 8, 12 or
	 * 16 adds each of its 4-character prefixes and itself. For example, "1234abcd" adds "1234" and
	 * "1234abcd". Codes of other lengths add no code tags. The four fixed tags are added in every
	 * case. A custom status-bar icon is set only on ZTE models running API 21 or higher.
	 */
	private void jpushInit(SCUserModel scUserModel) {


		String comCode = scUserModel.getChainComCode();
		Set<String> tags = new HashSet<String>();
		if ((comCode != null) && (comCode.length() > 0)) {
			switch (comCode.length()) {
			case 4:
				tags.add(comCode);
				break;
			case 8:
				tags.add(comCode.substring(0, 4));
				tags.add(comCode);
				break;
			case 12:
				tags.add(comCode.substring(0, 4));
				tags.add(comCode.substring(0, 8));
				tags.add(comCode);
				break;
			case 16:
				tags.add(comCode.substring(0, 4));
				tags.add(comCode.substring(0, 8));
				tags.add(comCode.substring(0, 12));
				tags.add(comCode);
				break;
			}
		}
		JPushInterface.init(getApplicationContext());
		tags.add("01");
		tags.add("会员");
		tags.add("云di会员");
		tags.add("云di");
		JPushInterface.setAliasAndTags(getApplicationContext(),
				scUserModel.getUserId(), tags);
		JPushInterface.setDebugMode(false);
		String model = android.os.Build.MODEL;
		if (model != null && model.contains("ZTE")
				&& android.os.Build.VERSION.SDK_INT >= 21) {
			BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(
					this);
			builder.statusBarDrawable = R.drawable.jpush_notif_icon;
			JPushInterface.setDefaultPushNotificationBuilder(builder);
		}
	}

	/**
	 * Requests the user's drug data from the server as page 1 with a page size of 99999.
	 * getDrugResult only logs the outcome.
	 */
	private void getDrugData()
	{
		SCUserModel scUserModel = Utils.getUserInfo(this);
		SCSDKOpenAPI
				.getInstance(getApplicationContext())
				.getUserDrugData(scUserModel, getDrugResult(),
						SCEnum.STYLE_GETDATA.SERVERONLY, 1, 99999);
	}

	private SCResultInterface getDrugResult() {
		return new SCResultInterface() {
			@SuppressWarnings("unchecked")
			@Override
			public <T> void onSuccess(T t, SCSuccess scsuccess, SCError scerror) {
				SCLog.sysout(t);
				Log.e(TAG, "get getDrugResult successfully!");
			}

			@Override
			public void onFinish(SCSuccess scsuccess, SCError scerror) {
				Log.e(TAG, "get getDrugResult onFinish!");
			}

			@Override
			public void onFailure(SCSuccess scsuccess, SCError scerror,
					Throwable throwable) {
				Log.e(TAG, "get getDrugResult onFailure!");
				SCLog.sysout(scerror);
			}

			@Override
			public void onCancle(SCSuccess scsuccess, SCError scerror) {
			}
		};
	}

	/**
	 * When the chat SDK is not logged in and both the chat account and the password are non-empty,
	 * logs in with them. On success it stores the credentials in the application, updates the
	 * nick, and loads groups, conversations and contacts. A login error broadcasts "error1", and
	 * missing credentials broadcast "error". Exceptions are only logged.
	 */
	private void easeManager(SCUserModel scUserModel) {
		if (!DemoHelper.getInstance().isLoggedIn()) {
			try {
				mEaseUser = (scUserModel.getEaseUser() == null) ? ""
						: scUserModel.getEaseUser();
				mEasePwd = (scUserModel.getEasePwd() == null) ? "" : scUserModel
						.getEasePwd();
				if (mEaseUser.length() > 0 && mEasePwd.length() > 0) {
					EMClient.getInstance().login(mEaseUser, mEasePwd,
							new EMCallBack() {
								@Override
								public void onSuccess() {

									SCLog.e(TAG, "环信登录成功");
									YunDiApplication.getInstance()
											.setUserName(mEaseUser);
									YunDiApplication.getInstance()
											.setPassword(mEasePwd);
									boolean updatenick = EMClient
											.getInstance()
											.updateCurrentUserNick(
													YunDiApplication.currentUserNick
															.trim());
									if (!updatenick) {
										SCLog.e(TAG,
												"update current user nick fail");
									}
									try {
										EMClient.getInstance().groupManager()
												.loadAllGroups();
										EMClient.getInstance().chatManager()
												.loadAllConversations();
										DemoHelper.getInstance()
												.processContactsAndGroups(
														MainActivity.this);
									} catch (Exception e) {
										SCLog.e(TAG, e == null ? "本地聊天信息拉取失败"
												: "本地聊天信息拉取失败"
														+ e.toString());
									}
								}

								@Override
								public void onProgress(int progress,
										String status) {
								}

								@Override
								public void onError(final int code,
										final String message) {
									runOnUiThread(new Runnable() {
										public void run() {
											SCLog.e(TAG, "环信登录失败");
											if ((mGroupFragment != null)
													&& Utils.isHaveEase(
															getApplicationContext())) {
												mIntent.setAction("EaseUserListChangeReceiver");
												mIntent.putExtra(
														"fragmenterrortype",
														"error1");
												sendBroadcast(mIntent);
												SCLog.e(TAG, code
														+ message.toString());
											}

										}
									});
								}
							});
				} else {
					SCLog.e(TAG, "环信账户永远获取不到啦！");
					runOnUiThread(new Runnable() {
						public void run() {
							if ((mGroupFragment != null)
									&& Utils.isHaveEase(getApplicationContext())) {
								mIntent.setAction("EaseUserListChangeReceiver");
								mIntent.putExtra("fragmenterrortype", "error");
								sendBroadcast(mIntent);
							}

						}
					});
				}
				SCLog.e(TAG, "环信账户:" + mEaseUser);
			} catch (Exception e) {
				SCLog.e(TAG, e == null ? "" : e.toString());
				SCLog.e(TAG, "环信账户获取失败");
			}
		} else {
			SCLog.e(TAG, "环信账户获取失败");
		}

	}


	/**
	 * sendEmptyMessage(0) sets only what, so arg1 keeps its default 0 and the first case always
	 * runs. The promotion dialog appears only when the promotion's status is "1".
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 0:
				if (mCurrentExtensionModel.getStatus().equals("1")
						&& !mCurrentExtensionModel.getStatus().isEmpty()) {
					extensionDialog();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};



	private MyContactListener mMyContactListener;
	private MyGroupChangeListener mMyGroupChangeListener;
	private InviteMessgeDao inviteMessgeDao;
	private UserDao userDao;

	/**
	 * The SDK calls these methods off the UI thread, so each result is posted with runOnUiThread
	 * before it touches dialogs or sends broadcasts. Reconnecting sends fragmenterrortype
	 * "error2", and any other disconnect code sends "error1".
	 */
	private EMConnectionListener mConnectionListener = new EMConnectionListener() {

		@Override
		public void onConnected() {
			runOnUiThread(new Runnable() {
				public void run() {
					if ((mGroupFragment != null)
							&& Utils.isHaveEase(getApplicationContext())) {
						mIntent.setAction("EaseUserListChangeReceiver");
						mIntent.putExtra("fragmenterrortype", "error2");
						sendBroadcast(mIntent);
					}
				}
			});

		}

		@Override
		public void onDisconnected(final int error) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// 207: account removed, 206: logged in on another device
					if (error == 207) {
						showAccountRemovedDialog();
					} else if (error == 206) {
						if (!isConflictDialogShow)
							showConflictDialog();
					} else {
						if ((mGroupFragment != null)
								&& Utils.isHaveEase(getApplicationContext())) {
							mIntent.setAction("EaseUserListChangeReceiver");
							mIntent.putExtra("fragmenterrortype", "error1");
							sendBroadcast(mIntent);
						}
					}
				}
			});
		}
	};


	/**
	 * Handles a new message unless it belongs to the conversation open in ChatActivity. For a
	 * group chat it compares the message's recipient group, and for a single chat it compares the
	 * sender. Otherwise it refreshes the badge through the "HXMessageReceriver" broadcast, stops
	 * the ordered broadcast, raises the notification, and refreshes the chat history only when the
	 * last selected index is 2.
	 */
	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String msgId = intent.getStringExtra("msgid");

			String from = intent.getStringExtra("from");

			EMMessage message = EMClient.getInstance().chatManager()
					.getMessage(msgId);

			if (ChatActivity.activityInstance == null
					|| (message.getChatType() == EMMessage.ChatType.GroupChat
							? !message.getTo().equals(
									ChatActivity.activityInstance
											.getToChatUsername())
							: !from.equals(ChatActivity.activityInstance
									.getToChatUsername()))) {
				mIntent.setAction("HXMessageReceriver");
				sendBroadcast(mIntent);
				abortBroadcast();
				notifyNewMessage(message);
				if (mPreCheckPosition == 2) {
					if ((mGroupFragment != null)
							&& Utils.isHaveEase(
									getApplicationContext())) {
						mIntent.setAction("EaseUserListChangeReceiver");
						mIntent.putExtra("fragmenttype",
								"chatHistoryFragment");

						sendBroadcast(mIntent);
					}
				}
			}
		}
	}

	/**
	 * The flag is set before anything else, so that conflict events or intents arriving while the
	 * dialog is up are skipped by their callers. Third-party data is cleared at once. The dialog
	 * cannot be cancelled, so its OK button is the only way out: it logs out everything, closes
	 * every activity and opens login. isConflict is set afterwards, so that a saved state routes
	 * to login.
	 */
	private void showConflictDialog() {
		isConflictDialogShow = true;
		YunDiApplication.getInstance().clearApp3rdData();
		final String conflictTitle = getResources().getString(R.string.Logoff_notification);
		if (!MainActivity.this.isFinishing()) {
			try {
				if (null == conflictBuilder) {

					conflictBuilder = new AlertDialog.Builder(
							MainActivity.this);
				}
				conflictBuilder.setTitle(conflictTitle);
				conflictBuilder.setMessage(R.string.connect_conflict);
				conflictBuilder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int which) {
								dialog.dismiss();
								YunDiApplication.getInstance().AllLogout(
										getApplication());
								conflictBuilder = null;
								YunDiApplication.getInstance()
										.finishAllActivity();
								startActivity(new Intent(MainActivity.this,
										LoginActivity.class));
							}
						});
				conflictBuilder.setCancelable(false);
				if (!MainActivity.this.isFinishing())
					conflictDialog = conflictBuilder.show();
				isConflict = true;
			} catch (Exception e) {
				EMLog.e(TAG,
						"---------color conflictBuilder error" + e.getMessage());
			}
		}
	}

	/**
	 * Uses the red-dot tab icon when the unread total is positive and the plain icon otherwise.
	 * setBounds is required because setCompoundDrawables draws with the drawable's existing
	 * bounds. A chat-history refresh is then broadcast without the group-fragment guard used
	 * elsewhere.
	 */
	private void updateUnreadLabel() {
		int count = getUnreadMsgCountTotal();
		if (count > 0) {
			Drawable drawable = getResources().getDrawable(R.drawable.tab_group_red_porint_bg);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			mMainGroupRadioBtn.setCompoundDrawables(null, drawable, null, null);
		} else {
			Drawable drawable = getResources().getDrawable(R.drawable.tab_group_bg);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			mMainGroupRadioBtn.setCompoundDrawables(null, drawable, null, null);
		}
		mIntent.setAction("EaseUserListChangeReceiver");
		mIntent.putExtra("fragmenttype", "chatHistoryFragment");

		sendBroadcast(mIntent);


	}

	/**
	 * Unread chat messages plus pending friend invites. For example, 3 unread messages and 2
	 * invites give 5, which turns on the red dot.
	 */
	public int getUnreadMsgCountTotal() {
		int unreadMsgCountTotal = 0;
		unreadMsgCountTotal = EMClient.getInstance().chatManager()
				.getUnreadMsgsCount();

		unreadMsgCountTotal = unreadMsgCountTotal + getUnreadAddressCountTotal();

		return unreadMsgCountTotal;

	}

	/**
	 * Counts the stored invites addressed to the current user's chat account that are still in
	 * BEINVITEED status. A new DAO is opened for each call, and mScUserModel must be non-null.
	 */
	public int getUnreadAddressCountTotal() {
		int unreadAddressCountTotal = 0;
		InviteMessgeDao dao = new InviteMessgeDao(this);
		List<InviteMessage> invitationsList = dao.getMessagesList(mScUserModel.getEaseUser());
		for (int i = 0; i < invitationsList.size(); i++) {
			if (invitationsList != null
					&& invitationsList.get(i).getStatus() == InviteMessage.InviteMesageStatus.BEINVITEED) {
				unreadAddressCountTotal = unreadAddressCountTotal + 1;
			}
		}
		return unreadAddressCountTotal;
	}

	/**
	 * Keeps the local contact and invite stores in step with server-side contact changes. Its
	 * callbacks arrive off the UI thread, so each UI work is posted with runOnUiThread.
	 */
	private class MyContactListener implements EMContactListener {
		@Override
		public void onContactAdded(String username) {
		}

		@Override
		public void onContactDeleted(final String username) {
			// A deleted contact is removed from the in-memory map, the contact table and the
			// invite table before any UI work.
			Map<String, EaseUser> localUsers = DemoHelper.getInstance()
					.getContactList();
			localUsers.remove(username);
			userDao.deleteContact(username);
			inviteMessgeDao.deleteMessage(username);
			runOnUiThread(new Runnable() {
				public void run() {
					final String removed = getResources().getString(R.string.have_you_removed);
					// If the open chat's user name is contained in the removed name, that chat is
					// closed after a toast.
					if (ChatActivity.activityInstance != null
							&& username.contains(ChatActivity.activityInstance
									.getToChatUsername())) {
						Toast.makeText(MainActivity.this, removed, Toast.LENGTH_SHORT).show();
						ChatActivity.activityInstance.finish();
					}
					if ((mGroupFragment != null)
							&& Utils.isHaveEase(getApplicationContext())) {
						mIntent.setAction("EaseUserListChangeReceiver");
						mIntent.putExtra("fragmenttype",
								"fragmentrefresh");
						Toast.makeText(MainActivity.this, removed, Toast.LENGTH_SHORT).show();
						sendBroadcast(mIntent);
					}
				}
			});
		}

		/**
		 * Deletes earlier non-group invites from the same sender, so only the newest request per
		 * sender stays stored. mScUserModel is reloaded before use as the recipient, and the new
		 * invite is saved in BEINVITEED status, which getUnreadAddressCountTotal counts.
		 */
		@Override
		public void onContactInvited(String username, String reason) {
			List<InviteMessage> msgs = inviteMessgeDao.getMessagesList(mScUserModel.getEaseUser());
			for (InviteMessage inviteMessage : msgs) {
				if (inviteMessage.getGroupId() == null
						&& inviteMessage.getFrom().equals(username)) {
					inviteMessgeDao.deleteMessage(username, mScUserModel.getEaseUser());
				}
			}
			InviteMessage msg = new InviteMessage();
			msg.setFrom(username);
			mScUserModel = Utils.getUserInfo(getApplicationContext());
			msg.setTo(mScUserModel.getEaseUser());
			msg.setTime(System.currentTimeMillis());
			msg.setReason(reason);
			Log.d(TAG, username + "请求加你为好友,reason: " + reason);
			msg.setStatus(InviteMessage.InviteMesageStatus.BEINVITEED);
			mIntent.setAction("HXMessageReceriver");
			sendBroadcast(mIntent);
			notifyNewIviteMessage(msg);

		}

		/**
		 * Any stored invite from this user, whatever its status or group, means nothing is
		 * recorded. Otherwise an agreed entry in BEAGREED status is saved.
		 */
		@Override
		public void onContactAgreed(String username) {
			List<InviteMessage> msgs = inviteMessgeDao.getMessagesList(mScUserModel.getEaseUser());
			for (InviteMessage inviteMessage : msgs) {
				if (inviteMessage.getFrom().equals(username)) {
					return;
				}
			}
			InviteMessage msg = new InviteMessage();
			msg.setFrom(username);
			mScUserModel = Utils.getUserInfo(getApplicationContext());
			msg.setTo(mScUserModel.getEaseUser());
			msg.setTime(System.currentTimeMillis());
			Log.d(TAG, username + "同意了你的好友请求");
			msg.setStatus(InviteMessage.InviteMesageStatus.BEAGREED);
			notifyNewIviteMessage(msg);
		}

		@Override
		public void onContactRefused(String username) {
			List<InviteMessage> msgs = inviteMessgeDao.getMessagesList(mScUserModel.getEaseUser());
			for (InviteMessage inviteMessage : msgs) {
				if (inviteMessage.getFrom().equals(username)) {
					return;
				}
			}

		}

	}

	/**
	 * Turns group events into local records: a synthetic group text message, or a stored invite.
	 * Afterwards it refreshes the chat history and re-runs GroupsActivity.onResume when that
	 * screen is on top.
	 */
	private class MyGroupChangeListener implements EMGroupChangeListener {

		/**
		 * Acts only for groups already in the local group list. It builds an incoming text message
		 * in that group from the inviter, with nick and avatar attributes and a random UUID as
		 * message id, saves it and raises a notification as if it had been received.
		 */
		@Override
		public void onInvitationReceived(String groupId, String groupName,
										 String inviter, String reason) {

			boolean hasGroup = false;
			for (EMGroup group : EMClient.getInstance().groupManager()
					.getAllGroups()) {
				if (group.getGroupId().equals(groupId)) {
					hasGroup = true;
					break;
				}
			}
			if (!hasGroup)
				return;

			String inviteText = getResources().getString(R.string.Invite_you_to_join_a_group_chat);
			EMMessage msg = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
			msg.setChatType(EMMessage.ChatType.GroupChat);
			msg.setFrom(inviter);
			String usernameString = EaseUserUtils.getUserInfo(inviter).getNick();
			String useravatarString = EaseUserUtils.getUserInfo(inviter).getAvatar();
			msg.setTo(groupId);
			msg.setAttribute("usernick", usernameString);
			msg.setAttribute("useravatar", useravatarString);
			msg.setMsgId(UUID.randomUUID().toString());
			msg.addBody(new EMTextMessageBody(usernameString + inviteText));
			EMClient.getInstance().chatManager().saveMessage(msg);
			EaseUI.getInstance().getNotifier().onNewMsg(msg);

			runOnUiThread(new Runnable() {
				public void run() {

					if ((mGroupFragment != null && Utils.isHaveEase(getApplicationContext()))) {
						mIntent.setAction("EaseUserListChangeReceiver");
						mIntent.putExtra("fragmenttype", "chatHistoryFragment");
						sendBroadcast(mIntent);
					}

					String currentActivityName = Utils.getTopActivity(MainActivity.this);
					if(currentActivityName.equals(GroupsActivity.class.getName())){
						GroupsActivity.instance.onResume();
					}
				}
			});

		}

		/**
		 * Stores a group join request in BEAPPLYED status, including the group fields and the
		 * applicant's name and avatar, then refreshes the contact list.
		 */
		@Override
		public void onApplicationReceived(String groupId, String groupName,
										  String applyer, String reason) {

			InviteMessage msg = new InviteMessage();
			msg.setFrom(applyer);
			mScUserModel = Utils.getUserInfo(getApplicationContext());
			msg.setTo(mScUserModel.getEaseUser());
			msg.setTime(System.currentTimeMillis());
			msg.setGroupId(groupId);
			msg.setGroupName(groupName);
			msg.setReason(reason);
			String usernameString = EaseUserUtils.getUserInfo(applyer).getName();
			String useravatarString = EaseUserUtils.getUserInfo(applyer).getAvatar();
			msg.setFromAvatar(useravatarString);
			msg.setFromWho(usernameString);
			Log.d(TAG, applyer + " 申请加入群聊："
					+ groupName);
			msg.setStatus(InviteMessage.InviteMesageStatus.BEAPPLYED);
			notifyNewIviteMessage(msg);

		}

		/**
		 * Sends a broadcast so the group details screen reloads after an invitee accepts.
		 */
		@Override
		public void onInvitationAccpted(String groupId, String inviter,
										String reason) {
			mIntent.setAction("GroupDetailsUpdateBroadcastReceiver");
			sendBroadcast(mIntent);
		}

		@Override
		public void onInvitationDeclined(String groupId, String invitee,
				String reason) {
			return;
		}

		/**
		 * Exceptions thrown while refreshing are logged and not rethrown.
		 */
		@Override
		public void onUserRemoved(String groupId, String groupName) {
			runOnUiThread(new Runnable() {
				public void run() {
					try {
						if ((mGroupFragment != null)
								&& Utils.isHaveEase(getApplicationContext())) {
							mIntent.setAction("EaseUserListChangeReceiver");
							mIntent.putExtra("fragmenttype",
									"chatHistoryFragment");
							sendBroadcast(mIntent);
						}

						String currentActivityName = Utils.getTopActivity(MainActivity.this);
						if(currentActivityName.equals(GroupsActivity.class.getName())){
							GroupsActivity.instance.onResume();
						}
					} catch (Exception e) {
						EMLog.e(TAG, "refresh exception " + e.getMessage());
					}

				}
			});
		}

		@Override
		public void onGroupDestroy(String groupId, String groupName) {
			runOnUiThread(new Runnable() {
				public void run()
				{
					if ((mGroupFragment != null)
							&& Utils.isHaveEase(getApplicationContext())) {
						mIntent.setAction("EaseUserListChangeReceiver");
						mIntent.putExtra("fragmenttype",
								"chatHistoryFragment");
						sendBroadcast(mIntent);
					}

					String currentActivityName = Utils.getTopActivity(MainActivity.this);
					if(currentActivityName.equals(GroupsActivity.class.getName())){
						GroupsActivity.instance.onResume();
					}
				}
			});

		}

		@Override
		public void onAutoAcceptInvitationFromGroup(String groupId,
				String inviter, String inviteMessage) {
			Log.e("jjjjj", "tag");
		}

		/**
		 * Records a local message in the group saying the accepter agreed. The body text starts
		 * with the accepter's id, while the usernick attribute holds the accepter's name.
		 */
		@Override
		public void onApplicationAccept(String groupId, String groupName,
				String accepter) {
			String agreedText = getResources().getString(R.string.Agreed_to_your_group_chat_application);
			EMMessage msg = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
			msg.setChatType(EMMessage.ChatType.GroupChat);
			msg.setFrom(accepter);
			String usernameString = EaseUserUtils.getUserInfo(accepter).getName();
			String useravatarString = EaseUserUtils.getUserInfo(accepter).getAvatar();
			msg.setTo(groupId);
			msg.setAttribute("usernick", usernameString);
			msg.setAttribute("useravatar", useravatarString);
			msg.setTo(groupId);
			msg.setMsgId(UUID.randomUUID().toString());
			msg.addBody(new EMTextMessageBody(accepter + agreedText));
			EMClient.getInstance().chatManager().saveMessage(msg);
			EaseUI.getInstance().getNotifier().onNewMsg(msg);

			runOnUiThread(new Runnable() {
				public void run() {
					if ((mGroupFragment != null)
							&& Utils.isHaveEase(getApplicationContext()))  {
						mIntent.setAction("EaseUserListChangeReceiver");
						mIntent.putExtra("fragmenttype",
								"chatHistoryFragment");
						sendBroadcast(mIntent);
					}

					String currentActivityName = Utils.getTopActivity(MainActivity.this);
					if(currentActivityName.equals(GroupsActivity.class.getName())){
						GroupsActivity.instance.onResume();
					}
				}
			});

		}

		@Override
		public void onApplicationDeclined(String groupId, String groupName,
				String decliner, String reason) {

		}

	}


	/**
	 * Stores the two flags that onCreate checks on recreation to send the user back to login.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("isConflict", isConflict);
		outState.putBoolean(Constants.ACCOUNT_REMOVED, isCurrentAccountRemoved);
	}

	/**
	 * Logs out of chat before the dialog is built. The dialog cannot be cancelled, and its OK
	 * button performs the full logout and opens login. isCurrentAccountRemoved is set only after
	 * the dialog is shown, and an exception while showing is only logged.
	 */
	private void showAccountRemovedDialog() {
		isAccountRemovedDialogShow = true;
		YunDiApplication.getInstance().easeLogout(false);
		final String removeTitle = getResources().getString(R.string.Remove_the_notification);
		if (!MainActivity.this.isFinishing()) {
			try {
				if (null == accountRemovedBuilder) {
					accountRemovedBuilder = new AlertDialog.Builder(
							MainActivity.this);
				}
				accountRemovedBuilder.setTitle(removeTitle);
				accountRemovedBuilder.setMessage(R.string.em_user_remove);
				accountRemovedBuilder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int which) {
								dialog.dismiss();
								YunDiApplication.getInstance().AllLogout(
										getApplication());
								accountRemovedBuilder = null;
								YunDiApplication.getInstance()
										.finishAllActivity();
								startActivity(new Intent(MainActivity.this,
										LoginActivity.class));
							}
						});
				accountRemovedBuilder.setCancelable(false);
				accountRemovedBuilder.create().show();
				isCurrentAccountRemoved = true;
			} catch (Exception e) {
				EMLog.e(TAG,
						"---------color userRemovedBuilder error" + e.getMessage());
			}
		}
	}

	public class ShowNavigationMenuReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Constants.RECEIVER_SHOW_NAVIGATION_MENU)) {
				if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
					mDrawerLayout.closeDrawer(GravityCompat.START);
				} else {
					mDrawerLayout.openDrawer(GravityCompat.START);
				}
			}
		}
	}

	/**
	 * Recomputes the unread badge when its own action arrives.
	 */
	public class HXMessageReceriver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("HXMessageReceriver")) {
				updateUnreadLabel();
			}
		}
	}

	/**
	 * Requests the list of promotions. On success it keeps the first promotion, and a background
	 * thread waits 2000 ms before messaging the handler, which may then show the promotion dialog.
	 * The value returned is whatever scExtensionModels holds when the request is issued.
	 */
	private List<SCExtensionModel> getData() {
		SCUserModel scUserModel = Utils.getUserInfo(this);
		SCResultInterface scResultInterface = new SCResultInterface() {
			@SuppressWarnings("unchecked")
			@Override
			public <T> void onSuccess(T t, SCSuccess scsuccess, SCError scerror) {
				if ((t != null) && t.getClass().equals(ArrayList.class)) {
					scExtensionModels = (List<SCExtensionModel>) t;
					if (scExtensionModels != null && !scExtensionModels.isEmpty()) {
						mCurrentExtensionModel = scExtensionModels.get(0);
						// show the promotion dialog after a short delay
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Thread.sleep(2000);
									handler.sendEmptyMessage(0);
								} catch (Exception e) {
								}
							}
						}).start();
					}
				}
			}

			@Override
			public void onFailure(SCSuccess scsuccess, SCError scerror, Throwable throwable) {
				SCLog.sysout(scerror);
			}

			@Override
			public void onCancle(SCSuccess scsuccess, SCError scerror) {
			}

			@Override
			public void onFinish(SCSuccess scsuccess, SCError scerror) {
			}
		};
		SCSDKOpenAPI.getInstance(this).getExtension(scUserModel, scResultInterface,
				SCEnum.STYLE_GETDATA.SERVERONLY);
		return scExtensionModels;
	}

	/**
	 * Builds the promotion dialog from the image and description of the current promotion. The
	 * image path and the target URL are both joined to the base URL with "/". The positive button
	 * opens ExtensionActivity with the full URL under BUNDLE_ARTICLEINF. Touching outside the
	 * dialog does not dismiss it.
	 */
	private void extensionDialog() {
		if (mCurrentExtensionModel == null) {
			Log.e(TAG, "mCurrentExtensionModel is null");
		} else {
			View view = LayoutInflater.from(this).inflate(R.layout.dialog_promotion, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.imageview_promotion);
			TextView textView = (TextView) view.findViewById(R.id.textview_description);
			String picUrl = SCNetUrl.SCURL_BASIS + "/" + mCurrentExtensionModel.getPicUrl();
			if (!Utils.isEmpty(picUrl)) {
				SCSDKOpenAPI.getInstance(this).imageLoader(picUrl, imageView, null);
			}
			textView.setText(mCurrentExtensionModel.getActivityDescription());

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(view);
			builder.setPositiveButton("参加活动", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					Intent intent = new Intent(MainActivity.this, ExtensionActivity.class);
					String url = SCNetUrl.SCURL_BASIS + "/" + mCurrentExtensionModel.getUrl();
					intent.putExtra(Constants.BUNDLE_ARTICLEINF, url);
					startActivity(intent);

				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create();
			AlertDialog dialog = builder.show();
			dialog.setCanceledOnTouchOutside(false);
		}

	}

	/**
	 * setIntent makes getIntent return the new intent, so a reused activity still reacts to
	 * conflict or account-removed extras, unless the matching dialog is already shown.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		if (getIntent().getBooleanExtra("conflict", false)
				&& !isConflictDialogShow) {
			showConflictDialog();
		} else if (getIntent().getBooleanExtra(Constants.ACCOUNT_REMOVED, false)
				&& !isAccountRemovedDialogShow) {
			showAccountRemovedDialog();
		}
	}

	/**
	 * Each unregister sits inside a try block because a receiver is registered only on onCreate's
	 * full setup path, and unregisterReceiver throws for a receiver that is not registered. An
	 * open conflict dialog is dismissed here as the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (mConnectionListener != null) {
				EMClient.getInstance().removeConnectionListener(
						mConnectionListener);
			}
			if (mMyContactListener != null) {
				EMClient.getInstance().contactManager()
						.removeContactListener(mMyContactListener);
			}
			if (mMyGroupChangeListener != null) {
				EMClient.getInstance().groupManager()
						.removeGroupChangeListener(mMyGroupChangeListener);
			}
			unregisterReceiver(msgReceiver);
		} catch (Exception e) {
		}

		try {
			unregisterReceiver(ackMessageReceiver);
		} catch (Exception e) {
		}

		try {
			unregisterReceiver(cmdMessageReceiver);
		} catch (Exception e) {
		}

		try {
			unregisterReceiver(mHXMessageReceriver);
		} catch (Exception e) {
		}
		
		try {
			if (null != mShowNavigationMenuReceiver) {
				unregisterReceiver(mShowNavigationMenuReceiver);
			}
		} catch (Exception e) {
		}

		if (conflictBuilder != null) {
			if (conflictDialog != null)
				conflictDialog.dismiss();
			conflictBuilder = null;
		}
	}

	/**
	 * Posts a chat-history refresh broadcast to the UI thread, guarded like the other refreshes.
	 */
	@SuppressWarnings("unused")
	private void refreshUI() {
		runOnUiThread(new Runnable() {
			public void run() {

				if ((mGroupFragment != null)
						&& Utils.isHaveEase(getApplicationContext())) {
					mIntent.setAction("EaseUserListChangeReceiver");
					mIntent.putExtra("fragmenttype",
							"chatHistoryFragment");

					sendBroadcast(mIntent);
				}
			}
		});

	}


	/**
	 * Clears the foreground flag and reports the pause to analytics.
	 */
	@Override
	protected void onPause() {
		isForeground = false;
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Runs the automatic update check on every resume, but only after onCreate's full setup has
	 * created mCheckUpdate.
	 */
	@Override
	protected void onResume() {
		if (isConflict && !isCurrentAccountRemoved) {
		}
		isForeground = true;
		super.onResume();
		if (null != mCheckUpdate) {
			mCheckUpdate.autoCheckUpdate();
		}
		MobclickAgent.onResume(this);
	}

	/**
	 * Handles drawer buttons. Logout shows a progress dialog that a touch outside cannot dismiss,
	 * removes all reminders, and starts the server logout that mLogoutInterface continues. The
	 * drawer is closed after any click.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_usecenter_user_info:
			openActivityForResult(UserCenterInfoActivity.class, Constants.ACTIVITY_REQUEST_CODE_MODIFY_USERINFO);
			break;
		case R.id.rlly_user_familycare_info:
			openActivityForResult(UserCenterFamilyCareActivity.class,Constants.ACTIVITY_REQUEST_CODE_MODIFY_CAREUSERINFO);
			break;
		case R.id.btn_usecenter_use_info:
			openActivity(UserCenterUseHelpInfoActivity.class);
			break;
		case R.id.btn_usecenter_device_info:
			openActivity(MyDeviceActivity.class);
			break;
		case R.id.btn_usecenter_service_info:
			openActivity(UserCenterClauseInfoActivity.class);
			break;
		case R.id.btn_usecenter_feedback_info:
			openActivity(UserCenterFeedbackActivity.class);
			break;
		case R.id.btn_usecenter_version_info:
			if (null != mCheckUpdate) {
				mCheckUpdate.clickCheckUpdate();
			}
			break;
		case R.id.btn_login_out:
			mProgressDialog = new ProgressDialog(MainActivity.this);
			final String logoutText = getResources().getString(R.string.Are_logged_out);
			mProgressDialog.setMessage(logoutText);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();
			mReminderManage = new ReminderManage(MainActivity.this);
			mReminderManage.removeAllRemind(mLocalScUserModel);
			SCSDKOpenAPI.getInstance(this).userLogout(mLogoutInterface);
			break;
		default:
			break;
		}
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawer.closeDrawer(GravityCompat.START);
	}

	/**
	 * Handles NavigationView menu items with the same actions as onClick. Its logout branch does
	 * not remove reminders before the server logout.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.btn_usecenter_familycare_info) {
			openActivityForResult(UserCenterFamilyCareActivity.class, Constants.ACTIVITY_REQUEST_CODE_MODIFY_CAREUSERINFO);
		} else if (id == R.id.btn_usecenter_device_info) {
			openActivity(MyDeviceActivity.class);
		} else if (id == R.id.btn_usecenter_service_info) {
			openActivity(UserCenterClauseInfoActivity.class);
		} else if (id == R.id.btn_usecenter_use_info) {
			openActivity(UserCenterUseHelpInfoActivity.class);
		} else if (id == R.id.btn_usecenter_feedback_info) {
			openActivity(UserCenterFeedbackActivity.class);
		} else if (id == R.id.btn_usecenter_version_info) {
			if (null != mCheckUpdate) {
				mCheckUpdate.clickCheckUpdate();
			}
		} else if (id == R.id.btn_login_out) {
			mProgressDialog = new ProgressDialog(MainActivity.this);
			final String logoutText = getResources().getString(R.string.Are_logged_out);
			mProgressDialog.setMessage(logoutText);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();
			SCSDKOpenAPI.getInstance(this).userLogout(mLogoutInterface);
		}

		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawer.closeDrawer(GravityCompat.START);
		return true;
	}

	/**
	 * Overwrites the push alias that jpushInit set from the user id.
	 */
	private void clearJPush() {
		JPushInterface.setAlias(MainActivity.this, "", null);
	}

	/**
	 * Logs out of chat. On success it dismisses the progress dialog and then, on the UI thread,
	 * clears the contact map, shows a toast, and opens login with the phone number prefilled, but
	 * only when mScUserModel is non-null. On error it resets the push alias and opens login
	 * directly, without clearing contacts.
	 */
	private void easeLogout() {
		DemoHelper.getInstance().logout(true, new EMCallBack() {
			@Override
			public void onSuccess() {
				mProgressDialog.dismiss();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						YunDiApplication.getInstance().getContactList().clear();
						Toast.makeText(MainActivity.this, "注销成功", Toast.LENGTH_LONG).show();
						if (mScUserModel != null) {
							String phone = mScUserModel.getPhone().trim();
							mBundle = new Bundle();
							mBundle.putString(Constants.BUNDLE_USERINFO_NAME, phone);
							openActivity(LoginActivity.class, mBundle);
							MainActivity.this.finish();
						}

					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, String message) {
				mProgressDialog.dismiss();
				clearJPush();
				String phone = mScUserModel.getPhone().trim();
				mBundle = new Bundle();
				mBundle.putString(Constants.BUNDLE_USERINFO_NAME, phone);
				openActivity(LoginActivity.class, mBundle);
				MainActivity.this.finish();

			}
		});
	}

	/**
	 * A success code equal to Constants.SUCCESS continues on the UI thread with the push reset and
	 * chat logout. Failure and cancel skip the chat logout and go straight to login with the phone
	 * number prefilled. Any other success code leaves the progress dialog showing.
	 */
	private SCResultInterface mLogoutInterface = new SCResultInterface() {

		@SuppressWarnings("unchecked")
		@Override
		public <T> void onSuccess(T t, SCSuccess scsuccess, SCError scerror) {
			if (Constants.SUCCESS == scsuccess.getSuccessCode()) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						clearJPush();
						easeLogout();
					}
				});
			}
		}

		@Override
		public void onFinish(SCSuccess scsuccess, SCError scerror) {
		}

		@Override
		public void onFailure(SCSuccess scsuccess, SCError scerror, Throwable throwable) {
            mProgressDialog.dismiss();
            clearJPush();
            String phone = mScUserModel.getPhone().trim();
            mBundle = new Bundle();
            mBundle.putString(Constants.BUNDLE_USERINFO_NAME, phone);
            openActivity(LoginActivity.class, mBundle);
            MainActivity.this.finish();
		}

		@Override
		public void onCancle(SCSuccess scsuccess, SCError scerror) {
            mProgressDialog.dismiss();
            clearJPush();
            String phone = mScUserModel.getPhone().trim();
            mBundle = new Bundle();
            mBundle.putString(Constants.BUNDLE_USERINFO_NAME, phone);
            openActivity(LoginActivity.class, mBundle);
            MainActivity.this.finish();
		}
	};


	/**
	 * Returns the display name of the care target; it defaults to the literal set below. It finds
	 * the family-care entry whose userId matches the current user and takes its name and
	 * bondUserId, falling back to the user id. It then starts a user-info request whose result is
	 * not used. Any exception is printed and the name found so far is returned. For example, an
	 * entry without userId throws inside the loop, so the default stays.
	 */
	private String familyCareUserName()
	{
		try
		{
			final SCResultInterface scResultInterface = new SCResultInterface()
			{
				@SuppressWarnings("unchecked")
				@Override
				public <T> void onSuccess(T t, SCSuccess scsuccess, SCError scerror)
				{
				}
				@Override
				public void onFailure(SCSuccess scsuccess, SCError scerror, Throwable throwable)
				{

				}
				@Override
				public void onCancle(SCSuccess scsuccess, SCError scerror)
				{
				}
				@Override
				public void onFinish(SCSuccess scsuccess, SCError scerror)
				{
				}
			};

			mFamilyCareDataMapList = new ArrayList<HashMap<String, Object>>();
			mFamilyCareName = "我";
			mCareUserMap = null;
			mBondUserId = mUserId;
			mFamilyCareDataMapList = Utils.getFamilyCareHashMapFromShared(MainActivity.this);
			if(mFamilyCareDataMapList!=null){
			mUserId = Utils.getUserInfo(MainActivity.this).getUserId();
			if ((null != mFamilyCareDataMapList) && !mFamilyCareDataMapList.isEmpty())
			{
				for (Map<String, Object> item : mFamilyCareDataMapList)
				{
					if (item.get("userId").equals(mUserId))
					{
						mCareUserMap = item;
						break;
					}
				}
			}
			if ((null != mCareUserMap) && (mCareUserMap.get("name") != null))
			{
				mFamilyCareName = mCareUserMap.get("name").toString();
				mBondUserId = mCareUserMap.get("bondUserId") == null ? mUserId
						: mCareUserMap.get("bondUserId").toString();
				SCSDKOpenAPI.getInstance(this).getUserInfo(scResultInterface, mBondUserId,
						SCEnum.STYLE_GETDATA.SERVERONLY);
			}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return mFamilyCareName;
	}

	/**
	 * Opens the profile editor for a result, so that onActivityResult can refresh the drawer
	 * header.
	 */
	private View.OnClickListener btnUserInfoOnClick()
	{
		return new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				openActivityForResult(UserCenterInfoActivity.class, Constants.ACTIVITY_REQUEST_CODE_MODIFY_USERINFO);
			}
		};
	}

	/**
	 * Both the request code and the result code must match. A profile edit reloads the drawer
	 * header from the server, and a care-user edit recomputes the family-care name from shared
	 * preferences.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == Constants.ACTIVITY_REQUEST_CODE_MODIFY_USERINFO && resultCode == Constants.ACTIVITY_RESULT_CODE_MODIFY_USERINFO) {
			refreshNavHeardView();
		} else if (requestCode == Constants.ACTIVITY_REQUEST_CODE_MODIFY_CAREUSERINFO && resultCode == Constants.ACTIVITY_RESULT_CODE_MODIFY_CAREUSERINFO) {
			mBtnFamilyCareNameInfo.setText(familyCareUserName());
		}
	}

	/**
	 * Fetches the current user from the server and redraws the drawer header. The default avatar
	 * is shown before a non-empty avatar loads, and the data-integrity percentage uses the same
	 * truncating scale as onCreate. Failures leave the header as it was, and mScUserModel must be
	 * non-null.
	 */
	private void refreshNavHeardView() {
		final SCResultInterface scResultInterface = new SCResultInterface() {
			@SuppressWarnings("unchecked")
			@Override
			public <T> void onSuccess(T t, SCSuccess scsuccess, SCError scerror) {
				mCrIvAvatar.setImageResource(R.drawable.default_avatar);
				if ((t != null) && t.getClass().equals(SCUserModel.class)) {
					SCUserModel scUserModel = (SCUserModel) t;
					if (null != scUserModel) {
						String avatar = (scUserModel.getAvatar() == null) ? "" : scUserModel.getAvatar();
						String nickName = (scUserModel.getNickName() == null) ? "" : scUserModel.getNickName();
						if ((avatar != null) && !TextUtils.isEmpty(avatar)) {
							SCSDKOpenAPI.getInstance(MainActivity.this).imageLoader(avatar, mCrIvAvatar, null);
						}
						mTvName.setText(nickName);
						if (!Utils.isEmpty(scUserModel.getDataIntegrity())) {
							Float dataFloat = Float.parseFloat(scUserModel.getDataIntegrity()) * 100;
							mDataIntegrity = String.valueOf((int) (dataFloat / 1));
							mDataIntegrityProgressBar.setProgress((int) (dataFloat / 1));
						} else {
							mDataIntegrityProgressBar.setProgress(0);
							mDataIntegrity = "0";
						}
						mDataIntegrityTv.setText(getResources().getString(R.string.user_center_data_integrity)
								+ mDataIntegrity + "%");
					}
				}
			}
			@Override
			public void onFailure(SCSuccess scsuccess, SCError scerror, Throwable throwable) {
			}
			@Override
			public void onCancle(SCSuccess scsuccess, SCError scerror) {
			}
			@Override
			public void onFinish(SCSuccess scsuccess, SCError scerror) {
			}
		};
		SCSDKOpenAPI.getInstance(this).getUserInfo(scResultInterface, mScUserModel.getUserId().toString(),
				SCEnum.STYLE_GETDATA.SERVERONLY);
	}


}
