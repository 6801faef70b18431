package com.valredor.yundimember.activity.usercenter;

import android.widget.TextView;

import com.valredor.yundimember.R;
import com.valredor.yundimember.activity.TitleActivity;
import com.valredor.yundimember.common.Constants;

/**
 * 服务条款：显示服务条款的文字。
 */
public class UserCenterClauseInfoActivity extends TitleActivity {

	@Override
	protected void setContentView() throws Exception {
		setContentView(R.layout.activity_usercenter_text);
		((TextView) findViewById(R.id.tv_usercenter_text)).setText(R.string.usercenter_clause_text);
	}

	@Override
	protected void setChangeTitleText() throws Exception {
		displayTitleLayout(Constants.SHOW_TITLE_BACKTEXTVIEW);
		mTopTitleTextView.setText(R.string.drawer_clause);
	}
}
