/*
 * Checks BaseFragment's lazy-load hook with a fragment that only counts calls. Adding it runs the
 * hook once, hiding it leaves the count, and showing it again runs it a second time. commitNow
 * applies each transaction at once, so the count is exact right after.
 */
package com.valredor.yundimember.activity;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseFragmentTest {

	/**
	 * Returns a bare View as content and counts lazyLoad calls in mLoads, which the test reads
	 * directly.
	 */
	public static class CountingFragment extends BaseFragment {
		int mLoads;

		@Override
		protected View onCreate(BaseActivity activity, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return new View(activity);
		}

		@Override
		protected void lazyLoad() {
			mLoads++;
		}
	}

	@Test
	public void lazyLoadRunsWhenFirstShownAndEachTimeShownAgain() {
		// ExtensionActivity serves here only as a BaseActivity host for the fragment.
		BaseActivity activity = Robolectric.setupActivity(ExtensionActivity.class);
		CountingFragment fragment = new CountingFragment();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		assertEquals(1, fragment.mLoads);
		activity.getSupportFragmentManager().beginTransaction().hide(fragment).commitNow();
		assertEquals(1, fragment.mLoads);
		activity.getSupportFragmentManager().beginTransaction().show(fragment).commitNow();
		assertEquals(2, fragment.mLoads);
	}
}
