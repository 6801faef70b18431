package com.valredor.yundimember.activity.myhealth.bmi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.valredor.sdk.constants.SCError;
import com.valredor.sdk.constants.SCSuccess;
import com.valredor.sdk.model.SCBMIModel;
import com.valredor.sdk.model.SCUserModel;
import com.valredor.sdk.openapi.SCEnum;
import com.valredor.sdk.openapi.SCResultInterface;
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
public class MyUserBmiWithQNApiFragment extends BaseFragment {
	private static final UUID WEIGHT_MEASUREMENT = UUID.fromString("00002a9d-0000-1000-8000-00805f9b34fb");
	private static final float LB_TO_KG = 0.45359237f;
	private HealthMeasure mHealthMeasure;
	private BmiHistoryListAdapter mAdapter;

	private SCResultInterface mResultInterface = new SCResultInterface() {
		@SuppressWarnings("unchecked")
		@Override
		public <T> void onSuccess(T t, SCSuccess scSuccess, SCError scError) {
			if (t instanceof List) {
				mAdapter.refreshListView((List<SCBMIModel>) t);
			} else {
				mHealthMeasure.toast(getString(R.string.health_saved));
				lazyLoad();
			}
		}

		@Override
		public void onFailure(SCSuccess scSuccess, SCError scError, Throwable throwable) {
			mHealthMeasure.toast(scError.getErrorMessage());
		}

		@Override
		public void onFinish(SCSuccess scSuccess, SCError scError) {
		}

		@Override
		public void onCancle(SCSuccess scSuccess, SCError scError) {
		}
	};

	public static MyUserBmiWithQNApiFragment newInstance(String tag, int index) {
		return new MyUserBmiWithQNApiFragment();
	}

	@Override
	protected View onCreate(BaseActivity activity, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_health_measure, container, false);
		mHealthMeasure = new HealthMeasure(this, view, Constants.MEASURE_BMI);
		mAdapter = new BmiHistoryListAdapter(activity, null);
		((ListView) view.findViewById(R.id.health_list)).setAdapter(mAdapter);
		view.findViewById(R.id.health_measure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mHealthMeasure.measure("bleBMIDeviceInfo", WEIGHT_MEASUREMENT, true, new HealthMeasure.OnReadingListener() {
					@Override
					public void onReading(byte[] data) {
						saveReading(data);
					}
				});
			}
		});
		return view;
	}

	/**
	 * 标志位 bit0 英制（体重单位 0.01 lb，否则 0.005 kg）；体重为标志位后的 16 位无符号整数。
	 */
	private void saveReading(byte[] data) {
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
			model.setMeasureTime(HealthMeasure.now("yyyy-MM-dd HH:mm:ss"));
			SCSDKOpenAPI.getInstance(getActivity()).addBMIData(model, mResultInterface);
		}
	}

	@Override
	protected void lazyLoad() {
		SCSDKOpenAPI.getInstance(getActivity()).getBMIData(mResultInterface,
				Utils.getUserCareUserInfo(getActivity()).getUserId(), SCEnum.STYLE_GETDATA.SERVERONLY);
	}

	@Override
	public void onDestroy() {
		mHealthMeasure.disconnect();
		super.onDestroy();
	}
}
