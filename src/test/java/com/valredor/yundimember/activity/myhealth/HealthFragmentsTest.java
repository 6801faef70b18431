/*
 * Tests the health-measure fragments in MainActivity's health tab by playing a bound Bluetooth LE
 * meter. setUp logs in, grants the Bluetooth and location permissions, enables the adapter and
 * stores one MAC as the bound glucose, pressure and BMI meter. health() selects the shown fragment
 * through the stored last measure. measure() taps the button, waits for the fragment's GATT
 * connection, serves one service with the given characteristic and repeats its value until the
 * measuring toast is replaced. Tests then check the list, the toast or the started activity, and
 * after each test MainActivityTest.endPromotionThreadsOfMain runs.
 */
package com.valredor.yundimember.activity.myhealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valredor.sdk.constants.SCError;
import com.valredor.sdk.constants.SCSuccess;
import com.valredor.sdk.openapi.SCResultInterface;
import com.valredor.sdk.openapi.SCSDKOpenAPI;
import com.valredor.yundimember.R;
import com.valredor.yundimember.activity.MainActivity;
import com.valredor.yundimember.activity.MainActivityTest;
import com.valredor.yundimember.activity.myhealth.bloodglucose.MyUserBGFragmentWithNewBT;
import com.valredor.yundimember.activity.myhealth.bloodpressure.MyUserBPFragmentWithNewBT;
import com.valredor.yundimember.activity.myhealth.bmi.MyUserBmiWithQNApiFragment;
import com.valredor.yundimember.activity.usercenter.mydevice.MyDeviceActivity;
import com.valredor.yundimember.common.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class HealthFragmentsTest {
	private static final String MAC = "00:11:22:33:44:55";
	private Application mApp;
	private MainActivity mMain;

	@After
	public void endPromotionThreads() {
		MainActivityTest.endPromotionThreadsOfMain();
	}

	@Before
	public void setUp() {
		mApp = RuntimeEnvironment.getApplication();
		SCSDKOpenAPI.getInstance(mApp).userLogin("13800000001", "123456", "123456", new SCResultInterface() {
			public <T> void onSuccess(T t, SCSuccess s, SCError e) {
			}

			public void onFailure(SCSuccess s, SCError e, Throwable x) {
			}

			public void onFinish(SCSuccess s, SCError e) {
			}

			public void onCancle(SCSuccess s, SCError e) {
			}
		});
		// Lets the login finish before permissions and preferences are set and before any test
		// builds MainActivity.
		settle();
		shadowOf(mApp).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// The key is the file name plus DeviceAddress, for example bleBPDeviceInfoDeviceAddress in
		// bleBPDeviceInfo; storing MAC there marks that meter type as bound.
		for (String p : new String[] {"bleBGDeviceInfo", "bleBPDeviceInfo", "bleBMIDeviceInfo"}) {
			mApp.getSharedPreferences(p, Context.MODE_PRIVATE).edit().putString(p + "DeviceAddress", MAC).commit();
		}
	}

	/**
	 * Idles, sleeps 20 ms and idles again, so results that other threads post during the pause are
	 * run before returning.
	 */
	private static void settle() {
		shadowOf(Looper.getMainLooper()).idle();
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** MainActivity's health tab with the stored last measure; the fragment shown there. */
	private Fragment health(int measure, Class<?> c) {
		// Written before MainActivity is built, so the health tab opens on that measure's
		// fragment.
		mApp.getSharedPreferences(Constants.SHAREDPREFERENCE_ACCOUNT_NAME, Context.MODE_PRIVATE).edit().putInt(Constants.SHAREDPREFERENCE_USER_LAST_MEASURE, measure).commit();
		mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
		((RadioButton) mMain.findViewById(R.id.home_page_rbtn_main_health_survey_tab)).setChecked(true);
		settle();
		// Fragments are tagged with their class name; null if that fragment was never added.
		return mMain.getSupportFragmentManager().findFragmentByTag(c.getName());
	}

	/** Measures, playing the bound meter: a service whose characteristic (with 0x2902) sends value. */
	private ListView measure(Fragment f, int service, int characteristic, int property, int... value) {
		f.getView().findViewById(R.id.health_measure).performClick();
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
		// Up to 100 settles, at least 2 s of sleep in total, for the fragment to call connectGatt;
		// if it never does, get(0) below throws.
		for (int i = 0; i < 100 && shadowOf(device).getBluetoothGatts().isEmpty(); i++) {
			settle();
		}
		BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
		// Service type plus characteristic UUIDs from the Bluetooth SIG assigned numbers; 0x2902
		// is the client characteristic configuration descriptor that a subscription writes to.
		BluetoothGattService s = new BluetoothGattService(uuid(service), BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(uuid(characteristic), property, 0);
		BluetoothGattDescriptor d = new BluetoothGattDescriptor(uuid(0x2902), BluetoothGattDescriptor.PERMISSION_WRITE);
		ch.addDescriptor(d);
		s.addCharacteristic(ch);
		// The service becomes visible to discoverServices, setCharacteristicNotification is
		// allowed to succeed, and the callback is told the link is connected.
		shadowOf(gatt).addDiscoverableService(s);
		shadowOf(gatt).allowCharacteristicNotification(ch);
		shadowOf(gatt).notifyConnection(MAC);
		// Narrowing keeps the low 8 bits, so values above 127 such as 0xE8 become negative bytes
		// with the same bit pattern.
		byte[] bytes = new byte[value.length];
		for (int i = 0; i < value.length; i++) {
			bytes[i] = (byte) value[i];
		}
		ch.setValue(bytes);
		// sent until the screen answers: values sent before the subscription are lost, later ones ignored
		String measuring = mApp.getString(R.string.health_measuring);
		// Stops as soon as the latest toast is something other than health_measuring, or after 100
		// sends when the screen never answers.
		for (int i = 0; i < 100 && measuring.equals(ShadowToast.getTextOfLatestToast()); i++) {
			shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, ch);
			settle();
		}
		settle();
		return f.getView().findViewById(R.id.health_list);
	}

	private static UUID uuid(int shortUuid) {
		// For example uuid(0x1808) gives 00001808-0000-1000-8000-00805f9b34fb, the 16-bit number
		// placed in the Bluetooth base UUID.
		return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", shortUuid));
	}

	@Test
	public void glucoseReadingIsSavedAndJudged() {
		// 0.00200 kg/L = 11.1 mmol/L, after a meal: high
		ListView list = measure(health(Constants.MEASURE_GLUCOSE, MyUserBGFragmentWithNewBT.class), 0x1808, 0x2A18,
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0x02, 1, 0, 0xE8, 0x07, 5, 3, 8, 0, 0, 0xC8, 0xB0, 0x11);
		// One row more than the 3 left after the cut-short record, with the new reading at
		// position 0.
		assertEquals(4, list.getCount());
		assertTrue(list.getItemAtPosition(0).toString().endsWith(" 餐后 11.1 mmol/L 偏高"));
	}

	@Test
	public void cutShortRecordFailsTheMeasureAndSavesNothing() {
		// The record stops after the flags and sequence number.
		ListView list = measure(health(Constants.MEASURE_GLUCOSE, MyUserBGFragmentWithNewBT.class), 0x1808, 0x2A18,
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0x02, 1, 0);
		assertEquals(mApp.getString(R.string.health_measure_failed), ShadowToast.getTextOfLatestToast());
		// Nothing is saved, so the list keeps its 3 existing rows.
		assertEquals(3, list.getCount());
	}

	@Test
	public void pressureReadingIsSavedAndJudged() {
		// Blood pressure service and measurement characteristic, sent by indication rather than
		// notification.
		ListView list = measure(health(Constants.MEASURE_PRESSURE, MyUserBPFragmentWithNewBT.class), 0x1810, 0x2A35,
				BluetoothGattCharacteristic.PROPERTY_INDICATE, 0x04, 150, 0, 95, 0, 113, 0, 72, 0);
		assertEquals(3, list.getCount());
		assertTrue(list.getItemAtPosition(0).toString().endsWith(" 150/95 mmHg 脉搏 72 偏高"));
	}

	@Test
	public void weightReadingIsSavedWithBmi() {
		// 13000 x 0.005 kg = 65.0 kg at 170 cm
		ListView list = measure(health(Constants.MEASURE_BMI, MyUserBmiWithQNApiFragment.class), 0x181D, 0x2A9D,
				BluetoothGattCharacteristic.PROPERTY_INDICATE, 0x00, 0xC8, 0x32);
		// Using the comment's values, 65.0 / (1.70 × 1.70) = 65.0 / 2.89 ≈ 22.49, shown as 22.5.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(3, list.getCount());
		assertEquals("65.0kg", ((TextView) row.findViewById(R.id.bmi_textview_weight)).getText().toString());
		assertEquals("22.5", ((TextView) row.findViewById(R.id.bmi_textview_value)).getText().toString());
	}

	@Test
	public void readingOutsideBoundsIsRefused() {
		ListView list = measure(health(Constants.MEASURE_BMI, MyUserBmiWithQNApiFragment.class), 0x181D, 0x2A9D,
				BluetoothGattCharacteristic.PROPERTY_INDICATE, 0x00, 0x60, 0xEA);
		// The refused value is reported in the toast, and the list stays at 2 rows, one fewer than
		// after a saved weight.
		assertEquals("测量值 300.0 超出有效范围", ShadowToast.getTextOfLatestToast());
		assertEquals(2, list.getCount());
	}

	@Test
	public void noBoundMeterOpensMyDevices() {
		// Clearing only the pressure preferences leaves no bound blood-pressure meter, so the
		// measure button opens MyDeviceActivity instead of connecting.
		mApp.getSharedPreferences("bleBPDeviceInfo", Context.MODE_PRIVATE).edit().clear().commit();
		health(Constants.MEASURE_PRESSURE, MyUserBPFragmentWithNewBT.class).getView().findViewById(R.id.health_measure).performClick();
		assertEquals(MyDeviceActivity.class.getName(), shadowOf(mMain).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void switchStoresLastMeasureAndTitleAsksForDrawer() {
		// In this switch, child 2 selects the BMI measure; picking it must store MEASURE_BMI as
		// the last measure and show the BMI fragment.
		View view = health(Constants.MEASURE_GLUCOSE, MyUserBGFragmentWithNewBT.class).getView();
		((ViewGroup) view.findViewById(R.id.health_switch)).getChildAt(2).performClick();
		settle();
		assertEquals(Constants.MEASURE_BMI, mApp.getSharedPreferences(Constants.SHAREDPREFERENCE_ACCOUNT_NAME, Context.MODE_PRIVATE).getInt(Constants.SHAREDPREFERENCE_USER_LAST_MEASURE, 0));
		assertTrue(mMain.getSupportFragmentManager().findFragmentByTag(MyUserBmiWithQNApiFragment.class.getName()).isVisible());
		// The fragment's back button sends RECEIVER_SHOW_NAVIGATION_MENU; only the most recent
		// broadcast is checked.
		view.findViewById(R.id.btn_activity_title_layout_back).performClick();
		List<Intent> sent = shadowOf(mApp).getBroadcastIntents();
		assertEquals(Constants.RECEIVER_SHOW_NAVIGATION_MENU, sent.get(sent.size() - 1).getAction());
	}
}
