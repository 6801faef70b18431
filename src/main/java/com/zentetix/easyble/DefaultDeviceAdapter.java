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

		PairData(UUID uuid, byte[] data) {
			mUuid = uuid;
			mData = data;
		}
	}

	private final String mMacAddress;
	private final OnDeviceListener mListener;
	private final Observable<RxBleConnection> mConnectionObservable;
	private final CompositeSubscription mSubscriptions = new CompositeSubscription();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Scheduler mMainScheduler = Schedulers.from(new Executor() {
		@Override
		public void execute(Runnable command) {
			mHandler.post(command);
		}
	});

	public DefaultDeviceAdapter(Context context, String macAddress, OnDeviceListener listener) {
		mMacAddress = macAddress;
		mListener = listener;
		mConnectionObservable = RxBleClient.create(context).getBleDevice(macAddress).establishConnection(false)
				.compose(new ConnectionSharingAdapter());
	}

	public void setupConnection() {
		mSubscriptions.add(mConnectionObservable.observeOn(mMainScheduler).subscribe(SetupConnectionAction.lambdaFactory$(this), new Action1<Throwable>() {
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
				Observable[] observables = new Observable[uuids.length];
				for (int i = 0; i < uuids.length; i++) {
					observables[i] = connection.setupNotification(uuids[i])
							.doOnNext(ObservableSubscribeAction.lambdaFactory$(DefaultDeviceAdapter.this, uuids[i]))
							.flatMap(ObservableMapFunc.lambdaFactory$())
							.map(BytesMapFunc.lambdaFactory$(DefaultDeviceAdapter.this, uuids[i]));
				}
				return Observable.merge(observables);
			}
		}).doOnNext(EnableNotificationPairAction.lambdaFactory$(this)).observeOn(mMainScheduler)
				.subscribe(EnableNotificationRetryAction.lambdaFactory$(this), EnableNotificationErrorAction.lambdaFactory$(this)));
	}

	public void enableIndicator(UUID... uuids) {
		mSubscriptions.add(mConnectionObservable.flatMap(EnableIndicatorConnectionFunc.lambdaFactory$(this, uuids, new Observable[uuids.length]))
				.doOnNext(EnableIndicatorPairAction.lambdaFactory$(this)).observeOn(mMainScheduler)
				.subscribe(EnableIndicatorNextPairAction.lambdaFactory$(this), EnableIndicatorErrorAction.lambdaFactory$(this)));
	}

	public void readCharacteristic(UUID uuid) {
		mSubscriptions.add(exchange(uuid, null).doOnNext(ReadCharacteristicBytesAction.lambdaFactory$(this, uuid)).observeOn(mMainScheduler)
				.subscribe(ReadCharacteristicDataAction.lambdaFactory$(this, uuid), ReadCharacteristicErrorAction.lambdaFactory$(this, uuid)));
	}

	public void readCharacteristic(BleStep step) {
		mSubscriptions.add(exchange(step.getUuid(), null).doOnNext(ReadStepBytesAction.lambdaFactory$(this, step)).observeOn(mMainScheduler)
				.subscribe(ReadStepDataAction.lambdaFactory$(this, step), ReadStepErrorAction.lambdaFactory$(this, step)));
	}

	public void writeCharacteristic(UUID uuid, byte[] data) {
		mSubscriptions.add(exchange(uuid, data).observeOn(mMainScheduler)
				.subscribe(WriteCharacteristicBytesAction.lambdaFactory$(this, uuid), WriteCharacteristicErrorAction.lambdaFactory$(this, uuid)));
	}

	/** 断开连接，停止所有操作，之后不再回调 */
	public void disconnect() {
		mSubscriptions.clear();
	}

	/** 在共用的连接上读（data 为 null）或写一次特征值 */
	private Observable<byte[]> exchange(final UUID uuid, final byte[] data) {
		return mConnectionObservable.first().flatMap(new Func1<RxBleConnection, Observable<byte[]>>() {
			@Override
			public Observable<byte[]> call(RxBleConnection connection) {
				return data == null ? connection.readCharacteristic(uuid) : connection.writeCharacteristic(uuid, data);
			}
		});
	}

	void _lambda$null$1(UUID uuid, Observable observable) {
		Log.d(TAG, "notification set up: " + uuid);
	}

	static Observable _lambda$null$2(Observable observable) {
		return observable;
	}

	PairData _lambda$null$3(UUID uuid, byte[] data) {
		return new PairData(uuid, data);
	}

	void _lambda$enableNotification$5(PairData pair) {
		Log.d(TAG, "notified " + pair.mUuid + ": " + Arrays.toString(pair.mData));
	}

	void _lambda$enableNotification$6(PairData pair) {
		mListener.onDataReceived(pair.mUuid, pair.mData);
	}

	void _lambda$enableNotification$7(Throwable throwable) {
		mListener.onError(throwable);
	}

	void _lambda$null$8(UUID uuid, Observable observable) {
		Log.d(TAG, "indication set up: " + uuid);
	}

	static Observable _lambda$null$9(Observable observable) {
		return observable;
	}

	PairData _lambda$null$10(UUID uuid, byte[] data) {
		return new PairData(uuid, data);
	}

	Observable _lambda$enableIndicator$11(UUID[] uuids, Observable[] observables, RxBleConnection connection) {
		for (int i = 0; i < uuids.length; i++) {
			observables[i] = connection.setupIndication(uuids[i])
					.doOnNext(NestedObservableAction.lambdaFactory$(this, uuids[i]))
					.flatMap(ObservableFunc.lambdaFactory$())
					.map(NestedBytesFunc.lambdaFactory$(this, uuids[i]));
		}
		return Observable.merge(observables);
	}

	void _lambda$enableIndicator$12(PairData pair) {
		Log.d(TAG, "indicated " + pair.mUuid + ": " + Arrays.toString(pair.mData));
	}

	void _lambda$enableIndicator$13(PairData pair) {
		mListener.onDataReceived(pair.mUuid, pair.mData);
	}

	void _lambda$enableIndicator$14(Throwable throwable) {
		mListener.onError(throwable);
	}

	void _lambda$setupConnection$15(RxBleConnection connection) {
		mListener.onConnected(mMacAddress);
	}

	void _lambda$writeCharacteristic$22(UUID uuid, byte[] data) {
		mListener.onDataWritten(uuid, data);
	}

	void _lambda$writeCharacteristic$23(UUID uuid, Throwable throwable) {
		Log.e(TAG, "write " + uuid, throwable);
		mListener.onError(throwable);
	}

	void _lambda$readCharacteristic$24(BleStep step, byte[] data) {
		Log.d(TAG, "step " + step.getName() + ": " + Arrays.toString(data));
	}

	void _lambda$readCharacteristic$25(BleStep step, byte[] data) {
		mListener.onDataReceived(step.getUuid(), data);
	}

	void _lambda$readCharacteristic$26(BleStep step, Throwable throwable) {
		Log.e(TAG, "step " + step.getName(), throwable);
		mListener.onError(throwable);
	}

	void _lambda$readCharacteristic$27(UUID uuid, byte[] data) {
		Log.d(TAG, "read " + uuid + ": " + Arrays.toString(data));
	}

	void _lambda$readCharacteristic$28(UUID uuid, byte[] data) {
		mListener.onDataReceived(uuid, data);
	}

	void _lambda$readCharacteristic$29(UUID uuid, Throwable throwable) {
		Log.e(TAG, "read " + uuid, throwable);
		mListener.onError(throwable);
	}
}
