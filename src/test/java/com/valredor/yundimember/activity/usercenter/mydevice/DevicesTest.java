/*
 * Tests the device catalogue, binding by QR code or by BLE scan, the my-device list and gateway
 * WiFi setup. tapCatalogue opens DeviceListActivity and returns the intent the tapped row starts;
 * bindByQr and the BLE test launch the bind screen with that intent, so it sees the chosen model.
 * Bindings are checked through result codes and the per-type shared preferences such as
 * bleBGDeviceInfo. Bluetooth, waiting and gateway helpers come from DefaultDeviceAdapterTest; the
 * WiFi test plays the gateway by notifying a state characteristic.
 */
package com.valredor.yundimember.activity.usercenter.mydevice;

import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.valredor.sdk.model.SCBoundDeviceModel;
import com.valredor.sdk.openapi.SCSDKOpenAPI;
import com.valredor.yundimember.R;
import com.valredor.yundimember.common.Constants;
import com.zentetix.easyble.DefaultDeviceAdapterTest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Scanner;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class DevicesTest {
	private static final String MAC = "00:11:22:33:44:66";
	private final Application mApp = RuntimeEnvironment.getApplication();

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void login() {
		// Logs in with an empty third argument and a null callback.
		SCSDKOpenAPI.getInstance(mApp).userLogin("13800000001", "123456", "", null);
	}

	// Opens the catalogue (8 models in 4 types, rows after the refresh header) and taps a row.
	private Intent tapCatalogue(int position) {
		DeviceListActivity a = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
		idle();
		ListView list = a.findViewById(R.id.usercenter_mydevice_listview);
		assertEquals(9, list.getCount());
		// Positions count the header, so position 1 is the first model and position 8 the last.
		list.performItemClick(null, position, position);
		// Null when the row starts nothing, as for a scan type the app does not handle.
		return shadowOf(a).getNextStartedActivity();
	}

	private DeviceQRBindActivity bindByQr(int position, String code) {
		DeviceQRBindActivity qr = Robolectric.buildActivity(DeviceQRBindActivity.class, tapCatalogue(position)).setup().get();
		// Calls the scanner's result hook directly with only the text and QR_CODE format, with no
		// raw bytes or result points.
		qr.handleResult(new Result(code, null, null, BarcodeFormat.QR_CODE));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.device_alias_edt)).setText("卧室");
		// Confirms the alias dialog; idle() then lets the binding be saved before callers read
		// preferences or result codes.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		return qr;
	}

	@Test
	public void catalogueOpensBindScreenByScanType() throws Exception {
		// the data the SDK replacement starts from, with the last gateway model of a scan type unknown to the app
		JSONObject data = new JSONObject(new Scanner(getClass().getResourceAsStream("/valredor_seed.json"), "UTF-8").useDelimiter("\\A").next());
		// The seed with this change is written to valredor_server.json before any catalogue opens,
		// so every tapCatalogue call below reads it.
		data.getJSONArray("devices").getJSONObject(3).getJSONArray("deviceModelList").getJSONObject(1).put("deviceScanType", "7");
		FileOutputStream out = new FileOutputStream(new File(mApp.getFilesDir(), "valredor_server.json"));
		out.write(data.toString().getBytes("UTF-8"));
		out.close();
		// Row 1 opens the QR bind screen and row 2 the BLE bind screen; row 8 starts nothing and
		// toasts device_scan_type_unknow.
		assertEquals(DeviceQRBindActivity.class.getName(), tapCatalogue(1).getComponent().getClassName());
		assertEquals(DeviceBLEBindActivity.class.getName(), tapCatalogue(2).getComponent().getClassName());
		assertNull(tapCatalogue(8));
		assertEquals(mApp.getString(R.string.device_scan_type_unknow), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void qrBindSavesDeviceAndMyDevicesListsIt() {
		login();
		DeviceQRBindActivity qr = bindByQr(1, "SN001");
		assertEquals(Constants.ACTIVITY_RESULT_CODE_BOUND_DEVICE, shadowOf(qr).getResultCode());
		// The model from catalogue row 1 is saved as the bound glucose meter under
		// bleBGDeviceInfoDeviceName.
		assertEquals("云di血糖仪", mApp.getSharedPreferences("bleBGDeviceInfo", Context.MODE_PRIVATE).getString("bleBGDeviceInfoDeviceName", null));

		qr = bindByQr(7, MAC); // a gateway: its code is the MAC, then the WiFi setting
		assertEquals(MAC, mApp.getSharedPreferences("bleGatewayDeviceInfo", Context.MODE_PRIVATE).getString("bleGatewayDeviceInfoDeviceAddress", null));
		// After a gateway binding, the WiFi setting screen is started with a bound-device model
		// carrying the scanned MAC. Feeding back ACTIVITY_RESULT_CODE_BOUND_WIFI_DEVICE makes the
		// QR screen finish with ACTIVITY_RESULT_CODE_BOUND_QR_DEVICE.
		Intent wifi = shadowOf(qr).getNextStartedActivity();
		assertEquals(MAC, ((SCBoundDeviceModel) wifi.getSerializableExtra(Constants.BUNDLE_BOUNDDEVICE_INFO_NAME)).getDeviceMac());
		shadowOf(qr).receiveResult(wifi, Constants.ACTIVITY_RESULT_CODE_BOUND_WIFI_DEVICE, null);
		assertEquals(Constants.ACTIVITY_RESULT_CODE_BOUND_QR_DEVICE, shadowOf(qr).getResultCode());

		MyDeviceActivity my = Robolectric.buildActivity(MyDeviceActivity.class).setup().get();
		idle();
		ListView list = my.findViewById(R.id.mydevice_listview);
		// The two bindings made above: the glucose meter and the gateway.
		assertEquals(2, list.getCount());
		my.findViewById(R.id.btn_activity_title_layout_menu).performClick();
		Intent add = shadowOf(my).getNextStartedActivity();
		// A third binding is added straight through the SDK while the add screen is open;
		// returning from it with result code 0 must still reload the list to 3 rows.
		SCBoundDeviceModel bp = new SCBoundDeviceModel();
		bp.setUserId("1001");
		bp.setDeviceType("1");
		bp.setDeviceAlias("血压计");
		SCSDKOpenAPI.getInstance(mApp).addBoundDeviceData(bp, null, null);
		shadowOf(my).receiveResult(add, 0, null);
		idle();
		assertEquals(3, list.getCount());
	}

	@Test
	public void scanOnABindScreenOpenedWithoutAModelAsksAndBindsNothing() {
		login();
		// Launched without a catalogue intent, so the screen has no chosen model.
		DeviceQRBindActivity qr = Robolectric.buildActivity(DeviceQRBindActivity.class).setup().get();
		qr.handleResult(new Result("SN009", null, null, BarcodeFormat.QR_CODE));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("SN009", ((TextView) dialog.findViewById(R.id.device_scaned_tv)).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Confirming the scanned code binds nothing, and the screen stays open.
		assertFalse(qr.isFinishing());
	}

	@Test
	public void bleBindScansAndBindsByMac() throws Exception {
		login();
		DefaultDeviceAdapterTest.bluetoothOn();
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
		shadowOf(device).setName("BG-B1");
		// One LE scan result for the named device with RSSI -50 and no scan record.
		shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -50, 0));
		DeviceBLEBindActivity a = Robolectric.buildActivity(DeviceBLEBindActivity.class, tapCatalogue(2)).setup().get();
		final ListView list = a.findViewById(R.id.mydevice_listview);
		DefaultDeviceAdapterTest.until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getCount() == 1;
			}
		}, null);
		// A row shows the device name and the MAC on two lines.
		assertEquals("BG-B1\n" + MAC, list.getItemAtPosition(0));
		list.performItemClick(null, 0, 0);
		// Confirming binds the scanned MAC as the glucose meter, the model type of catalogue row
		// 2.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Constants.ACTIVITY_RESULT_CODE_BOUND_BLE_DEVICE, shadowOf(a).getResultCode());
		assertEquals(MAC, mApp.getSharedPreferences("bleBGDeviceInfo", Context.MODE_PRIVATE).getString("bleBGDeviceInfoDeviceAddress", null));
	}

	@Test
	public void wifiSettingSucceedsOnThreeAndFailsOnFour() throws Exception {
		DefaultDeviceAdapterTest.bluetoothOn();
		SCBoundDeviceModel gateway = new SCBoundDeviceModel();
		gateway.setDeviceMac(MAC);
		final DeviceWiFiSettingActivity a = Robolectric.buildActivity(DeviceWiFiSettingActivity.class,
				new Intent(mApp, DeviceWiFiSettingActivity.class).putExtra(Constants.BUNDLE_BOUNDDEVICE_INFO_NAME, gateway)).setup().get();
		((EditText) a.findViewById(R.id.wifi_ssid_edt)).setText("home");
		((EditText) a.findViewById(R.id.wifi_password_edt)).setText("12345678");
		a.findViewById(R.id.wifi_set_btn).performClick();
		// The gateway exposes a notifying state characteristic and writable SSID and password
		// characteristics, all looked up by the activity's UUID constants.
		final BluetoothGattCharacteristic state = new BluetoothGattCharacteristic(DeviceWiFiSettingActivity.GATEWAY_WIFI_STATE_UUID, PROPERTY_NOTIFY, 0);
		BluetoothGattCharacteristic ssid = new BluetoothGattCharacteristic(DeviceWiFiSettingActivity.GATEWAY_WIFI_SSID_UUID, PROPERTY_WRITE, 0);
		BluetoothGattCharacteristic password = new BluetoothGattCharacteristic(DeviceWiFiSettingActivity.GATEWAY_WIFI_PASSWORD_UUID, PROPERTY_WRITE, 0);
		final BluetoothGatt gatt = DefaultDeviceAdapterTest.device(MAC, state, ssid, password);
		// Sends the state characteristic's current value as a notification; the until helper
		// receives it alongside each condition.
		Runnable answer = new Runnable() {
			public void run() {
				shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, state);
			}
		};
		// Failure first: the wifi_failed toast appears and the screen stays open, and by then the
		// SSID and password have been written as the plain bytes of the typed text.
		state.setValue(Constants.GATEWAY_WIFI_SETTING_FAILURE);
		DefaultDeviceAdapterTest.until(new Callable<Boolean>() {
			public Boolean call() {
				return a.getString(R.string.wifi_failed).equals(ShadowToast.getTextOfLatestToast());
			}
		}, answer);
		assertFalse(a.isFinishing());
		assertEquals("home 12345678", new String(ssid.getValue()) + " " + new String(password.getValue()));
		// Same exchange with the success value: the screen must finish with
		// ACTIVITY_RESULT_CODE_BOUND_WIFI_DEVICE.
		state.setValue(Constants.GATEWAY_WIFI_SETTING_SUCCESS);
		DefaultDeviceAdapterTest.until(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		}, answer);
		assertEquals(Constants.ACTIVITY_RESULT_CODE_BOUND_WIFI_DEVICE, shadowOf(a).getResultCode());
	}
}
