// Stand-in for Android-PullToRefresh's PullToRefreshListView: a ListView for layout XML whose refresh
// header (a progress bar, hidden while not refreshing, so the header takes no height) is header view 0,
// so rows start at position 1.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

public class PullToRefreshListView extends ListView {
	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		FrameLayout header = new FrameLayout(context);
		ProgressBar progress = new ProgressBar(context);
		progress.setVisibility(View.GONE);
		header.addView(progress);
		addHeaderView(header, null, false);
	}
}
