/*
 * Holds the parts shared by the measurement pages: it wires the page's title bar, type switch row
 * and measure button, runs one Bluetooth reading from the bound device, and routes server results
 * back to the page. A reading flows from measure() through the device adapter to onDataReceived,
 * which hands the bytes to the page's onReading and disconnects; the page validates with accept
 * and saves through results, whose success triggers reload. mDeviceAdapter is set in measure and
 * cleared by disconnect, and onDataReceived and onError both check it.
 */
package com.valredor.yundimember.activity.myhealth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.valredor.sdk.constants.SCError;
import com.valredor.sdk.constants.SCSuccess;
import com.valredor.sdk.openapi.SCResultInterface;
import com.valredor.util.Utils;
import com.valredor.yundimember.R;
import com.valredor.yundimember.activity.BaseActivity;
import com.valredor.yundimember.activity.MainActivity;
import com.valredor.yundimember.activity.usercenter.mydevice.MyDeviceActivity;
import com.valredor.yundimember.common.Constants;
import com.zentetix.easyble.DefaultDeviceAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * 血糖、血压、体重三个测量页共用：标题栏（左键打开侧栏）、三类测量的切换、测量键（从已绑定的仪器读一次测量）、
 * 记录与保存的结果处理，以及蓝牙标准测量数据里 IEEE-11073 16 位 SFLOAT 的解析。
 */
public class HealthMeasure<M> implements DefaultDeviceAdapter.OnDeviceListener {

	/** 测量页：仪器送来的一条测量数据（主线程）、服务器返回的记录，以及重新载入记录。 */
	public interface Page<M> {
		void onReading(byte[] data);

		void onRecords(List<M> records);

		void reload();
	}

	private Fragment mFragment;
	private Page<M> mPage;
	/**
	 * Non-null from measure() until disconnect(); callbacks use it as the sign that a reading is
	 * still wanted.
	 */
	private DefaultDeviceAdapter mDeviceAdapter;

	/** 记录列表交给页面；保存成功时提示并重新载入；失败时提示服务器的话。 */
	public final SCResultInterface results = new SCResultInterface() {
		@SuppressWarnings("unchecked")
		@Override
		public <T> void onSuccess(T t, SCSuccess scSuccess, SCError scError) {
			// List results come from the record queries; any other success is taken as a completed
			// save.
			if (t instanceof List) {
				mPage.onRecords((List<M>) t);
			} else {
				toast(mFragment.getString(R.string.health_saved));
				mPage.reload();
			}
		}

		@Override
		public void onFailure(SCSuccess scSuccess, SCError scError, Throwable throwable) {
			toast(scError.getErrorMessage());
		}

		@Override
		public void onFinish(SCSuccess scSuccess, SCError scError) {
		}

		@Override
		public void onCancle(SCSuccess scSuccess, SCError scError) {
		}
	};

	/**
	 * measure 为本页的测量类型（Constants.MEASURE_*），其切换按钮不可点；测量键读 preferenceName 里绑定的仪器
	 * 的 uuid（indication 为指示，否则通知）。
	 */
	public <F extends Fragment & Page<M>> HealthMeasure(final F fragment, View view, int measure, final String preferenceName,
			final UUID uuid, final boolean indication) {
		mFragment = fragment;
		mPage = fragment;
		view.findViewById(R.id.health_measure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				measure(preferenceName, uuid, indication);
			}
		});
		((TextView) view.findViewById(R.id.tv_activity_title_layout_title)).setText(R.string.tab_health);
		// The left title button is relabelled and made to ask the main activity, by broadcast, to
		// show the side menu instead of going back.
		Button menuBtn = (Button) view.findViewById(R.id.btn_activity_title_layout_back);
		menuBtn.setText(R.string.group_top_mine);
		menuBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mFragment.getActivity().sendBroadcast(new Intent(Constants.RECEIVER_SHOW_NAVIGATION_MENU));
			}
		});
		ViewGroup switchLayout = (ViewGroup) view.findViewById(R.id.health_switch);
		for (int i = 0; i < switchLayout.getChildCount(); i++) {
			// Switch child i stands for measure type i + 1, so child 0 is type 1.
			final int lMeasure = i + 1;
			switchLayout.getChildAt(i).setEnabled(lMeasure != measure);
			switchLayout.getChildAt(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// commit() writes synchronously, so the chosen type is stored before the main
					// activity switches pages.
					mFragment.getActivity().getSharedPreferences(Constants.SHAREDPREFERENCE_ACCOUNT_NAME, Context.MODE_PRIVATE)
							.edit().putInt(Constants.SHAREDPREFERENCE_USER_LAST_MEASURE, lMeasure).commit();
					// 测量类型 1、2、3 是主界面的第 2、3、4 页
					((MainActivity) mFragment.getActivity()).addFragmentStack(lMeasure + 1);
				}
			});
		}
	}

	/**
	 * 连接 DeviceQRBindActivity 为该类仪器保存的地址（文件 preferenceName，键 preferenceName + "DeviceAddress"），
	 * 收到 uuid 的第一条通知（或指示）后断开；未绑定仪器时提示并打开“我的设备”。
	 */
	private void measure(String preferenceName, UUID uuid, boolean indication) {
		Activity activity = mFragment.getActivity();
		String mac = activity.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)
				.getString(preferenceName + "DeviceAddress", null);
		if (Utils.isEmpty(mac)) {
			toast(activity.getString(R.string.health_no_device));
			activity.startActivity(new Intent(activity, MyDeviceActivity.class));
			return;
		}
		disconnect();
		toast(activity.getString(R.string.health_measuring));
		// This object is the listener, so connection, data and error callbacks come back to the
		// methods below.
		mDeviceAdapter = new DefaultDeviceAdapter(activity, mac, this);
		mDeviceAdapter.setupConnection();
		if (indication) {
			mDeviceAdapter.enableIndicator(uuid);
		} else {
			mDeviceAdapter.enableNotification(uuid);
		}
	}

	@Override
	public void onConnected(String macAddress) {
	}

	/** 先解析再断开：解析不了的数据（如被截短）抛出的错误经仪器适配器交给 onError，与断线一样提示测量失败。 */
	@Override
	public void onDataReceived(UUID uuid, byte[] data) {
		// A null adapter means the reading was already handled or failed, so late packets are
		// ignored and only the first one is used.
		if (mDeviceAdapter != null) {
			mPage.onReading(data);
			disconnect();
		}
	}

	@Override
	public void onDataWritten(UUID uuid, byte[] data) {
	}

	@Override
	public void onError(Throwable throwable) {
		// 断开之后的错误不再提示
		if (mDeviceAdapter != null) {
			disconnect();
			toast(mFragment.getString(R.string.health_measure_failed));
		}
	}

	public void disconnect() {
		if (mDeviceAdapter != null) {
			mDeviceAdapter.disconnect();
			mDeviceAdapter = null;
		}
	}

	/** 在输入范围内返回 true，否则提示并返回 false（NaN 也不在范围内）。 */
	public boolean accept(float value, float min, float max) {
		// Both bounds are inclusive: with min 1.1 and max 33.3, exactly 33.3 passes and 33.4 is
		// rejected.
		if (value >= min && value <= max) {
			return true;
		}
		// Shows the value with one decimal in US format, e.g. 34.56 appears as 34.6.
		toast(mFragment.getString(R.string.health_out_of_range, String.format(Locale.US, "%.1f", value)));
		return false;
	}

	public void toast(String text) {
		((BaseActivity) mFragment.getActivity()).toastPrintShort(mFragment.getActivity(), text);
	}

	/** 判断结果的文字资源：偏高、偏低或正常。 */
	public static int judgement(boolean low, boolean high) {
		// High wins when both flags are set, so a reading low on one measure and high on another
		// shows as high.
		return high ? R.string.health_high : (low ? R.string.health_low : R.string.health_normal);
	}

	/** 小端 16 位 SFLOAT：高 4 位为有符号指数，低 12 位为有符号尾数。 */
	public static float sfloat(byte[] data, int offset) {
		// Little-endian: the byte at offset is the low half. Example bytes 0x48, 0xF0 give raw
		// 0xF048.
		int raw = (data[offset] & 0xFF) | ((data[offset + 1] & 0xFF) << 8);
		int mantissa = raw & 0x0FFF;
		int exponent = raw >> 12;
		// Both the 4-bit exponent and the 12-bit mantissa are two's complement: 0xF048 gives
		// mantissa 72 and exponent 15 - 16 = -1, so the result is 7.2.
		return (float) ((mantissa >= 0x0800 ? mantissa - 0x1000 : mantissa)
				* Math.pow(10, exponent >= 8 ? exponent - 16 : exponent));
	}

	public static String now(String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
	}
}
