/*
 * Scans a QR code and asks for confirmation and an optional alias in a dialog. It then sends a
 * bind request built from the scanned text and the device detail model from the intent. On success
 * it stores the device's mac and name in shared preferences chosen by device type, then opens WiFi
 * setup for type "3" or sets a result and finishes. The camera starts in onResume and stops in
 * onPause. After each decoded result, scanning continues only when resumeCameraPreview is called:
 * from a dialog cancel, a negative button or a bind failure.
 */
package com.valredor.yundimember.activity.usercenter.mydevice;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.Result;
import com.valredor.sdk.constants.SCError;
import com.valredor.sdk.constants.SCSuccess;
import com.valredor.sdk.model.SCBoundDeviceModel;
import com.valredor.sdk.model.SCDeviceDetailModel;
import com.valredor.sdk.model.SCUserModel;
import com.valredor.sdk.openapi.SCEnum;
import com.valredor.sdk.openapi.SCResultInterface;
import com.valredor.sdk.openapi.SCSDKOpenAPI;
import com.valredor.util.Utils;
import com.valredor.yundimember.R;
import com.valredor.yundimember.activity.TitleActivity;
import com.valredor.yundimember.common.Constants;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class DeviceQRBindActivity extends TitleActivity implements ZXingScannerView.ResultHandler {
	private ZXingScannerView mScannerView;
	private TextView mDeviceScanedNameTv;
	private EditText mDeviceAliasEdt;

	private SCUserModel mScUserModel; // 当前用户
	/**
	 * Built by bondDevice and read afterwards by the success callback, setPreferenceKey and
	 * saveDeviceInfoToShare.
	 */
	private SCBoundDeviceModel mBoundDeviceModel = null;
	private SCDeviceDetailModel mDeviceDetailModel; // 设备绑定页的详情

	/**
	 * These three are set together by setPreferenceKey and stay null for device types outside "0"
	 * to "3".
	 */
	private String mPreferenceName = null;
	private String mPreferenceKeyDeviceAddress = null;
	private String mPreferenceKeyDeviceName = null;

	@Override
	protected void setContentView() throws Exception {
		setContentView(R.layout.activity_usercenter_mydevice_device_qrbind);

		// 接收信息
		if (getIntent() != null && getIntent().getExtras() != null) {
			mBundle = getIntent().getExtras();
			if (mBundle != null && mBundle.getSerializable(Constants.BUNDLE_DEVICE_DETAILINFO_NAME) != null) {
				mDeviceDetailModel = (SCDeviceDetailModel) mBundle.getSerializable(Constants.BUNDLE_DEVICE_DETAILINFO_NAME);
				mScUserModel = (SCUserModel) mBundle.getSerializable(Constants.BUNDLE_USERINFO);
			}
		}

		// Runtime permission requests exist from API 23; on older versions the manifest grant
		// applies.
		if (Build.VERSION.SDK_INT >= 23) { // 6.0才用动态权限
			checkCameraPermssion();
		}

		initWidget();
	}

	/**
	 * Matched in onRequestPermissionsResult to recognise this screen's camera request.
	 */
	private final int REQUEST_CODE_ASK_PERMISSIONS = 123;

	private void checkCameraPermssion() {
		int hasCameraPermission = checkSelfPermission(Manifest.permission.CAMERA);
		// The request is made only when the permission is missing, and the answer arrives later in
		// onRequestPermissionsResult.
		if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
			// 未授予相机权限时申请
			requestPermissions(new String[] { Manifest.permission.CAMERA }, REQUEST_CODE_ASK_PERMISSIONS);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// 根据不同的requestCode处理不同的逻辑
		switch (requestCode) {
		case REQUEST_CODE_ASK_PERMISSIONS:
			// A denial only shows a toast and the screen stays open. An empty grantResults array,
			// as from a cancelled request, is ignored.
			if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				Toast.makeText(this, "请先到'系统权限管理'中设置'信任此应用'", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void setChangeTitleText() throws Exception {
		displayTitleLayout(Constants.SHOW_TITLE_BACKTEXTVIEW);
		mTopTitleTextView.setText(R.string.qr_scan_device);
	}

	private void initWidget() {
		mScannerView = (ZXingScannerView) findViewById(R.id.camview);
		mScannerView.setAutoFocus(true); // 自动聚焦
	}

	@Override
	public void handleResult(Result result) {
		Log.v("", result.getText());
		Log.v("", result.getBarcodeFormat().toString());
		// Scanning stays paused until one of the dialog's paths resumes the preview.
		showBoundDialog(result);
	}

	private void showBoundDialog(Result result) {

		LayoutInflater inflater = getLayoutInflater();//调用Activity的getLayoutInflater()
		View layout = inflater.inflate(R.layout.activity_change_device_alias_show_scanedname_customview, (ViewGroup) findViewById(R.id.device_change_dialog)); //加载layout下的布局

		// 注意结尾要加show
		new AlertDialog.Builder(this).setTitle(R.string.ble_bind).setView(layout)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The alias is the typed text if it is non-empty, otherwise the detail
						// model's device name, otherwise "". For example, a blank field with
						// device name "X" gives alias "X".
						bondDevice(result, mDeviceAliasEdt != null && mDeviceAliasEdt.getText() != null && !Utils.isEmpty(mDeviceAliasEdt.getText().toString()) ? mDeviceAliasEdt.getText().toString() : mDeviceDetailModel == null ? "" : mDeviceDetailModel.getDeviceName());
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				mScannerView.resumeCameraPreview(DeviceQRBindActivity.this); // 重新扫描
				}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				mScannerView.resumeCameraPreview(DeviceQRBindActivity.this); // 返回键或点击外部关闭时重新扫描
				}
				}).show();

		// These lookups run after show() but still before any button click, so mDeviceAliasEdt is
		// set by the time the confirm handler reads it.
		mDeviceScanedNameTv = (TextView) layout.findViewById(R.id.device_scaned_tv);
		mDeviceScanedNameTv.setText(result.getText());

		mDeviceAliasEdt = (EditText) layout.findViewById(R.id.device_alias_edt);
		// The hint shows the name that is used as the alias when the field is left blank.
		mDeviceAliasEdt.setHint(mDeviceDetailModel == null || Utils.isEmpty(mDeviceDetailModel.getDeviceName())? "":mDeviceDetailModel.getDeviceName());
	}

	/**
	 * A simpler confirmation that binds with an empty alias; its continue button resumes scanning.
	 */
	private void showDeviceDialog(Result result) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.ble_bind)
				.setMessage(result + "设备绑定")
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						bondDevice(result, ""); // alias为空
					}
				})
				.setNegativeButton(R.string.ble_scan_continue, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						mScannerView.resumeCameraPreview(DeviceQRBindActivity.this); // 重新扫描
					}
				});
		builder.create().show();
	}

	// 绑定设备信息
	private void bondDevice(final Result result, String deviceAlias) {
		// The user from the intent wins and the stored user is the fallback. A missing user id
		// shows the bind failure and scans again; a missing detail model returns without binding.
		SCUserModel userModel = null;
		if (mScUserModel == null) {
			userModel = Utils.getUserCareUserInfo(this);
		} else {
			userModel = mScUserModel;
		}
		if (userModel != null && !Utils.isEmpty(userModel.getUserId())) {
			if (mDeviceDetailModel != null) {
				// A new model is built for every bind attempt, copying type, vendor and model
				// fields from the detail model.
				mBoundDeviceModel = new SCBoundDeviceModel();
				mBoundDeviceModel.setUserId(userModel.getUserId());
				mBoundDeviceModel.setDeviceName(mDeviceDetailModel.getDeviceName());
				mBoundDeviceModel.setDeviceAlias(deviceAlias);
				mBoundDeviceModel.setDeviceType(mDeviceDetailModel.getDeviceType());
				mBoundDeviceModel.setDeviceVendor(mDeviceDetailModel.getDeviceVender());
				mBoundDeviceModel.setDeviceModel(mDeviceDetailModel.getDeviceModel());
				mBoundDeviceModel.setDeviceModelAlias(mDeviceDetailModel.getDeviceModelAlias());
				// Both identifiers start empty so that at most one is filled by the bound-type
				// check below.
				mBoundDeviceModel.setDeviceSn(""); // deivceSn、macAddress只允许有一个有值
				mBoundDeviceModel.setDeviceMac("");

				// Bound type "0" puts the scanned text into the serial number and "1" puts it into
				// the mac. Any other value leaves both empty but still sends the request.
				if (mDeviceDetailModel.getDeviceBoundType() != null && mDeviceDetailModel.getDeviceBoundType().equals("0")) { // 扫码
					mBoundDeviceModel.setDeviceSn(result.getText());
					mBoundDeviceModel.setDeviceScanedName(result.getText());

				} else if (mDeviceDetailModel.getDeviceBoundType() != null && mDeviceDetailModel.getDeviceBoundType().equals("1")) { // 蓝牙
					mBoundDeviceModel.setDeviceMac(result.getText());
					mBoundDeviceModel.setDeviceScanedName(result.getText());
				}

				showProgressDialog("绑定设备中");
				SCSDKOpenAPI.getInstance(this).addBoundDeviceData(mBoundDeviceModel, new SCResultInterface() {

					@Override
					public <T> void onSuccess(T info, SCSuccess scInformation, SCError scError) {
						dismissProgressDialog();
						toastPrintShort(DeviceQRBindActivity.this, "绑定设备成功");
						saveDeviceInfoToShare(); // 绑定成功后，保存mac和name到本地

						// The device type was copied from the detail model. For example, type "3"
						// opens WiFi setup and type "1" finishes right away.
						if (mBoundDeviceModel.getDeviceType().equals("3")) { // 网关进入WiFi设置

							Bundle b = new Bundle();
							b.putSerializable(Constants.BUNDLE_BOUNDDEVICE_INFO_NAME, mBoundDeviceModel);
							b.putSerializable(Constants.BUNDLE_USERINFO, mScUserModel);
							b.putInt(Constants.BUNDLE_WIFI_SETTING_FROM, Constants.WIFI_SETTING_FROM_QR);
							// The WiFi screen reports back through onActivityResult with this
							// request code.
							openActivityForResult(DeviceWiFiSettingActivity.class, b, Constants.ACTIVITY_REQUEST_CODE_BOUND_QR_DEVICE);

						} else {
							// Returns the bound-device code to the list screen that started this
							// one.
							setResult(Constants.ACTIVITY_RESULT_CODE_BOUND_DEVICE);
							finish();
						}
					}

					@Override
					public void onFailure(SCSuccess scInformation, SCError scError, Throwable error) {
						dismissProgressDialog();
						toastPrintShort(DeviceQRBindActivity.this, "绑定设备失败");
						// Resuming the preview lets the user scan again after a failed request.
						mScannerView.resumeCameraPreview(DeviceQRBindActivity.this); // 重新扫描
					}

					@Override
					public void onCancle(SCSuccess scInformation, SCError scError) {

					}

					@Override
					public void onFinish(SCSuccess scInformation, SCError scError) {

					}
				}, SCEnum.STYLE_GETDATA.SERVERONLY);
			}
		} else {
			toastPrintShort(this, "绑定设备失败");
			mScannerView.resumeCameraPreview(this); // 重新扫描
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful WiFi setup closes this screen, passing its own QR result code upward.
		// Other results return to the scanner, which onResume restarts.
		if (requestCode == Constants.ACTIVITY_REQUEST_CODE_BOUND_QR_DEVICE && resultCode == Constants.ACTIVITY_RESULT_CODE_BOUND_WIFI_DEVICE) { // 网关网络配置成功
			setResult(Constants.ACTIVITY_RESULT_CODE_BOUND_QR_DEVICE);
			finish();
		}

	}

	/**
	 * Maps the device type to a preferences file and key names, so each type keeps one stored
	 * device. For example, type "1" uses the bleBP names.
	 */
	private void setPreferenceKey() {
		if (mBoundDeviceModel.getDeviceType().equalsIgnoreCase("0")) {
			mPreferenceName = "bleBGDeviceInfo"; // 用于本地文件保存， 若modelType变化， 需要修改这里的信息
			mPreferenceKeyDeviceAddress = "bleBGDeviceInfoDeviceAddress";
			mPreferenceKeyDeviceName = "bleBGDeviceInfoDeviceName";
		} else if (mBoundDeviceModel.getDeviceType().equalsIgnoreCase("1")) {
			mPreferenceName = "bleBPDeviceInfo"; // 用于本地文件保存， 若modelType变化， 需要修改这里的信息
			mPreferenceKeyDeviceAddress = "bleBPDeviceInfoDeviceAddress";
			mPreferenceKeyDeviceName = "bleBPDeviceInfoDeviceName";
		} else if (mBoundDeviceModel.getDeviceType().equalsIgnoreCase("2")) {
			mPreferenceName = "bleBMIDeviceInfo"; // 用于本地文件保存， 若modelType变化， 需要修改这里的信息
			mPreferenceKeyDeviceAddress = "bleBMIDeviceInfoDeviceAddress";
			mPreferenceKeyDeviceName = "bleBMIDeviceInfoDeviceName";
		} else if (mBoundDeviceModel.getDeviceType().equalsIgnoreCase("3")) {
			mPreferenceName = "bleGatewayDeviceInfo"; // 用于本地文件保存， 若modelType变化， 需要修改这里的信息
			mPreferenceKeyDeviceAddress = "bleGatewayDeviceInfoDeviceAddress";
			mPreferenceKeyDeviceName = "bleGatewayDeviceInfoDeviceName";
		}
	}

	private void saveDeviceInfoToShare() {
		if (mBoundDeviceModel != null) {
			// 保存当前设备到本地文件中
			setPreferenceKey();
			SharedPreferences modelPreferences = getSharedPreferences(mPreferenceName, MODE_PRIVATE);
			SharedPreferences.Editor editor = modelPreferences.edit();
			// For serial-number bindings the mac is "", so an empty address is stored.
			editor.putString(mPreferenceKeyDeviceAddress, mBoundDeviceModel.getDeviceMac());
			editor.putString(mPreferenceKeyDeviceName, mBoundDeviceModel.getDeviceName());

			// commit writes synchronously, so the data is saved before the screen finishes or
			// opens WiFi setup.
			editor.commit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The handler is registered before startCamera so that the first decoded frame reaches
		// handleResult.
		mScannerView.setResultHandler(this); //注册相机回调函数
		mScannerView.startCamera(); // 开始相机预览
	}

	@Override
	protected void onPause() {
		super.onPause();

		// The camera is stopped on every pause, including while WiFi setup is in front, and is
		// started again in onResume.
		mScannerView.stopCamera(); //暂停相机预览，并释放相机
	}
}
