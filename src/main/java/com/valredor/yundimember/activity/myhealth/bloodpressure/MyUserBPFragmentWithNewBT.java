/*
 * Blood pressure page for the cared-for user: lazyLoad fetches the records, onRecords lists each
 * with systolic, diastolic, pulse and a verdict, and onReading converts an indication packet into
 * a record that is range-checked and saved. A save's success goes through HealthMeasure.results,
 * which calls reload and fetches the list again.
 */
package com.valredor.yundimember.activity.myhealth.bloodpressure;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valredor.sdk.model.SCBloodPressureModel;
import com.valredor.sdk.openapi.SCEnum;
import com.valredor.sdk.openapi.SCSDKOpenAPI;
import com.valredor.util.Utils;
import com.valredor.yundimember.R;
import com.valredor.yundimember.activity.BaseActivity;
import com.valredor.yundimember.activity.BaseFragment;
import com.valredor.yundimember.activity.myhealth.HealthMeasure;
import com.valredor.yundimember.common.Constants;

import java.util.List;
import java.util.UUID;

/**
 * 血压页：被关怀用户的血压记录（新的在前）及判断；用已绑定的血压计测量（Blood Pressure Measurement 0x2A35 指示）并保存。
 */
public class MyUserBPFragmentWithNewBT extends BaseFragment implements HealthMeasure.Page<SCBloodPressureModel> {
	private static final UUID BLOOD_PRESSURE_MEASUREMENT = UUID.fromString("00002a35-0000-1000-8000-00805f9b34fb");
	/**
	 * mmHg per kPa; for example 16.0 kPa becomes about 120.0 mmHg.
	 */
	private static final float KPA_TO_MMHG = 7.50062f;
	private HealthMeasure<SCBloodPressureModel> mHealthMeasure;
	private ArrayAdapter<String> mAdapter;

	public static MyUserBPFragmentWithNewBT newInstance(String tag, int index) {
		// Both arguments are ignored; every call returns a new instance.
		return new MyUserBPFragmentWithNewBT();
	}

	@Override
	protected View onCreate(BaseActivity activity, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_health_measure, container, false);
		// true selects indication instead of notification for the measurement characteristic.
		mHealthMeasure = new HealthMeasure<SCBloodPressureModel>(this, view, Constants.MEASURE_PRESSURE, "bleBPDeviceInfo", BLOOD_PRESSURE_MEASUREMENT, true);
		mAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1);
		((ListView) view.findViewById(R.id.health_list)).setAdapter(mAdapter);
		return view;
	}

	@Override
	public void onRecords(List<SCBloodPressureModel> records) {
		mAdapter.clear();
		for (SCBloodPressureModel model : records) {
			int systolic = Integer.parseInt(model.getSystolic());
			int diastolic = Integer.parseInt(model.getDiastolic());
			// A record without pulse shows "--"; the verdict is low if either pressure is under
			// its lower limit and high if either is over its upper limit, with high winning when
			// both apply.
			mAdapter.add(getString(R.string.health_bp_row, model.getMeasureTime(), model.getSystolic(),
					model.getDiastolic(), model.getPulse() == null ? "--" : model.getPulse(),
					getString(HealthMeasure.judgement(
							systolic < Constants.BP_SYSTOLIC_LIMIT_DOWN || diastolic < Constants.BP_DIASTOLIC_LIMIT_DOWN,
							systolic > Constants.BP_SYSTOLIC_LIMIT_UP || diastolic > Constants.BP_DIASTOLIC_LIMIT_UP))));
		}
	}

	@Override
	public void reload() {
		lazyLoad();
	}

	/**
	 * 标志位 bit0 单位 kPa（否则 mmHg），bit1 有时间戳，bit2 有脉率；收缩压、舒张压、平均压各一个 SFLOAT，脉率在时间戳之后。
	 */
	@Override
	public void onReading(byte[] data) {
		int flags = data[0];
		// The multiplier converts kPa readings to mmHg so the same range checks apply to either
		// unit.
		float unit = (flags & 0x01) == 0 ? 1f : KPA_TO_MMHG;
		// Systolic and diastolic follow the flags byte at offsets 1 and 3; the mean pressure at 5
		// is not used.
		float systolic = HealthMeasure.sfloat(data, 1) * unit;
		float diastolic = HealthMeasure.sfloat(data, 3) * unit;
		boolean hasPulse = (flags & 0x04) != 0;
		// Pulse sits at 7 right after the three pressures, or at 14 when a 7-byte timestamp comes
		// first.
		float pulse = hasPulse ? HealthMeasure.sfloat(data, (flags & 0x02) == 0 ? 7 : 14) : 0;
		// Checks run in order and stop at the first failure, so only one out-of-range toast
		// appears; pulse is checked only when present.
		if (mHealthMeasure.accept(systolic, Constants.SYSTOLIC_MIN_VALUE, Constants.SYSTOLIC_MAX_VALUE)
				&& mHealthMeasure.accept(diastolic, Constants.DIASTOLIC_MIN_VALUE, Constants.DIASTOLIC_MAX_VALUE)
				&& (!hasPulse || mHealthMeasure.accept(pulse, Constants.PULSE_MIN_VALUE, Constants.PULSE_MAX_VALUE))) {
			SCBloodPressureModel model = new SCBloodPressureModel();
			model.setUserId(Utils.getUserCareUserInfo(getActivity()).getUserId());
			// Rounded to whole numbers, e.g. 119.6 is stored as "120".
			model.setSystolic(String.valueOf(Math.round(systolic)));
			model.setDiastolic(String.valueOf(Math.round(diastolic)));
			model.setPulse(hasPulse ? String.valueOf(Math.round(pulse)) : null);
			model.setMeasureTime(HealthMeasure.now(Constants.DATEFORMAT_YMDHM));
			model.setSource(Constants.DATE_SOURCE_FROM_APP);
			SCSDKOpenAPI.getInstance(getActivity()).addBPData(model, mHealthMeasure.results);
		}
	}

	@Override
	protected void lazyLoad() {
		SCSDKOpenAPI.getInstance(getActivity()).getBPData(mHealthMeasure.results,
				Utils.getUserCareUserInfo(getActivity()).getUserId(), SCEnum.STYLE_GETDATA.SERVERONLY);
	}

	@Override
	public void onDestroy() {
		// Ends any pending Bluetooth reading before the fragment goes away.
		mHealthMeasure.disconnect();
		super.onDestroy();
	}
}
