/*
 * Stand-in for the SwipeMenuCreator of the swipe-menu list library (com.baoyz.swipemenulistview),
 * which no package registry serves. Only what the app calls.
 */
package com.baoyz.swipemenulistview;

/**
 * Builds the menu of a row: SwipeMenuListView calls it once for each row view it makes.
 */
public interface SwipeMenuCreator {

	void create(SwipeMenu menu);

}
