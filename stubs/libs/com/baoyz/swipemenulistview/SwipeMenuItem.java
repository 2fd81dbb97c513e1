/*
 * Stand-in for the SwipeMenuItem of the swipe-menu list library (com.baoyz.swipemenulistview),
 * which no package registry serves. Only what the app calls, and what SwipeMenuListView reads.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One button of a row's menu: a title on a background, of a fixed width.
 */
public class SwipeMenuItem {

	private Context mContext;
	private int mBackground;
	private String mTitle;
	private int mTitleSize;
	private int mTitleColor;
	private int mWidth;
	private int mOrientation;

	public SwipeMenuItem(Context context) {
		mContext = context;
	}

	/**
	 * @param resId a drawable or colour resource
	 */
	public void setBackground(int resId) {
		mBackground = resId;
	}

	public void setTitle(int resId) {
		mTitle = mContext.getString(resId);
	}

	/**
	 * @param size in sp
	 */
	public void setTitleSize(int size) {
		mTitleSize = size;
	}

	public void setTitleColor(int color) {
		mTitleColor = color;
	}

	/**
	 * @param width in pixels
	 */
	public void setWidth(int width) {
		mWidth = width;
	}

	/**
	 * @param orientation LinearLayout.HORIZONTAL or VERTICAL, for the content of the item
	 */
	public void setOrientation(int orientation) {
		mOrientation = orientation;
	}

	int getWidth() {
		return mWidth;
	}

	View createView(Context context) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(mOrientation);
		layout.setGravity(Gravity.CENTER);
		if (mBackground != 0) {
			layout.setBackgroundResource(mBackground);
		}
		TextView title = new TextView(context);
		title.setText(mTitle);
		title.setTextSize(mTitleSize);
		title.setTextColor(mTitleColor);
		layout.addView(title);
		return layout;
	}

}
