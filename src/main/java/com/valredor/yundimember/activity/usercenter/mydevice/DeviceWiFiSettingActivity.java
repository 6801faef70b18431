package com.valredor.yundimember.activity.usercenter.mydevice;

import android.view.View;
import android.widget.EditText;

import com.valredor.sdk.model.SCBoundDeviceModel;
import com.valredor.util.Utils;
import com.valredor.yundimember.R;
import com.valredor.yundimember.activity.TitleActivity;
import com.valredor.yundimember.common.Constants;
import com.zentetix.easyble.DefaultDeviceAdapter;

import java.nio.charset.Charset;
import java.util.UUID;

/**
 * 网关 WiFi 设置：通过蓝牙把 WiFi 名称和密码写给网关，网关用通知回报结果（Constants 的 GATEWAY_WIFI_* 码）。
 */
public class DeviceWiFiSettingActivity extends TitleActivity implements DefaultDeviceAdapter.OnDeviceListener {
	// 网关的 WiFi 设置特征值：写入 WiFi 名称、写入密码、通知设置结果
	public static final UUID GATEWAY_WIFI_SSID_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
	public static final UUID GATEWAY_WIFI_PASSWORD_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
	public static final UUID GATEWAY_WIFI_STATE_UUID = UUID.fromString("0000fff3-0000-1000-8000-00805f9b34fb");
	private static final Charset UTF8 = Charset.forName("UTF-8");

	private EditText mSsidEdt;
	private EditText mPasswordEdt;
	private SCBoundDeviceModel mBoundDeviceModel; // 网关，带 MAC
	private DefaultDeviceAdapter mDeviceAdapter;

	@Override
	protected void setContentView() throws Exception {
		setContentView(R.layout.activity_usercenter_mydevice_wifi_setting);
		mBoundDeviceModel = (SCBoundDeviceModel) mBundle.getSerializable(Constants.BUNDLE_BOUNDDEVICE_INFO_NAME);
		mSsidEdt = (EditText) findViewById(R.id.wifi_ssid_edt);
		mPasswordEdt = (EditText) findViewById(R.id.wifi_password_edt);
		findViewById(R.id.wifi_set_btn).setOnClickListener(this);
	}

	@Override
	protected void setChangeTitleText() throws Exception {
		displayTitleLayout(Constants.SHOW_TITLE_BACKTEXTVIEW);
		mTopTitleTextView.setText(R.string.wifi_setting_title);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() != R.id.wifi_set_btn) {
			return;
		}
		String ssid = mSsidEdt.getText().toString();
		if (Utils.isEmpty(ssid)) {
			toastPrintShort(this, getString(R.string.wifi_ssid_empty));
			return;
		}
		if (mDeviceAdapter == null) {
			mDeviceAdapter = new DefaultDeviceAdapter(this, mBoundDeviceModel.getDeviceMac(), this);
			mDeviceAdapter.setupConnection();
			mDeviceAdapter.enableNotification(GATEWAY_WIFI_STATE_UUID);
		}
		showProgressDialog(getString(R.string.wifi_setting));
		mDeviceAdapter.writeCharacteristic(GATEWAY_WIFI_SSID_UUID, ssid.getBytes(UTF8));
		mDeviceAdapter.writeCharacteristic(GATEWAY_WIFI_PASSWORD_UUID, mPasswordEdt.getText().toString().getBytes(UTF8));
	}

	@Override
	public void onConnected(String macAddress) {
	}

	@Override
	public void onDataReceived(UUID uuid, byte[] data) {
		String code = new String(data, UTF8).trim();
		if (Constants.GATEWAY_WIFI_WRITTING_SUCCESS.equals(code)) { // 已写入，等网关联网
			toastPrintShort(this, getString(R.string.wifi_written));
			return;
		}
		dismissProgressDialog();
		if (Constants.GATEWAY_WIFI_SETTING_SUCCESS.equals(code)) {
			setResult(Constants.ACTIVITY_RESULT_CODE_BOUND_WIFI_DEVICE);
			finish();
		} else {
			toastPrintShort(this, getString(Constants.GATEWAY_WIFI_WRITTING_FAILURE.equals(code) ? R.string.wifi_write_failed
					: Constants.GATEWAY_WIFI_SETTING_TIMEOUT.equals(code) ? R.string.wifi_timeout : R.string.wifi_failed));
		}
	}

	@Override
	public void onDataWritten(UUID uuid, byte[] data) {
	}

	@Override
	public void onError(Throwable throwable) {
		// 连接断了：丢掉这条连接，再按“设置”时重连
		dismissProgressDialog();
		toastPrintShort(this, getString(R.string.wifi_ble_error));
		mDeviceAdapter.disconnect();
		mDeviceAdapter = null;
	}

	@Override
	protected void onDestroy() {
		if (mDeviceAdapter != null) {
			mDeviceAdapter.disconnect();
		}
		super.onDestroy();
	}
}
