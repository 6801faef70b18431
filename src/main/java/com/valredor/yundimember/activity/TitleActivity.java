/*
 * Builds each screen as a vertical stack of the shared title bar above the subclass layout, then
 * wires the back and menu buttons and lets the subclass set the title. onCreate calls
 * setContentView() first so the title views exist before they are looked up, and
 * setChangeTitleText() last so it can use them; any exception thrown during setup is logged and
 * the screen stays with whatever was built.
 */
package com.valredor.yundimember.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Button;
import android.widget.TextView;

import com.valredor.yundimember.R;
import com.valredor.yundimember.common.Constants;

/**
 * 带标题栏的界面：子类在 setContentView() 中设置布局，在 setChangeTitleText() 中设置标题。
 * 标题栏 activity_title_layout 放在内容之上，按 Constants 中的显示模式显示。
 */
public abstract class TitleActivity extends BaseActivity implements View.OnClickListener {

	protected View mTitleLayout;
	protected Button mTopBackBtn;
	protected TextView mTopTitleTextView;
	protected Button mTopMenuBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView();
			mTitleLayout = findViewById(R.id.activity_title_layout);
			mTopBackBtn = (Button) findViewById(R.id.btn_activity_title_layout_back);
			mTopTitleTextView = (TextView) findViewById(R.id.tv_activity_title_layout_title);
			mTopMenuBtn = (Button) findViewById(R.id.btn_activity_title_layout_menu);
			// A layout without the back button leaves it null and skips listener setup.
			if (mTopBackBtn != null) {
				mTopBackBtn.setOnClickListener(this);
				mTopMenuBtn.setOnClickListener(this);
			}
			setChangeTitleText();
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), "init failed", e);
		}
	}

	protected abstract void setContentView() throws Exception;

	/** 在界面内容之上放入标题栏 */
	@Override
	public void setContentView(int layoutResID) {
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		LayoutInflater inflater = getLayoutInflater();
		inflater.inflate(R.layout.activity_title_layout, root, true);
		inflater.inflate(layoutResID, root, true);
		// Child 1 is the subclass layout; height 0 with weight 1 makes it fill the space left
		// below the title bar.
		root.getChildAt(1).setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
	}

	protected abstract void setChangeTitleText() throws Exception;

	/** 标题栏显示模式，取值见 Constants 的 HIDE_TITLE … SHOW_TITLE_BACKTEXTVIEW_MENUTEXTVIEW2 */
	protected void displayTitleLayout(int mode) {
		// Hidden buttons use INVISIBLE, which keeps their space in the layout, while HIDE_TITLE
		// removes the whole bar with GONE.
		mTitleLayout.setVisibility(mode == Constants.HIDE_TITLE ? View.GONE : View.VISIBLE);
		mTopBackBtn.setVisibility(mode == Constants.SHOW_TITLE_BACKTEXTVIEW
				|| mode == Constants.SHOW_TITLE_BACKTEXTVIEW_MENUTEXTVIEW2 ? View.VISIBLE : View.INVISIBLE);
		mTopMenuBtn.setVisibility(mode == Constants.SHOW_TITLE_MENUTEXTVIEW2
				|| mode == Constants.SHOW_TITLE_BACKTEXTVIEW_MENUTEXTVIEW2 ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Only the back button is handled here; other clicks are left to subclasses that override
		// onClick.
		if (v.getId() == R.id.btn_activity_title_layout_back) {
			finish();
		}
	}
}
