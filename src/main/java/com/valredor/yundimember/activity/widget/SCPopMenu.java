/*
 * A drop-down popup that lists text items in a vertical layout, where row i gets the i-th click
 * listener. Call addItems before setOnItemClickListener, because listeners attach only to rows
 * that already exist. Nothing here dismisses the popup on a row click; that is left to the
 * listener or to dismiss().
 */
package com.valredor.yundimember.activity.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * 下拉菜单：依次加入的菜单项，第 i 项点击时调用第 i 个监听。
 */
public class SCPopMenu {

	private Context mContext;
	private LinearLayout mItemLayout;
	private PopupWindow mPopupWindow;

	public SCPopMenu(Context context) {
		mContext = context;
		mItemLayout = new LinearLayout(context);
		mItemLayout.setOrientation(LinearLayout.VERTICAL);
		mItemLayout.setBackgroundColor(Color.DKGRAY);
		// The popup is focusable, and with a background drawable and outside-touchable set, a
		// touch outside it closes it.
		mPopupWindow = new PopupWindow(mItemLayout, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.DKGRAY));
		mPopupWindow.setOutsideTouchable(true);
	}

	public void addItems(String[] items) {
		for (String item : items) {
			TextView textView = new TextView(mContext);
			textView.setText(item);
			textView.setTextColor(Color.WHITE);
			textView.setPadding(32, 24, 32, 24);
			mItemLayout.addView(textView);
		}
	}

	public void setOnItemClickListener(List<View.OnClickListener> listeners) {
		// Stops at the shorter of the two lists. For example, 3 items and 2 listeners leave the
		// third row without a listener.
		for (int i = 0; i < listeners.size() && i < mItemLayout.getChildCount(); i++) {
			mItemLayout.getChildAt(i).setOnClickListener(listeners.get(i));
		}
	}

	public void showAsDropDown(View anchor) {
		mPopupWindow.showAsDropDown(anchor);
	}

	public void dismiss() {
		mPopupWindow.dismiss();
	}
}
