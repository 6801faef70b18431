/*
 * Fragment base that builds its view through the activity-typed onCreate and calls lazyLoad each
 * time the fragment becomes visible: on every onStart while not hidden, and whenever a hidden
 * fragment is shown again; mIsVisible mirrors that state for subclasses.
 */
package com.valredor.yundimember.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 延迟加载的 Fragment：视图由 onCreate(BaseActivity, ...) 建立，界面可见时（显示出来及每次重新显示）调用 lazyLoad()。
 */
public abstract class BaseFragment extends Fragment {

	protected boolean mIsVisible;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return onCreate((BaseActivity) getActivity(), inflater, container, savedInstanceState);
	}

	/** 界面可见时加载；此时子 Fragment 也已加入 */
	@Override
	public void onStart() {
		super.onStart();
		if (!isHidden()) {
			// Not cleared in onStop, so it stays true after the fragment leaves the screen.
			mIsVisible = true;
			lazyLoad();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		mIsVisible = !hidden;
		if (mIsVisible) {
			lazyLoad();
		}
	}

	protected abstract View onCreate(BaseActivity activity, LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState);

	protected abstract void lazyLoad();
}
