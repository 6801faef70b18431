/*
 * Robolectric test that drives DefaultDeviceAdapter against a scripted BLE device. The shadow
 * BluetoothGatt plays the device, while the adapter works on RxAndroidBle threads. The test checks
 * that the adapter's listener reports the connection on the main thread, a notified value, a read
 * value and, for an unknown characteristic, an error as the final event. Because the adapter's
 * work completes on other threads, every expectation is polled with `until`. That helper drains
 * the main looper and sleeps between checks. The static helpers use no test state.
 */
package com.zentetix.easyble;

import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_READ;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class DefaultDeviceAdapterTest {
	private static final String MAC = "00:11:22:33:44:55";
	private static final UUID GLUCOSE = UUID.fromString("00002a18-0000-1000-8000-00805f9b34fb");
	private static final UUID BATTERY = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
	/**
	 * Each listener callback appends one string here, and `until` waits for an exact string to
	 * appear, so the string formats in the listener and in the waits must match.
	 */
	private final List<String> mEvents = new ArrayList<>();

	/** Plays a BLE device at mac once the app connects to it: one service holding the characteristics. */
	public static BluetoothGatt device(String mac, BluetoothGattCharacteristic... characteristics) throws Exception {
		// Blocks until the adapter has opened a GATT to this address, so setupConnection must
		// already have been called; otherwise the wait ends in a failed assertion.
		final BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return !shadowOf(device).getBluetoothGatts().isEmpty();
			}
		}, null);
		BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
		BluetoothGattService service = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
		for (BluetoothGattCharacteristic c : characteristics) {
			// Each characteristic gets a Client Characteristic Configuration descriptor (0x2902),
			// which enabling notifications writes to.
			c.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), 0));
			service.addCharacteristic(c);
			shadowOf(gatt).allowCharacteristicNotification(c);
		}
		shadowOf(gatt).addDiscoverableService(service);
		// Reports the connection through the GATT callback only after the service is registered,
		// so discovery finds the characteristics.
		shadowOf(gatt).notifyConnection(mac);
		return gatt;
	}

	public static void bluetoothOn() {
		// The runtime permissions and the enabled adapter must be set before setupConnection runs.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
				Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
	}

	/** Idles the main looper (running poke first) until done holds, while RxAndroidBle works on its threads. */
	public static void until(Callable<Boolean> done, Runnable poke) throws Exception {
		// At most 1000 rounds of 10 ms, which gives roughly ten seconds before the final assertion
		// fails the test.
		for (int i = 0; i < 1000 && !done.call(); i++) {
			if (poke != null) {
				// The poke repeats every round because a value the device pushes before the
				// adapter's subscription is in place would be lost; resending it until the event
				// arrives avoids that race.
				poke.run();
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.call());
	}

	private void until(final String event, Runnable poke) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				return mEvents.contains(event);
			}
		}, poke);
	}

	@Test
	public void deliversNotifiedAndReadValuesAndErrors() throws Exception {
		bluetoothOn();
		DefaultDeviceAdapter adapter = new DefaultDeviceAdapter(RuntimeEnvironment.getApplication(), MAC, new DefaultDeviceAdapter.OnDeviceListener() {
			public void onConnected(String macAddress) {
				// The event string ends with whether the callback ran on the main looper; the test
				// waits for "true".
				mEvents.add("connected " + macAddress + " " + (Looper.myLooper() == Looper.getMainLooper()));
			}

			public void onDataReceived(UUID uuid, byte[] data) {
				mEvents.add(uuid + " " + new String(data));
			}

			public void onDataWritten(UUID uuid, byte[] data) {
			}

			public void onError(Throwable throwable) {
				mEvents.add("error");
			}
		});
		adapter.setupConnection();
		final BluetoothGattCharacteristic glucose = new BluetoothGattCharacteristic(GLUCOSE, PROPERTY_NOTIFY, 0);
		BluetoothGattCharacteristic battery = new BluetoothGattCharacteristic(BATTERY, PROPERTY_READ, 0);
		battery.setValue("87");
		// The device is created after setupConnection, because device() waits for the adapter's
		// GATT.
		final BluetoothGatt gatt = device(MAC, glucose, battery);
		until("connected " + MAC + " true", null);

		adapter.enableNotification(GLUCOSE);
		glucose.setValue("5.6");
		until(GLUCOSE + " 5.6", new Runnable() {
			public void run() {
				// Pushes the glucose value as a notification through the GATT callback, retried by
				// until as described there.
				shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, glucose);
			}
		});
		adapter.readCharacteristic(new BleStep("battery", BATTERY));
		until(BATTERY + " 87", null);
		adapter.readCharacteristic(UUID.randomUUID()); // the device has no such characteristic
		until("error", null);
		// The error must be the last event recorded, so nothing more may be reported after the
		// failed read.
		assertEquals(mEvents.indexOf("error"), mEvents.size() - 1);
	}
}
