/*
 * Glucose page for the cared-for user: lazyLoad fetches the records, onRecords rewrites the list
 * with one formatted row per record and a high, low or normal verdict, and onReading turns a
 * device packet into a record that is range-checked and saved. Saving goes through
 * HealthMeasure.results, whose success calls reload and so fetches the list again. The fasting
 * check box is read when the reading arrives and decides the stored measure type.
 */
package com.valredor.yundimember.activity.myhealth.bloodglucose;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;

import com.valredor.sdk.model.SCBloodGlucoseModel;
import com.valredor.sdk.openapi.SCEnum;
import com.valredor.sdk.openapi.SCSDKOpenAPI;
import com.valredor.util.Utils;
import com.valredor.yundimember.R;
import com.valredor.yundimember.activity.BaseActivity;
import com.valredor.yundimember.activity.BaseFragment;
import com.valredor.yundimember.activity.myhealth.HealthMeasure;
import com.valredor.yundimember.common.Constants;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * 血糖页：被关怀用户的血糖记录（新的在前）及判断；用已绑定的血糖仪测量（Glucose Measurement 0x2A18 通知）并保存。
 */
public class MyUserBGFragmentWithNewBT extends BaseFragment implements HealthMeasure.Page<SCBloodGlucoseModel> {
	private static final UUID GLUCOSE_MEASUREMENT = UUID.fromString("00002a18-0000-1000-8000-00805f9b34fb");
	// 血糖的输入范围，mmol/L
	private static final float GLUCOSE_MIN_VALUE = 1.1f;
	private static final float GLUCOSE_MAX_VALUE = 33.3f;
	private HealthMeasure<SCBloodGlucoseModel> mHealthMeasure;
	private CheckBox mFastingCheckBox;
	private ArrayAdapter<String> mAdapter;

	public static MyUserBGFragmentWithNewBT newInstance(String tag, int index) {
		// Both arguments are ignored; every call returns a new empty instance.
		return new MyUserBGFragmentWithNewBT();
	}

	@Override
	protected View onCreate(BaseActivity activity, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_health_measure, container, false);
		// false selects notification rather than indication for the measurement characteristic.
		mHealthMeasure = new HealthMeasure<SCBloodGlucoseModel>(this, view, Constants.MEASURE_GLUCOSE, "bleBGDeviceInfo", GLUCOSE_MEASUREMENT, false);
		mFastingCheckBox = (CheckBox) view.findViewById(R.id.health_fasting);
		mFastingCheckBox.setVisibility(View.VISIBLE);
		mAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1);
		((ListView) view.findViewById(R.id.health_list)).setAdapter(mAdapter);
		return view;
	}

	@Override
	public void onRecords(List<SCBloodGlucoseModel> records) {
		mAdapter.clear();
		for (SCBloodGlucoseModel model : records) {
			// The same stored string is parsed for the verdict and shown unchanged in the row.
			float glucose = Float.parseFloat(model.getGlucose());
			// Type "1" is fasting, matching what onReading stores when the box is checked; any
			// other value is treated as after a meal.
			boolean fasting = "1".equals(model.getMeasureType());
			mAdapter.add(getString(R.string.health_bg_row, model.getMeasureTime(),
					getString(fasting ? R.string.health_fasting : R.string.health_after_meal), model.getGlucose(),
					getString(HealthMeasure.judgement(glucose < Constants.BGLIMIT_DOWN,
							glucose > (fasting ? Constants.BGLIMIT_UP_EMPTY : Constants.BGLIMIT_UP)))));
		}
	}

	@Override
	public void reload() {
		lazyLoad();
	}

	/**
	 * 标志位 bit0 有时间偏移，bit1 有浓度，bit2 单位 mol/L（否则 kg/L）；浓度 SFLOAT 在序号与基准时间之后。
	 */
	@Override
	public void onReading(byte[] data) {
		// flags is signed, but only bits 0 to 2 are tested, so the sign does not matter.
		int flags = data[0];
		// kg/L 换算 mmol/L：乘 10^6 mg/L 再除以葡萄糖摩尔质量 180.16
		float glucose = (flags & 0x02) == 0 ? Float.NaN : HealthMeasure.sfloat(data, (flags & 0x01) == 0 ? 10 : 12)
				* ((flags & 0x04) == 0 ? 1000000f / 180.16f : 1000f);
		// With bit 1 clear glucose is NaN and accept rejects it. Example: flags 0x03 put the
		// SFLOAT at offset 12 in kg/L; a value of 0.00108 gives 0.00108 × 1000000 / 180.16 ≈ 5.99,
		// saved as 6.0.
		if (mHealthMeasure.accept(glucose, GLUCOSE_MIN_VALUE, GLUCOSE_MAX_VALUE)) {
			SCBloodGlucoseModel model = new SCBloodGlucoseModel();
			model.setUserId(Utils.getUserCareUserInfo(getActivity()).getUserId());
			model.setGlucose(String.format(Locale.US, "%.1f", glucose));
			model.setMeasureTime(HealthMeasure.now(Constants.DATEFORMAT_YMDHM));
			model.setMeasureType(mFastingCheckBox.isChecked() ? "1" : "2");
			model.setSource(Constants.DATE_SOURCE_FROM_APP);
			SCSDKOpenAPI.getInstance(getActivity()).addBGData(model, mHealthMeasure.results);
		}
	}

	@Override
	protected void lazyLoad() {
		SCSDKOpenAPI.getInstance(getActivity()).getBGData(mHealthMeasure.results,
				Utils.getUserCareUserInfo(getActivity()).getUserId(), SCEnum.STYLE_GETDATA.SERVERONLY);
	}

	@Override
	public void onDestroy() {
		// Closes any pending Bluetooth connection so callbacks do not arrive after the fragment is
		// gone.
		mHealthMeasure.disconnect();
		super.onDestroy();
	}
}
