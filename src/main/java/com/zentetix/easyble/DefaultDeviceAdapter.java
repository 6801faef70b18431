/*
 * Drives one BLE device, known by its MAC address, through RxAndroidBle and RxJava 1. The
 * constructor builds a single shared connection observable. setupConnection, enableNotification,
 * enableIndicator and the read and write methods each subscribe to it and add their subscription
 * to one CompositeSubscription, which disconnect clears. Subscribing is what opens the link. Every
 * chain switches to mMainScheduler just before its subscriber, so listener callbacks arrive on the
 * main thread.
 */
package com.zentetix.easyble;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.polidea.rxandroidble.RxBleClient;
import com.polidea.rxandroidble.RxBleConnection;
import com.polidea.rxandroidble.utils.ConnectionSharingAdapter;

import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.Executor;

import rx.Observable;
import rx.Scheduler;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 一台 BLE 设备：setupConnection() 建立的连接由之后的各项操作共用；数据、写入结果和错误都在主线程交给 OnDeviceListener。
 */
public class DefaultDeviceAdapter {
	private static final String TAG = "DefaultDeviceAdapter";

	public interface OnDeviceListener {
		void onConnected(String macAddress);

		void onDataReceived(UUID uuid, byte[] data);

		void onDataWritten(UUID uuid, byte[] data);

		void onError(Throwable throwable);
	}

	/** 特征值 UUID 和它送来的数据 */
	static final class PairData {
		final UUID mUuid;
		final byte[] mData;

		/**
		 * Stores the array reference as given, without copying it.
		 */
		PairData(UUID uuid, byte[] data) {
			mUuid = uuid;
			mData = data;
		}
	}

	private final String mMacAddress;
	private final OnDeviceListener mListener;
	/**
	 * ConnectionSharingAdapter makes all subscribers reuse one connection while any of them stays
	 * subscribed, instead of each opening its own.
	 */
	private final Observable<RxBleConnection> mConnectionObservable;
	/**
	 * Gathers every operation's subscription so that disconnect can end them all at once.
	 */
	private final CompositeSubscription mSubscriptions = new CompositeSubscription();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Wraps an executor that posts to the main-looper Handler. observeOn with it runs subscribers
	 * on the main thread, in the order the values are posted.
	 */
	private final Scheduler mMainScheduler = Schedulers.from(new Executor() {
		@Override
		public void execute(Runnable command) {
			mHandler.post(command);
		}
	});

	public DefaultDeviceAdapter(Context context, String macAddress, OnDeviceListener listener) {
		mMacAddress = macAddress;
		mListener = listener;
		// establishConnection(false) connects directly rather than with autoConnect. No connection
		// attempt starts until something subscribes.
		mConnectionObservable = RxBleClient.create(context).getBleDevice(macAddress).establishConnection(false)
				.compose(new ConnectionSharingAdapter());
	}

	public void setupConnection() {
		// The error path forwards any connection failure, including the link dropping later, to
		// onError.
		mSubscriptions.add(mConnectionObservable.observeOn(mMainScheduler).subscribe(SetupConnectionAction.create(this), new Action1<Throwable>() {
			@Override
			public void call(Throwable throwable) {
				mListener.onError(throwable);
			}
		}));
	}

	public void enableNotification(final UUID... uuids) {
		mSubscriptions.add(mConnectionObservable.flatMap(new Func1<RxBleConnection, Observable<?>>() {
			@Override
			public Observable<?> call(RxBleConnection connection) {
				// One observable per UUID, so N UUIDs give N notification streams merged into one.
				Observable[] observables = new Observable[uuids.length];
				for (int i = 0; i < uuids.length; i++) {
					// RxAndroidBle's setupNotification emits an Observable of values rather than
					// the values themselves. The flatMap must turn it into byte arrays before each
					// one is mapped, together with its UUID, into a pair.
					observables[i] = connection.setupNotification(uuids[i])
							.doOnNext(ObservableSubscribeAction.create(DefaultDeviceAdapter.this, uuids[i]))
							.flatMap(ObservableMapFunc.create())
							.map(BytesMapFunc.create(DefaultDeviceAdapter.this, uuids[i]));
				}
				// Merged streams interleave in arrival order. An error in any one of them ends the
				// whole subscription.
				return Observable.merge(observables);
			}
		}).doOnNext(EnableNotificationPairAction.create(this)).observeOn(mMainScheduler)
				.subscribe(EnableNotificationNextPairAction.create(this), EnableNotificationErrorAction.create(this)));
	}

	public void enableIndicator(UUID... uuids) {
		// A new array, sized to the number of UUIDs, is allocated on each call for the per-UUID
		// indication observables.
		mSubscriptions.add(mConnectionObservable.flatMap(EnableIndicatorConnectionFunc.create(this, uuids, new Observable[uuids.length]))
				.doOnNext(EnableIndicatorPairAction.create(this)).observeOn(mMainScheduler)
				.subscribe(EnableIndicatorNextPairAction.create(this), EnableIndicatorErrorAction.create(this)));
	}

	public void readCharacteristic(UUID uuid) {
		// exchange reads once, so this chain emits at most one value and then completes.
		mSubscriptions.add(exchange(uuid, null).doOnNext(ReadCharacteristicBytesAction.create(this, uuid)).observeOn(mMainScheduler)
				.subscribe(ReadCharacteristicDataAction.create(this, uuid), ReadCharacteristicErrorAction.create(this, uuid)));
	}

	public void readCharacteristic(BleStep step) {
		// Same as the UUID read, but the step's name goes into the log lines and its UUID is the
		// one read.
		mSubscriptions.add(exchange(step.getUuid(), null).doOnNext(ReadStepBytesAction.create(this, step)).observeOn(mMainScheduler)
				.subscribe(ReadStepDataAction.create(this, step), ReadStepErrorAction.create(this, step)));
	}

	public void writeCharacteristic(UUID uuid, byte[] data) {
		// On success, RxAndroidBle emits the bytes that were written; that value goes on to the
		// write action.
		mSubscriptions.add(exchange(uuid, data).observeOn(mMainScheduler)
				.subscribe(WriteCharacteristicBytesAction.create(this, uuid), WriteCharacteristicErrorAction.create(this, uuid)));
	}

	/** 断开连接，停止所有操作，之后不再回调 */
	public void disconnect() {
		// clear() unsubscribes every chain but leaves the composite usable, so setupConnection can
		// be called again afterwards. Once nothing holds the shared connection, the link closes.
		mSubscriptions.clear();
	}

	/** 在共用的连接上读（data 为 null）或写一次特征值 */
	private Observable<byte[]> exchange(final UUID uuid, final byte[] data) {
		// first() takes the current connection, or waits for it, and ignores any later connection
		// emissions. A null array makes this a read, while an empty array is still a write.
		return mConnectionObservable.first().flatMap(new Func1<RxBleConnection, Observable<byte[]>>() {
			@Override
			public Observable<byte[]> call(RxBleConnection connection) {
				return data == null ? connection.readCharacteristic(uuid) : connection.writeCharacteristic(uuid, data);
			}
		});
	}

	void logNotificationSetUp(UUID uuid, Observable observable) {
		Log.d(TAG, "notification set up: " + uuid);
	}

	/**
	 * Returns its argument unchanged.
	 */
	static Observable flattenNotification(Observable observable) {
		return observable;
	}

	PairData toNotificationPair(UUID uuid, byte[] data) {
		return new PairData(uuid, data);
	}

	void logNotified(PairData pair) {
		Log.d(TAG, "notified " + pair.mUuid + ": " + Arrays.toString(pair.mData));
	}

	void deliverNotified(PairData pair) {
		mListener.onDataReceived(pair.mUuid, pair.mData);
	}

	void deliverNotificationError(Throwable throwable) {
		mListener.onError(throwable);
	}

	void logIndicationSetUp(UUID uuid, Observable observable) {
		Log.d(TAG, "indication set up: " + uuid);
	}

	static Observable flattenIndication(Observable observable) {
		return observable;
	}

	PairData toIndicationPair(UUID uuid, byte[] data) {
		return new PairData(uuid, data);
	}

	/**
	 * Fills observables[i] for each UUID and merges them. The array needs at least uuids.length
	 * slots, and with no UUIDs the merge completes without emitting anything.
	 */
	Observable setUpIndications(UUID[] uuids, Observable[] observables, RxBleConnection connection) {
		for (int i = 0; i < uuids.length; i++) {
			observables[i] = connection.setupIndication(uuids[i])
					.doOnNext(NestedObservableAction.create(this, uuids[i]))
					.flatMap(ObservableFunc.create())
					.map(NestedBytesFunc.create(this, uuids[i]));
		}
		return Observable.merge(observables);
	}

	void logIndicated(PairData pair) {
		Log.d(TAG, "indicated " + pair.mUuid + ": " + Arrays.toString(pair.mData));
	}

	void deliverIndicated(PairData pair) {
		mListener.onDataReceived(pair.mUuid, pair.mData);
	}

	void deliverIndicationError(Throwable throwable) {
		mListener.onError(throwable);
	}

	void deliverConnected(RxBleConnection connection) {
		// Reports the MAC address given to the constructor.
		mListener.onConnected(mMacAddress);
	}

	void deliverWritten(UUID uuid, byte[] data) {
		mListener.onDataWritten(uuid, data);
	}

	void deliverWriteError(UUID uuid, Throwable throwable) {
		// Write failures are logged with the UUID first, because onError receives only the
		// throwable.
		Log.e(TAG, "write " + uuid, throwable);
		mListener.onError(throwable);
	}

	void logStepRead(BleStep step, byte[] data) {
		Log.d(TAG, "step " + step.getName() + ": " + Arrays.toString(data));
	}

	void deliverStepRead(BleStep step, byte[] data) {
		// Reports the step's UUID, so the listener sees the same call as for a plain read of that
		// characteristic.
		mListener.onDataReceived(step.getUuid(), data);
	}

	void deliverStepError(BleStep step, Throwable throwable) {
		Log.e(TAG, "step " + step.getName(), throwable);
		mListener.onError(throwable);
	}

	void logRead(UUID uuid, byte[] data) {
		Log.d(TAG, "read " + uuid + ": " + Arrays.toString(data));
	}

	void deliverRead(UUID uuid, byte[] data) {
		mListener.onDataReceived(uuid, data);
	}

	void deliverReadError(UUID uuid, Throwable throwable) {
		Log.e(TAG, "read " + uuid, throwable);
		mListener.onError(throwable);
	}
}
