package com.valredor.yundimember.activity.myhealth.bmi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.valredor.sdk.model.SCBMIModel;
import com.valredor.sdk.model.SCUserModel;
import com.valredor.sdk.openapi.SCEnum;
import com.valredor.sdk.openapi.SCSDKOpenAPI;
import com.valredor.util.Utils;
import com.valredor.yundimember.R;
import com.valredor.yundimember.activity.BaseActivity;
import com.valredor.yundimember.activity.BaseFragment;
import com.valredor.yundimember.activity.adapter.BmiHistoryListAdapter;
import com.valredor.yundimember.activity.myhealth.HealthMeasure;
import com.valredor.yundimember.common.Constants;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * 体重页：被关怀用户的体重与 BMI 记录（新的在前）；用已绑定的体重秤测量（Weight Measurement 0x2A9D 指示），
 * 按用户身高算出 BMI 并保存。
 */
public class MyUserBmiWithQNApiFragment extends BaseFragment implements HealthMeasure.Page<SCBMIModel> {
	private static final UUID WEIGHT_MEASUREMENT = UUID.fromString("00002a9d-0000-1000-8000-00805f9b34fb");
	private static final float LB_TO_KG = 0.45359237f;
	private HealthMeasure<SCBMIModel> mHealthMeasure;
	private BmiHistoryListAdapter mAdapter;

	public static MyUserBmiWithQNApiFragment newInstance(String tag, int index) {
		return new MyUserBmiWithQNApiFragment();
	}

	@Override
	protected View onCreate(BaseActivity activity, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_health_measure, container, false);
		mHealthMeasure = new HealthMeasure<SCBMIModel>(this, view, Constants.MEASURE_BMI, "bleBMIDeviceInfo", WEIGHT_MEASUREMENT, true);
		mAdapter = new BmiHistoryListAdapter(activity, null);
		((ListView) view.findViewById(R.id.health_list)).setAdapter(mAdapter);
		return view;
	}

	@Override
	public void onRecords(List<SCBMIModel> records) {
		mAdapter.refreshListView(records);
	}

	@Override
	public void reload() {
		lazyLoad();
	}

	/**
	 * 标志位 bit0 英制（体重单位 0.01 lb，否则 0.005 kg）；体重为标志位后的 16 位无符号整数。
	 */
	@Override
	public void onReading(byte[] data) {
		int raw = (data[1] & 0xFF) | ((data[2] & 0xFF) << 8);
		float weight = (data[0] & 0x01) == 0 ? raw * 0.005f : raw * 0.01f * LB_TO_KG;
		if (mHealthMeasure.accept(weight, Constants.WEIGHTLIMIT_DOWN, Constants.WEIGHTLIMIT_UP)) {
			SCUserModel user = Utils.getUserCareUserInfo(getActivity());
			SCBMIModel model = new SCBMIModel();
			model.setUserId(user.getUserId());
			model.setWeight(String.format(Locale.US, "%.1f", weight));
			// 没有身高时不算 BMI
			if (!Utils.isEmpty(user.getHeight())) {
				float height = Float.parseFloat(user.getHeight()) / 100;
				model.setHeight(user.getHeight());
				model.setBmi(String.format(Locale.US, "%.1f", weight / (height * height)));
			}
			model.setMeasureTime(HealthMeasure.now(Constants.DATEFORMAT_YMDHMS));
			SCSDKOpenAPI.getInstance(getActivity()).addBMIData(model, mHealthMeasure.results);
		}
	}

	@Override
	protected void lazyLoad() {
		SCSDKOpenAPI.getInstance(getActivity()).getBMIData(mHealthMeasure.results,
				Utils.getUserCareUserInfo(getActivity()).getUserId(), SCEnum.STYLE_GETDATA.SERVERONLY);
	}

	@Override
	public void onDestroy() {
		mHealthMeasure.disconnect();
		super.onDestroy();
	}
}
