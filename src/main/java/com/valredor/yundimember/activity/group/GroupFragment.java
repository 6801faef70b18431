/*
 * Hosts two child screens, a chat history list and a contact list, and shows one at a time in a
 * child fragment manager as the top radio group changes. A broadcast receiver on the host activity
 * reads intent extras to refresh either child or to set the chat history's error bar. When the
 * fragment becomes visible, or the contact tab is picked while few contacts are cached, it logs
 * into the EMClient chat service with stored credentials. After login it loads local groups and
 * conversations, then fetches joined groups from the server in the background. The children must
 * be created before the widgets, and the receiver is registered in onCreate and removed in
 * onDestroy.
 */
package com.valredor.yundimember.activity.group;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.util.HanziToPinyin;
import com.hyphenate.util.NetUtils;
import com.litesuits.android.async.AsyncTask;
import com.valredor.hyphenate.chatui.DemoHelper;
import com.valredor.hyphenate.chatui.ui.ChatAllHistoryFragment;
import com.valredor.hyphenate.chatui.ui.ContactlistFragment;
import com.valredor.sdk.model.SCEaseModel;
import com.valredor.sdk.model.SCUserModel;
import com.valredor.util.SCLog;
import com.valredor.util.Utils;
import com.valredor.yundimember.R;
import com.valredor.yundimember.YunDiApplication;
import com.valredor.yundimember.activity.BaseActivity;
import com.valredor.yundimember.activity.BaseFragment;
import com.valredor.yundimember.activity.widget.CustomProgressBar;
import com.valredor.yundimember.activity.widget.SCPopMenu;
import com.valredor.yundimember.common.Constants;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as its own click listener for the back button and menu text and as its own checked-change
 * listener for the tab group, dispatching on the view or button id.
 */
public class GroupFragment extends BaseFragment implements OnClickListener, OnCheckedChangeListener
{
    protected static final String TAG = "GroupFragment1";

    /**
     * The child that is currently shown. It starts as a plain Fragment that is never added to the
     * manager, and each tab switch in addFragmentStack replaces it.
     */
    private Fragment mContentFragment;

    private RadioGroup mTopRadioGroup;

    private RadioButton mConversationHistoryBtn, mContactListBtn;

    private FragmentManager mFragmentManager;

    /**
     * Index 0 is chat history and index 1 is the contact list. addFragmentStack indexes into this
     * list, so the order must match the button mapping in onCheckedChanged.
     */
    private List<Fragment> mChildFragments = new ArrayList<Fragment>();

    private int mPreCheckPosition;

    private IntentFilter mFilter;

    private ChatAllHistoryFragment mChatAllHistoryFragment;

    private ContactlistFragment mContactlistFragment;

    /**
     * Read from stored user info in loginOrRefresh, with null turned into an empty string. Login
     * is attempted only when both are non-empty.
     */
    private String mEaseUser, mEasePwd;

    private ProgressDialog mPd;

    private Button mTopBackBtn;
    
    private SCPopMenu mPopMenu;
    
    private TextView mTopMenu;
    
    private int currentTabIndex;

    private Bundle bundle1 = new Bundle();
    private List<SCEaseModel> mScEaseModels, mScEaseModels1;

    /**
     * Set once the view is inflated. lazyLoad returns early until it is true.
     */
    private boolean mIsPrepared;
    
    private static final int notifiId = 11;
    private CustomProgressBar mCustomProgressBar;
    protected NotificationManager notificationManager;

	private String mUserName;

    private List<EaseUser> mUsers = new ArrayList<EaseUser>();

    private SCEaseModel mScEaseModel = new SCEaseModel();

    private Map<String, EaseUser> userlist = new HashMap<String, EaseUser>();

    /**
     * Created with the fragment, registered on the host activity in onCreate and unregistered in
     * onDestroy.
     */
    EaseUserListChangeReceiver receiver = new EaseUserListChangeReceiver();

	public static GroupFragment newInstance(String tag, int index)
	{
		GroupFragment fragment = new GroupFragment();

		return fragment;
	}

	@Override
	protected View onCreate(BaseActivity baseActivity, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// attachToRoot is false because the caller attaches the returned view to the container.
		View view = inflater.inflate(R.layout.fragment_group, container, false);
		
		mIsPrepared = true;
		
		// Must run before initWidget, because checking the first radio button there calls
		// addFragmentStack, which reads mChildFragments and mFragmentManager.
		initFragments();
        
		initWidget(view);

		mFilter = new IntentFilter();
		// This action string must match the one onReceive checks, or broadcasts reach the receiver
		// and are then ignored.
		mFilter.addAction("EaseUserListChangeReceiver");
        getActivity().registerReceiver(receiver, mFilter);
        
		return view;
	}
	
	private void initFragments(){
		mContentFragment = new Fragment();
		// Using the child manager nests the two lists under this fragment's lifecycle instead of
		// the activity's.
		mFragmentManager = getChildFragmentManager();

		mChatAllHistoryFragment = ChatAllHistoryFragment.newInstance("chatallhistory", 0);
		mContactlistFragment = ContactlistFragment.newInstance("contactlist", 1);
		
		mChildFragments.add(mChatAllHistoryFragment);
		mChildFragments.add(mContactlistFragment);
	}
	

    /**
     * Non-static, so onReceive can reach the fragment's child fragments and views through
     * checkedConnection.
     */
    public class EaseUserListChangeReceiver extends BroadcastReceiver
    {
        private static final String TAG = "EaseUserListChangeReceiver";

        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals("EaseUserListChangeReceiver"))
            {
                checkedConnection(intent);
            }
        }

    }
	
    /**
     * Acts on two independent extras, and both are handled when both are present. fragmenttype
     * chooses which child list to refresh, and fragmenterrortype drives the chat history error
     * bar. Values are trimmed and compared ignoring case, so " FragmentRefresh " matches
     * "fragmentrefresh" and refreshes both children. "contactlistrefresh" has the same effect as
     * "contactListFragment".
     */
    private void checkedConnection(Intent intent)
    {

        if (intent.getStringExtra("fragmenttype") != null)
        {
            if ((intent.getStringExtra("fragmenttype").trim()).equalsIgnoreCase("chatHistoryFragment"))
            {
                if (mChatAllHistoryFragment != null)
                {
                    mChatAllHistoryFragment.refresh();
                }
            }
            if ((intent.getStringExtra("fragmenttype").trim()).equalsIgnoreCase("contactListFragment"))
            {
                if (mContactlistFragment != null)
                {
                    mContactlistFragment.refresh();
                }
            }
            if ((intent.getStringExtra("fragmenttype").trim()).equalsIgnoreCase("fragmentrefresh"))
            {
                if (mChatAllHistoryFragment != null)
                {
                    mChatAllHistoryFragment.refresh();
                }
                if (mContactlistFragment != null)
                {
                    mContactlistFragment.refresh();
                }
            }
            if ((intent.getStringExtra("fragmenttype").trim()).equalsIgnoreCase("contactlistrefresh"))
            {
                if (mContactlistFragment != null)
                {
                    mContactlistFragment.refresh();
                }
            }
        }

        if (intent.getStringExtra("fragmenterrortype") != null)
        {
            // error1 shows the error bar, and its text depends on connectivity. With a network the
            // message is about the chat server connection; without one it is the network message.
            if ((intent.getStringExtra("fragmenterrortype").trim()).equalsIgnoreCase("error1"))
            {
                String st1 = getResources().getString(R.string.Less_than_chat_server_connection);
                String st2 = getResources().getString(R.string.the_current_network);
                if (mChatAllHistoryFragment != null)
                {
                    mChatAllHistoryFragment.errorItem.setVisibility(View.VISIBLE);
                    if (NetUtils.hasNetwork(getActivity()))
                    {
                        mChatAllHistoryFragment.errorText.setText(st1);

                    }
                    else
                    {
                        mChatAllHistoryFragment.errorText.setText(st2);
                    }
                }

            }
            // error2 only hides the error bar and leaves its text as it was.
            if ((intent.getStringExtra("fragmenterrortype").trim()).equalsIgnoreCase("error2"))
            {
                if (mChatAllHistoryFragment != null)
                {
                    mChatAllHistoryFragment.errorItem.setVisibility(View.GONE);
                }
            }
            // error shows the no-data text and also makes the loading bar visible.
            if ((intent.getStringExtra("fragmenterrortype").trim()).equalsIgnoreCase("error"))
            {
                String st = getResources().getString(R.string.no_data);
                if (mChatAllHistoryFragment != null)
                {
                    mChatAllHistoryFragment.errorItem.setVisibility(View.VISIBLE);
                    mChatAllHistoryFragment.errorText.setText(st);
                    // mCustomProgressBar is assigned in initWidget, which runs before the receiver
                    // is registered, so it is already set when any broadcast arrives.
                    mCustomProgressBar.setVisibility(View.VISIBLE);
                }
            }
        }
    }

	
	protected void initWidget(View view)
	{
		mTopBackBtn = (Button) view.findViewById(R.id.btn_activity_title_layout_back);
		mTopBackBtn.setVisibility(View.VISIBLE);
		mTopBackBtn.setOnClickListener(this);

		mTopRadioGroup = (RadioGroup) view.findViewById(R.id.fragment_group_top_radiogroup);
		// The listener is attached before a child is checked on the next line. That check fires
		// onCheckedChanged at once and displays the first tab's child fragment.
		mTopRadioGroup.setOnCheckedChangeListener(this);
		((RadioButton) mTopRadioGroup.getChildAt(0)).setChecked(true);
		
		mContactListBtn = (RadioButton) view.findViewById(R.id.top_contact_list_radiobtn);
		mConversationHistoryBtn = (RadioButton) view.findViewById(R.id.top_conversation_history_radiobtn);
		mCustomProgressBar = (CustomProgressBar) view.findViewById(R.id.loading);
		mTopMenu = (TextView) view.findViewById(R.id.top_menu);
		// The popup has one item. getOnClickListeners supplies listeners in the same order as the
		// items, and they are matched by position.
		mPopMenu = new SCPopMenu(getActivity());
        String addFriendsString = getActivity().getResources().getString(R.string.group_menu_add_friends);
		mPopMenu.addItems(new String[] { addFriendsString});
		mPopMenu.setOnItemClickListener(getOnClickListeners());
		
		mTopMenu.setOnClickListener(this);
		
	}
	
	/**
	 * Item 0 opens ChoseGroupFriendSearchTypeActivity and then dismisses the popup if it exists.
	 */
	private List<OnClickListener> getOnClickListeners(){
		List<OnClickListener> clickListeners = new ArrayList<View.OnClickListener>();
		
		clickListeners.add(new OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
			    Intent searchintent = new Intent(getActivity(), ChoseGroupFriendSearchTypeActivity.class);
                startActivity(searchintent);
				if(mPopMenu!=null){
					mPopMenu.dismiss();
				}
			}
		});

		
		return clickListeners;
		
	}
	
	@Override
	public void onDestroy()
	{
	    if (receiver != null)
	    {
	        // Pairs with the registration in onCreate on the same activity. The fragment is still
	        // attached during onDestroy, so getActivity returns that host.
	        getActivity().unregisterReceiver(receiver);
	    }
	    super.onDestroy();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_activity_title_layout_back:
				// Sends a broadcast with the navigation-menu action instead of navigating back
				// itself.
				Intent menuintent = new Intent();
				menuintent.setAction(Constants.RECEIVER_SHOW_NAVIGATION_MENU);
				getActivity().sendBroadcast(menuintent);

				break;

                   
			case R.id.top_menu:
				// Drops the popup down anchored below the menu text.
				mPopMenu.showAsDropDown(v);
				break;

			default:
				break;
		}
	}
	

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		switch (checkedId)
		{
			case R.id.top_conversation_history_radiobtn:
				addFragmentStack(0);
				break;

			case R.id.top_contact_list_radiobtn:
				addFragmentStack(1);
				
				// Login or refresh runs only when the cached contact list exists, holds at most 3
				// entries, and a network is available. For example, 2 cached contacts while online
				// triggers loginOrRefresh, while 10 contacts only switches the tab.
				if (YunDiApplication.getInstance().getContactList()!=null&&YunDiApplication.getInstance().getContactList().size() <= 3&&NetUtils.hasNetwork(getActivity())) {

                    loginOrRefresh();
                }

				break;

			default:
				break;
		}
	}

	/**
	 * Shows the chosen child and hides the current one. Trace: first call with 0 hides the
	 * placeholder and adds chat history. Then 1 hides chat history and adds the contact list. Back
	 * to 0 finds chat history already added, so it hides the contact list and shows chat history.
	 * Repeating the current index changes nothing and commits an empty transaction.
	 */
	private void addFragmentStack(int fragmentIndex)
	{
		mPreCheckPosition = fragmentIndex;
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		Fragment fragment = mChildFragments.get(fragmentIndex);
		SCLog.sysout("hashcode "+fragment.hashCode());
		if (mContentFragment != fragment)
		{
			if (!fragment.isAdded())
			{
				ft.hide(mContentFragment).add(R.id.fragment_group_content_layout, fragment);
			}
			else
			{
				ft.hide(mContentFragment).show(fragment);
			}

			mContentFragment = fragment;
		}
		// commitAllowingStateLoss lets the switch run even after the activity has saved its state,
		// where commit would throw.
		ft.commitAllowingStateLoss();
	}

	@Override
	protected void lazyLoad()
	{
		// mIsVisible is not set in this class. Both flags must be true before login or refresh is
		// attempted.
		if (!mIsPrepared || !mIsVisible)
		{
			return;
		}
		
		loginOrRefresh();
		
		
	}
	
   /**
    * Runs on the caller's thread. When not logged in, it posts the login attempt
    * to the UI thread. When already logged in, it refreshes the joined groups and both lists.
    */
   private void loginOrRefresh()
    {
	    if (!DemoHelper.getInstance().isLoggedIn())
        {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    // The loading bar is shown only when Utils.isHaveEase returns true.
                    if (Utils.isHaveEase(getActivity())){
                        mCustomProgressBar.setVisibility(View.VISIBLE);
                    }

                    try
                    {
                    	// When offline, only the loading bar is hidden. Credentials are still read
                    	// below, and login is still attempted if they are present.
                    	if (!NetUtils.hasNetwork(getActivity())) {
                			if (mCustomProgressBar != null&& mCustomProgressBar.getVisibility() == View.VISIBLE) {
                				// 隐藏条
                				mCustomProgressBar.setVisibility(View.GONE);
                			}
                			
                		}
                        
                        
                        SCUserModel scUserModel = Utils.getUserInfo(getActivity());
                        // Null credentials become empty strings, so the emptiness check below also
                        // covers missing values.
                        mEaseUser = (scUserModel.getEaseUser() == null) ? "" : scUserModel.getEaseUser();
                        mEasePwd = (scUserModel.getEasePwd() == null) ? "" : scUserModel.getEasePwd();

                        SCLog.e(TAG, "环信账户:" + mEaseUser);
                    }
                    catch (Exception e)
                    {
                        // If reading user info throws, the credential fields keep whatever they
                        // held before, and the loading bar is made visible.
                        SCLog.e(TAG, (e == null) ? "" : e.toString());
                        SCLog.e(TAG, "环信账户获取失败");
                        
                        String st1 = getResources().getString(R.string.Less_than_chat_server_connection);
                        String st2 = getResources().getString(R.string.the_current_network);
                        
                        mCustomProgressBar.setVisibility(View.VISIBLE);
                    }
                    
                    
                    // When either credential is empty, no login is attempted and the loading bar
                    // keeps whatever state was set above.
                    if (TextUtils.isEmpty(mEasePwd) || TextUtils.isEmpty(mEaseUser))
                    {

                    }
                    else
                    {
                        // Every view change inside these callbacks goes through runOnUiThread
                        // before touching the progress bar. The activity is taken now, since the
                        // user may leave the screen before a callback arrives.
                        final Activity activity = getActivity();
                        EMClient.getInstance().login(mEaseUser, mEasePwd, new EMCallBack() {//回调
                                @Override
                                public void onSuccess() {
                                    SCLog.e(TAG, "环信登录成功");
                                    activity.runOnUiThread(new Runnable() {
                                        public void run() {
                                            mCustomProgressBar.setVisibility(View.INVISIBLE);
                                            
                                        }
                                    });
                                    // The application object stores the credentials only after the
                                    // server has accepted them.
                                    YunDiApplication.getInstance().setUserName(mEaseUser);
                                    YunDiApplication.getInstance().setPassword(mEasePwd);
                                    // The current nick is trimmed before sending. A false result
                                    // is only logged and does not stop the rest of the setup.
                                    boolean updatenick = EMClient.getInstance().updateCurrentUserNick(YunDiApplication.currentUserNick.trim());
                                    if (!updatenick) {
                                        SCLog.e(TAG, "update current user nick fail");
                                    }
                                    try
                                    {
                                        // ** manually load all local groups and
                                        // conversations
                                        EMClient.getInstance().groupManager().loadAllGroups();
                                        EMClient.getInstance().chatManager().loadAllConversations();
                                        
                                        activity.runOnUiThread(new Runnable() {
                                            public void run() {
                                                mCustomProgressBar.setVisibility(View.INVISIBLE);
                                                
                                            }
                                        });
                                        // Receives the activity captured before login. After that,
                                        // joined groups are fetched from the server off the
                                        // calling thread.
                                        DemoHelper.getInstance().processContactsAndGroups(activity);
                                        fetchJoinedGroupsAsync();
                                    }
                                    catch (Exception e)
                                    {
                                        // A failure while loading groups or conversations is
                                        // logged, and the loading bar is shown again.
                                        SCLog.e(TAG, "环信登录失败");
                                        SCLog.e(TAG,(e == null) ? "" : e.toString());
                                        
                                        activity.runOnUiThread(new Runnable() {
                                            public void run() {
                                                mCustomProgressBar.setVisibility(View.VISIBLE);
                                                
                                            }
                                        });
                                        
                                    }

                                }

                                @Override
                                public void onProgress(int progress, String status) {

                                }

                                @Override
                                public void onError(int code, final String message) {
                                    // The error code and message are not used, apart from the log
                                    // line. The loading bar is shown again.
                                    SCLog.e(TAG, "环信登录失败");
                                    activity.runOnUiThread(new Runnable() {
                                        public void run() {
                                            mCustomProgressBar.setVisibility(View.VISIBLE);
                                            
                                        }
                                    });
                                }
                            });
                    }

                }
            });
        }
	    else
	    {
	        // Already logged in: the group fetch runs in the background while both children
	        // refresh at once, so the lists may refresh before the server fetch ends.
	        fetchJoinedGroupsAsync();
              if (mChatAllHistoryFragment != null)
              {
                  mChatAllHistoryFragment.refresh();
              }
              if (mContactlistFragment != null)
              {
                  mContactlistFragment.refresh();
              }
	    }
	}
   
   
	
	/**
	 * Runs only the server call for joined groups on a background task. Its return value is
	 * discarded, and a HyphenateException is only printed.
	 */
	private void fetchJoinedGroupsAsync()
    {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>(){
                @Override
                protected Void doInBackground(Void... params)
                {
                    try
                    {
                        EMClient.getInstance().groupManager().getJoinedGroupsFromServer();
                    }
                    catch (HyphenateException e)
                    { 
                        e.printStackTrace();
                    }
                    return null;
                }

            };
            task.execute();
    
    }

	
	/**
	 * Sets a one-character index header on user. The nick is used when non-empty, otherwise the
	 * name, and that text must be non-empty because its first char is read. NEW_FRIENDS_USERNAME
	 * gets "" and a leading digit gets "#". Otherwise the first char goes through HanziToPinyin,
	 * and the first char of its first target is kept in its own case. For example, a target
	 * starting with "L" gives "L", and any char outside a–z after lowercasing gives "#".
	 */
	protected void setUserHearder(String username, EaseUser user) {
        String headerName = null;
        if (!TextUtils.isEmpty(user.getNick())) {
            headerName = user.getNick();
        } else {
        	headerName = user.getName();
        }
        
        if(username.equals(Constants.NEW_FRIENDS_USERNAME)){
            user.setHeader("");
            
        }else if(Character.isDigit(headerName.charAt(0))){
            user.setHeader("#");
        } else {
            user.setHeader(HanziToPinyin.getInstance().get(headerName.substring(0, 1))
                    .get(0).target.substring(0, 1));
            char header = user.getHeader().toLowerCase().charAt(0);
            if (header < 'a' || header > 'z') {
                user.setHeader("#");
            }
        }
    }
	
	@Override
    public void onResume()
    {
        super.onResume();
        // Page name "MainActivity" starts here and is ended in onPause, so the two calls must stay
        // paired.
        MobclickAgent.onPageStart("MainActivity");
    }

    @Override
    public void onPause()
    {
        super.onPause();
        MobclickAgent.onPageEnd("MainActivity");
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
    }
	
}
