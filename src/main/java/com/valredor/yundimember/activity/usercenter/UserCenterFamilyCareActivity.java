package com.valredor.yundimember.activity.usercenter;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valredor.sdk.constants.SCError;
import com.valredor.sdk.constants.SCSuccess;
import com.valredor.sdk.model.SCUserModel;
import com.valredor.sdk.openapi.SCEnum;
import com.valredor.sdk.openapi.SCResultInterface;
import com.valredor.sdk.openapi.SCSDKOpenAPI;
import com.valredor.util.Utils;
import com.valredor.yundimember.R;
import com.valredor.yundimember.activity.TitleActivity;
import com.valredor.yundimember.common.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 家人关怀：列出可关注的用户（自己为“我”），选中的用户存为关注对象，返回 1016 刷新侧栏。
 */
public class UserCenterFamilyCareActivity extends TitleActivity {

	private ListView mListView;
	private String mUserId;
	private List<SCUserModel> mUsers = new ArrayList<SCUserModel>();
	private List<String> mNames = new ArrayList<String>();

	@Override
	protected void setContentView() throws Exception {
		setContentView(R.layout.activity_list_view);
		mListView = (ListView) findViewById(R.id.lv_list_view);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				choose(position);
			}
		});
		mUserId = Utils.getUserInfo(this).getUserId();
		showProgressDialog();
		SCSDKOpenAPI.getInstance(this).getFamilyCareList(mListResultInterface, mUserId,
				SCEnum.STYLE_GETDATA.SERVERONLY);
	}

	@Override
	protected void setChangeTitleText() throws Exception {
		displayTitleLayout(Constants.SHOW_TITLE_BACKTEXTVIEW);
		mTopTitleTextView.setText(R.string.drawer_family_care);
	}

	private void choose(int position) {
		HashMap<String, Object> careUser = new HashMap<String, Object>();
		careUser.put("userId", mUserId);
		careUser.put("bondUserId", mUsers.get(position).getUserId());
		careUser.put("name", mNames.get(position));
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		list.add(careUser);
		Utils.saveFamilyCareHashMapToShared(this, list);
		// 取一次被关注用户的信息，供健康页使用
		showProgressDialog();
		SCSDKOpenAPI.getInstance(this).getUserInfo(new SCResultInterface() {

			@Override
			public <T> void onSuccess(T t, SCSuccess scSuccess, SCError scError) {
			}

			@Override
			public void onFailure(SCSuccess scSuccess, SCError scError, Throwable throwable) {
			}

			@Override
			public void onFinish(SCSuccess scSuccess, SCError scError) {
				dismissProgressDialog();
				setResult(Constants.ACTIVITY_RESULT_CODE_MODIFY_CAREUSERINFO);
				finish();
			}

			@Override
			public void onCancle(SCSuccess scSuccess, SCError scError) {
			}
		}, mUsers.get(position).getUserId(), SCEnum.STYLE_GETDATA.SERVERONLY);
	}

	private SCResultInterface mListResultInterface = new SCResultInterface() {

		@SuppressWarnings("unchecked")
		@Override
		public <T> void onSuccess(T t, SCSuccess scSuccess, SCError scError) {
			mUsers = (List<SCUserModel>) t;
			for (SCUserModel user : mUsers) {
				mNames.add(mUserId.equals(user.getUserId()) ? getString(R.string.usercenter_self)
						: Utils.isEmpty(user.getNickName()) ? user.getPhone() : user.getNickName());
			}
			mListView.setAdapter(new ArrayAdapter<String>(UserCenterFamilyCareActivity.this,
					android.R.layout.simple_list_item_1, mNames));
		}

		@Override
		public void onFailure(SCSuccess scSuccess, SCError scError, Throwable throwable) {
			toastResponseMessage(scError, R.string.no_data);
		}

		@Override
		public void onFinish(SCSuccess scSuccess, SCError scError) {
			dismissProgressDialog();
		}

		@Override
		public void onCancle(SCSuccess scSuccess, SCError scError) {
		}
	};
}
