/*
 * Shows the devices bound to the user returned by Utils.getUserCareUserInfo as a two-line list.
 * The title-bar menu button opens DeviceListActivity so more devices can be bound. setContentView
 * wires the list and its empty-text view, reads that user once into mScUserModel and starts the
 * first load. onActivityResult reloads the list when the bind screen returns. Each load asks the
 * server only (SERVERONLY) and replaces the list's adapter with a new one built from the result.
 */
package com.valredor.yundimember.activity.usercenter.mydevice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.valredor.sdk.constants.SCError;
import com.valredor.sdk.constants.SCSuccess;
import com.valredor.sdk.model.SCBoundDeviceModel;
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
import java.util.Map;

/**
 * 我的设备：关怀用户已绑定的设备；标题栏“添加”进入设备列表，返回后刷新。
 */
public class MyDeviceActivity extends TitleActivity {
	private ListView mDeviceListView;
	/**
	 * Read once in setContentView. When it is null, no load runs and the empty view stays shown.
	 */
	private SCUserModel mScUserModel; // 当前关怀的用户

	@Override
	protected void setContentView() throws Exception {
		setContentView(R.layout.activity_usercenter_mydevice_list);
		mDeviceListView = (ListView) findViewById(R.id.mydevice_listview);
		TextView emptyTv = (TextView) findViewById(R.id.mydevice_empty_tv);
		emptyTv.setText(R.string.device_bound_empty);
		// A ListView with no adapter counts as empty, so the empty text shows until a load returns
		// at least one device.
		mDeviceListView.setEmptyView(emptyTv);
		mScUserModel = Utils.getUserCareUserInfo(this);
		loadBoundDevices();
	}

	@Override
	protected void setChangeTitleText() throws Exception {
		displayTitleLayout(Constants.SHOW_TITLE_BACKTEXTVIEW_MENUTEXTVIEW2);
		mTopTitleTextView.setText(R.string.drawer_device);
		mTopMenuBtn.setText(R.string.device_add);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.btn_activity_title_layout_menu) {
			Bundle b = new Bundle();
			b.putSerializable(Constants.BUNDLE_USERINFO, mScUserModel);
			// The user goes along in the bundle, so the bind screen works for the same user this
			// screen lists.
			openActivityForResult(DeviceListActivity.class, b, Constants.ACTIVITY_REQUEST_CODE_BOUND_DEVICE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result code triggers a reload, so backing out of the bind screen still refreshes the
		// list.
		if (requestCode == Constants.ACTIVITY_REQUEST_CODE_BOUND_DEVICE) {
			loadBoundDevices();
		}
	}

	private void loadBoundDevices() {
		// Guards the getUserId() call below, which would otherwise fail on a null user.
		if (mScUserModel == null) {
			return;
		}
		SCSDKOpenAPI.getInstance(this).getBoundDeviceList(new SCResultInterface() {

			@Override
			@SuppressWarnings("unchecked")
			public <T> void onSuccess(T info, SCSuccess scSuccess, SCError scError) {
				// Each row maps the keys name and detail to text1 and text2 of simple_list_item_2,
				// through the from and to arrays below.
				List<Map<String, String>> rows = new ArrayList<>();
				for (SCBoundDeviceModel device : (List<SCBoundDeviceModel>) info) {
					Map<String, String> row = new HashMap<>();
					// A non-empty alias wins; otherwise the device name is shown. For example, an
					// empty alias and the name X display X.
					row.put("name", Utils.isEmpty(device.getDeviceAlias()) ? device.getDeviceName() : device.getDeviceAlias());
					// Fills device_row_detail with the model and an identifier: the MAC address,
					// or the serial number when the MAC is empty.
					row.put("detail", getString(R.string.device_row_detail, device.getDeviceModel(),
							Utils.isEmpty(device.getDeviceMac()) ? device.getDeviceSn() : device.getDeviceMac()));
					rows.add(row);
				}
				// A new adapter replaces the old list instead of merging into it. An empty result
				// therefore brings the empty view back.
				mDeviceListView.setAdapter(new SimpleAdapter(MyDeviceActivity.this, rows, android.R.layout.simple_list_item_2,
						new String[] { "name", "detail" }, new int[] { android.R.id.text1, android.R.id.text2 }));
			}

			@Override
			public void onFailure(SCSuccess scSuccess, SCError scError, Throwable throwable) {
				// A failure only shows the server message; the list already on screen stays as it
				// was.
				toastPrintShort(MyDeviceActivity.this, scError.getErrorMessage());
			}

			@Override
			public void onFinish(SCSuccess scSuccess, SCError scError) {
			}

			@Override
			public void onCancle(SCSuccess scSuccess, SCError scError) {
			}
		}, mScUserModel.getUserId(), SCEnum.STYLE_GETDATA.SERVERONLY);
	}
}
