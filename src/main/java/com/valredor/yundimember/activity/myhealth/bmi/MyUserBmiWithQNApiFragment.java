package com.valredor.yundimember.activity.myhealth.bmi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valredor.yundimember.activity.BaseActivity;
import com.valredor.yundimember.activity.BaseFragment;

/** SKELETON: to be written. */
public class MyUserBmiWithQNApiFragment extends BaseFragment {

	public static MyUserBmiWithQNApiFragment newInstance(String tag, int index) {
		return new MyUserBmiWithQNApiFragment();
	}

	@Override
	protected View onCreate(BaseActivity activity, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new View(activity);
	}

	@Override
	protected void lazyLoad() {
	}
}
