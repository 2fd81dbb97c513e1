/*
 * Stand-in for the SwipeMenu of the swipe-menu list library (com.baoyz.swipemenulistview), which
 * no package registry serves. Only what the app calls, and what SwipeMenuListView reads.
 */
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of one row's menu, in the order they were added; that order is the index the
 * OnMenuItemClickListener gets.
 */
public class SwipeMenu {

	private List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}

	List<SwipeMenuItem> getMenuItems() {
		return mItems;
	}

}
